/*
 * Shows one row with a text label and a checkbox, and reports the label only while the box is
 * checked.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;

/**
 * 投诉 原因列表项
 */
public class CustomTextCheckBoxView extends RelativeLayout {

	private LayoutInflater inflater = null;
	
	private RelativeLayout rl = null;
	
	private TextView tvLeftText = null;
	
	private CheckBox cbRight = null;
	
	public CustomTextCheckBoxView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_text_check_box, this);
		rl = (RelativeLayout)findViewById(R.id.custom_rl_text_checkbox);
		tvLeftText = (TextView)findViewById(R.id.custom_rl_tc_left_text);
		cbRight = (CheckBox)findViewById(R.id.custom_rl_tc_right_checkbox);
	}
	
	/**
	 * 设置值
	 */
	public void setContent(String tousuYuanyin2)
	{
		tvLeftText.setText(tousuYuanyin2);
	}
	
	
	/**
	 * 获取左边的title
	 */
	public String getLeftTitle()
	{
		// An unchecked row returns an empty string, so only checked rows give back their label.
		if(tvLeftText != null && cbRight.isChecked())
		{
			return tvLeftText.getText().toString();
		}
		
		return "";
	}
	
	/**
	 * Reports the checkbox's current checked state, not whether it was ever tapped.
	 */
	public boolean getClicked()
	{
		return cbRight.isChecked();
		
	}
	
	public void setClicked(boolean bool)
	{
		cbRight.setChecked(bool);
		
	}
}
