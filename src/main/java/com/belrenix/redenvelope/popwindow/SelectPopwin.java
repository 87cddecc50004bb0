/*
 * Shows a bottom popup with an optional title, optional content text and a row of buttons built at
 * run time, all of which report to one shared click listener. Showing the popup through
 * showAtLocation dims the host activity's window to 70%, and the dismiss listener sets it back to
 * full opacity. Releasing a touch above the button panel closes the popup. Callers construct it,
 * call setTextInfo to fill it in, optionally attach data with setData, then call showAtLocation.
 */
package com.belrenix.redenvelope.popwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.util.StringUtil;

/**
 * popwindow 类
 * 
 * 
 */
public class SelectPopwin extends PopupWindow {
	private View mMenuView = null;
	private View mDivider = null;
	private FragmentActivity context = null;
	private TextView mTvTitle = null;
	private TextView mTvContent = null;
	/**
	 * Shared by every button added in setTextInfo; the handler tells the buttons apart by their
	 * view id.
	 */
	private OnClickListener mItemonclick = null;

	/**
	 * The popup itself never reads this; it is only stored and returned through setData and
	 * getData.
	 */
	private Object mObj = null;// 存放的数据

	/**
	 * 新建popwindow实例
	 * 
	 * @param context
	 * @param itemonclick
	 */
	public SelectPopwin(FragmentActivity context, OnClickListener itemonclick) {
		super(context);
		this.context = context;
		this.mItemonclick = itemonclick;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bootom, null);
		mTvTitle = (TextView) mMenuView.findViewById(R.id.select_pop_tv_title);
		mTvContent = (TextView) mMenuView
				.findViewById(R.id.select_pop_tv_content);
		mDivider = mMenuView.findViewById(R.id.select_pop_devider);

		setContentView(mMenuView); // 设置SelectPicPopwin的View
		this.setWidth(LayoutParams.FILL_PARENT); // 设置SelectPicPopwin弹出窗体的宽
		this.setHeight(LayoutParams.WRAP_CONTENT); // 设置SelectPicPopwin弹出窗体的高
		this.setFocusable(true); // 设置SelectPicPopwin弹出窗体可点击

		this.setAnimationStyle(R.style.PopupAnimation); // 设置动画
		Drawable dw = context.getResources().getDrawable(
				R.color.transparency);
		this.setBackgroundDrawable(dw); // 设置弹出窗体的背景
		// Restores the window alpha that showAtLocation lowered, however the popup is closed.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				clear();
			}
		});
		// menuview触摸
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of ll_pop, in mMenuView coordinates, marks where the button panel
				// starts. A finger lifted above that line counts as a tap outside the panel and
				// closes the popup; for example, with a top of 600, a release at y 400 dismisses
				// it.
				int height = mMenuView.findViewById(R.id.ll_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including
				// touches below the panel line that do not dismiss.
				return true;
			}
		});

	}

	// clear
	private void clear() {
		// 设置背景
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Full opacity undoes the 0.7 dimming applied in showAtLocation.
		lp.alpha = 1f;
		context.getWindow().setAttributes(lp);
	}

	/**
	 * 设置参数
	 * 
	 * @param obj
	 */
	public void setData(Object obj) {
		this.mObj = obj;
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public Object getData() {
		return mObj;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// 设置背景
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// Only this show method is overridden, so this is the only way of showing the popup that
		// dims the window before it appears.
		lp.alpha = 0.7f;
		context.getWindow().setAttributes(lp);
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * set content
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		// When StringUtil treats the content as empty, the view is hidden rather than left showing
		// blank text.
		if (StringUtil.isStringEmpty(content)) {
			mTvContent.setVisibility(View.GONE);
		} else {
			mTvContent.setText(content);
			mTvContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param title
	 *            （若为null则不显示）
	 * @param content
	 *            （若为null则不显示）
	 * @param cancel
	 *            （若为null则不显示）
	 * @param btnTexts
	 */
	public void setTextInfo(String title, String content, String cancel,
			String... btnTexts) {
		// The title and its divider are shown or hidden together.
		if (StringUtil.isStringEmpty(title)) {
			mTvTitle.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
		} else {
			mTvTitle.setText(title);
			mDivider.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.VISIBLE);
		}
		setContent(content);
		// With no button labels the method returns here, so the cancel button is skipped as well,
		// even when cancel has text.
		if (null == btnTexts || btnTexts.length <= 0 || null == mMenuView) {
			return;
		}
		LinearLayout llMain = (LinearLayout) mMenuView
				.findViewById(R.id.ll_pop);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Margins scale with display density; for example, a density of 2.0 gives 16 px side
		// margins and a 2 px top gap. This single params object is shared by all the item buttons.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.leftMargin = (int) (8 * dm.density);
		param.rightMargin = (int) (8 * dm.density);
		param.topMargin = (int) (1 * dm.density);
		for (int i = 0; i < btnTexts.length; i++) { // 循环添加子view
			Button btn = new Button(context); // 实例化一个Button,并设置属性
			btn.setTextColor(context.getResources().getColor(R.color.black));
			btn.setTextSize(18.0f);
			btn.setText(btnTexts[i]);
			btn.setGravity(Gravity.CENTER);
			int padding = 0;
			btn.setPadding(padding, padding, padding, padding);
			btn.setLayoutParams(param);
			btn.setBackgroundResource(R.drawable.selector_btn_white_radius);
			btn.setOnClickListener(mItemonclick);
			// The id equals the label's index, so the shared listener can map v.getId() back to
			// btnTexts; these are plain indices, not generated resource ids.
			btn.setId(i);
			// Buttons are appended after whatever ll_pop already contains.
			llMain.addView(btn);
		}
		if (!StringUtil.isStringEmpty(cancel)) {
			Button btn = new Button(context); // 实例化一个Button,并设置属性
			btn.setTextColor(context.getResources().getColor(R.color.black));
			btn.setTextSize(18.0f);
			btn.setText(cancel);
			btn.setGravity(Gravity.CENTER);
			int padding = 0;
			btn.setPadding(padding, padding, padding, padding);
			// 取消按钮单独使用布局参数，避免影响其他按钮的上边距
			LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			cancelParam.leftMargin = param.leftMargin;
			cancelParam.rightMargin = param.rightMargin;
			cancelParam.topMargin = (int) (5 * dm.density);
			btn.setLayoutParams(cancelParam);
			btn.setBackgroundResource(R.drawable.selector_btn_white_radius);
			btn.setOnClickListener(mItemonclick);
			// The cancel button takes the next index; for example, three labels get ids 0, 1 and
			// 2, and cancel gets id 3.
			btn.setId(btnTexts.length);
			llMain.addView(btn);
		}
	}
}
