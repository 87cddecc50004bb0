package com.belrenix.redenvelope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrenix.redenvelope.R;

/**
 * 文本+按钮的提示对话框
 * Both buttons (btn_confirm_ok, btn_confirm_cancel) report to the listener given to the
 * constructor and never dismiss the dialog themselves. Content and button setup may come before
 * the first show() or after it: the values are kept and also written to live views.
 */
public class TextButtonDialog extends Dialog {

	private View.OnClickListener mListener;

	private TextView mTvContent;
	private Button mBtnOk;
	private Button mBtnCancel;
	private View mSplit;

	private String mContent = "";
	// 0 keeps the size from the layout
	private float mTextSizeSp = 0;
	private boolean mSingle = false;
	private String mOkText = "确定";
	private String mCancelText = "取消";
	private boolean mOkEnabled = true;

	public TextButtonDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text_buttons);
		mTvContent = (TextView) findViewById(R.id.dialog_content);
		mBtnOk = (Button) findViewById(R.id.btn_confirm_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_confirm_cancel);
		mSplit = findViewById(R.id.dialog_split_v);
		mBtnOk.setOnClickListener(mListener);
		mBtnCancel.setOnClickListener(mListener);

		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// 宽度为屏幕的五分之四
		getWindow().getAttributes().width = dm.widthPixels * 4 / 5;
		getWindow().getAttributes().dimAmount = 0.3f;

		applyContent();
		applyButtons();
	}

	private void applyContent() {
		if (mTvContent == null) {
			return;
		}
		mTvContent.setText(mContent);
		if (mTextSizeSp > 0) {
			mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
		}
	}

	private void applyButtons() {
		if (mBtnOk == null) {
			return;
		}
		mBtnOk.setText(mOkText);
		mBtnOk.setEnabled(mOkEnabled);
		mBtnCancel.setText(mCancelText);
		mBtnCancel.setVisibility(mSingle ? View.GONE : View.VISIBLE);
		mSplit.setVisibility(mSingle ? View.GONE : View.VISIBLE);
	}

	private void setButtons(String okText, String cancelText) {
		mSingle = false;
		mOkText = okText;
		mCancelText = cancelText;
		applyButtons();
	}

	/**
	 * 设置提示内容
	 */
	public void setDialogContent(String content) {
		mContent = content;
		applyContent();
	}

	/**
	 * 设置提示内容及字号（sp）
	 */
	public void setDialogContent(String content, float textSizeSp) {
		mContent = content;
		mTextSizeSp = textSizeSp;
		applyContent();
	}

	/**
	 * 单按钮时隐藏取消按钮，确定按钮显示okText
	 */
	public void isSingleButton(boolean single, String okText) {
		mSingle = single;
		mOkText = okText;
		applyButtons();
	}

	public void singleButtonDialog() {
		isSingleButton(true, "确定");
	}

	// 退出登录
	public void diyExitDialog() {
		setButtons("退出", "取消");
	}

	// 注册成功：完善资料或去抢红包
	public void diyGetRedDialog() {
		setButtons("完善资料", "去抢红包");
	}

	// 未认证：去认证
	public void diyInvoiceDialog() {
		setButtons("去认证", "取消");
	}

	// 打赏：余额充足时确认，不足时去充值
	public void diyRechargeDialog(boolean balanceEnough) {
		if (balanceEnough) {
			setButtons("确定", "取消");
		} else {
			setButtons("去充值", "取消");
		}
	}

	// 版本更新
	public void diyUpdateDialog() {
		setButtons("立即更新", "以后再说");
	}

	/**
	 * false时返回键和点击外部都不能关闭对话框
	 */
	public void setIsCanHide(boolean canHide) {
		setCancelable(canHide);
		setCanceledOnTouchOutside(canHide);
	}

	/**
	 * 确定按钮已触发下载：置为不可用，防止重复点击
	 */
	public void okSetEnabled() {
		mOkEnabled = false;
		mOkText = "正在下载...";
		applyButtons();
	}
}
