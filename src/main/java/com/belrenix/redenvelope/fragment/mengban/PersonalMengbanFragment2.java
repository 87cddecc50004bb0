package com.belrenix.redenvelope.fragment.mengban;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;

/**
 * Last overlay of the personal-page guide. Its host must be MainTabActivity.
 */
public class PersonalMengbanFragment2 extends Fragment {
	
	private ImageButton mIbKnow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_mengban2, container, false);
		mIbKnow = (ImageButton) view.findViewById(R.id.ib_know);
		// Children get touches first, so the button's click still fires. Everything else is
		// consumed here.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Tapping the button ends the guide.
		mIbKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainTabActivity)getActivity()).personalMengban();
			}
		});
		
		return view;
	}

}
