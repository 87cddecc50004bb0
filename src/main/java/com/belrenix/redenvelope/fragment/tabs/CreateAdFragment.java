/*
 * Three buttons each open a screen for creating an ad, and the circle and luck buttons share
 * CreateCircleAdActivity. They tell it which kind to create with the message_extra value "Circle"
 * or "Luck". The fragment loads no data.
 */
package com.belrenix.redenvelope.fragment.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.ad.CreateAdActivity;
import com.belrenix.redenvelope.activity.ad.CreateCircleAdActivity;
import com.belrenix.redenvelope.base.BaseFram;

public class CreateAdFragment extends BaseFram implements View.OnClickListener {
	private Button	mBtnRed, mBtnCircle, mBtnLuck;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_ad, null);
		mBtnRed = (Button) view.findViewById(R.id.btn_create_red);
		mBtnCircle = (Button) view.findViewById(R.id.btn_create_circle);
		mBtnLuck = (Button) view.findViewById(R.id.btn_luck_red);
		mBtnRed.setOnClickListener(this);
		mBtnCircle.setOnClickListener(this);
		mBtnLuck.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		// A single Intent variable is declared in the first case and reassigned in the others,
		// since the switch cases share one scope.
		switch (v.getId()) {
			case R.id.btn_create_red:
				Intent intent = new Intent(getActivity(),
						CreateAdActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_luck_red:
				intent = new Intent(getActivity(),
						CreateCircleAdActivity.class);
				// The "Luck" value separates this flow from the circle one, which uses the same
				// activity.
				intent.putExtra("message_extra", "Luck");
				startActivity(intent);
				break;
			case R.id.btn_create_circle:
				intent = new Intent(getActivity(),
						CreateCircleAdActivity.class);
				intent.putExtra("message_extra", "Circle");
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
