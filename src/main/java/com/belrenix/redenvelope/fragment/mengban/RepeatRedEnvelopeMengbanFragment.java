/*
 * Inflates a full-screen overlay that blocks all touches to the screen beneath. Tapping its
 * iv_repeat image tells the host RedEnvelopeDetailRepeatActivity to cancel the overlay.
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
import com.belrenix.redenvelope.activity.red.RedEnvelopeDetailRepeatActivity;

public class RepeatRedEnvelopeMengbanFragment extends Fragment {
	
	private ImageView mIvRepeat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_repeat_red_envelope_mengban, null);
		mIvRepeat = (ImageView) view.findViewById(R.id.iv_repeat);
		// Every touch is consumed here, so only iv_repeat's click handler reacts while the overlay
		// is up.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The host must be a RedEnvelopeDetailRepeatActivity, or this cast throws on tap.
		mIvRepeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((RedEnvelopeDetailRepeatActivity)getActivity()).cancelMengban();
			}
		});
		
		return view;
	}
	

}
