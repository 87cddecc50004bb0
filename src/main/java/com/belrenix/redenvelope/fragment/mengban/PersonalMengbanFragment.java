package com.belrenix.redenvelope.fragment.mengban;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.MainTabActivity;

/**
 * First overlay of the personal-page guide. Its host must be MainTabActivity.
 */
public class PersonalMengbanFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_mengban, container, false);
		// Consumes every touch so the screen beneath gets none. Lifting the finger anywhere swaps
		// in the second overlay; the cast throws ClassCastException under any other activity.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((MainTabActivity)getActivity()).personalMengbanChange();
				}
				return true;
			}
		});

		return view;
	}

}
