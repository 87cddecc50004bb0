/*
 * Inflates the second overlay of the near-list guide and shields the screen beneath from touches.
 * Only a tap on the repeat image moves the guide on, by calling repeatMengbanClick on the hosting
 * MainTabActivity.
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
import com.belrenix.redenvelope.activity.main.MainTabActivity;

/**
 * Second overlay of the near-list guide. Its host must be MainTabActivity.
 */
public class RepeatMengbanFragment2 extends Fragment {
	
	private ImageView mIvRepeat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_repeat_mengban2, container, false);
		mIvRepeat = (ImageView) view.findViewById(R.id.iv_repeat);
		// Returning true consumes every touch that reaches the root. Children get touches first,
		// so the image's click still fires.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Tapping the image moves on to the last overlay.
		mIvRepeat.setOnClickListener(new View.OnClickListener() {
			
			// The cast throws ClassCastException if the fragment is hosted by any other activity.
			@Override
			public void onClick(View v) {
				((MainTabActivity)getActivity()).repeatMengbanClick();
			}
		});
		
		return view;
	}

}
