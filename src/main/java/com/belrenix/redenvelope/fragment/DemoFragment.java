/*
 * Inflates the fragment_demo layout as its whole view and loads nothing, since initData is empty.
 */
package com.belrenix.redenvelope.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseFram;

public class DemoFragment extends BaseFram 
{

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The null parent drops the layout root's own layout parameters.
		View view = inflater.inflate(R.layout.fragment_demo, null);
		return view;
	}

	@Override
	protected void initData() {
		
	}

}
