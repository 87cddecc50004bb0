/*
 * Inflates a full-screen overlay whose root view consumes every touch, so views beneath it get no
 * input while it is shown.
 */
package com.belrenix.redenvelope.fragment.mengban;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrenix.redenvelope.R;

public class RedEnvelopeMengbanFragment extends Fragment {
	
	private ImageView mIvRepeat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout attributes on the layout's root element are ignored.
		View view = inflater.inflate(R.layout.fragment_red_envelope_mengban, null);
		mIvRepeat = (ImageView) view.findViewById(R.id.iv_repeat);
		// Returning true marks each touch as handled, so it never reaches views underneath.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mIvRepeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return view;
	}
	

}
