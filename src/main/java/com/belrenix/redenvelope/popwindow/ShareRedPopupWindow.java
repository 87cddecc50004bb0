/*
 * Shows a popup that lets the user share a red envelope, or an invitation-code page, to one of
 * four ShareSDK platforms, and reports the outcome to a Handler owned by the caller. The
 * constructor inflates the layout, binds the views and uses the ShareLimit to decide which
 * platform icons look enabled and whether the get-money row or the cancel button is shown. A click
 * builds the share URL, checks that platform's limit, records its code in mClickedSharedType and
 * calls Share, which disables every button and starts the ShareSDK call. The
 * PlatformActionListener callbacks then run on the UI thread to notify the Handler, show a toast
 * or re-enable the buttons. Showing the popup dims the host activity, and dismissing it restores
 * it.
 */
package com.belrenix.redenvelope.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.ShareLimit;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.StringUtil;

import java.util.HashMap;

/**
 * 分享红包popupwindow
 */
@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class ShareRedPopupWindow extends PopupWindow implements View.OnClickListener, PlatformActionListener {

	// Host activity; its window is dimmed and restored, and the SDK callbacks post their work to
	// its UI thread.
	private Activity mContext;
	private RedDetail mRedDetailInfo;
	private LuckGrabEntity mLuckGrabEntity;
	// Null means no share limits: every platform counts as allowed, and the visibility of the
	// get-money row and the cancel button is left as the layout sets it.
	private ShareLimit mLimit;
	// Gets what=1 when the get-money row is tapped, and what=0 with the platform code after a
	// successful share.
	private Handler mRedHandler;
	// Only decides what a cancelled share does: with it set, a different toast is shown and the
	// buttons are re-enabled.
	private boolean mFlag;

	private View mMenuView = null;

	private LinearLayout ll_wechat;
	private LinearLayout ll_wechatmoments;
	private LinearLayout ll_qzone;
	private LinearLayout ll_sina;
	private Button cancel;
	private LinearLayout ll_get_money;

	private ImageView iv_wechat;
	private ImageView iv_wechatmoment;
	private ImageView iv_qzone;
	private ImageView iv_sina;

	// Two-letter code of the platform last chosen, sent as msg.obj on success; it stays "wf" until
	// a platform is clicked.
	private String mClickedSharedType = "wf";

	public ShareRedPopupWindow(Activity context, RedDetail redDetailInfo,
			LuckGrabEntity luckGrabEntity, Handler redHandler, boolean flag) {
		this.mContext = context;
		this.mRedDetailInfo = redDetailInfo;
		this.mLuckGrabEntity = luckGrabEntity;
		// luckGrabEntity must be non-null, or this line throws.
		this.mLimit = luckGrabEntity.getShare_limit();
		this.mRedHandler = redHandler;
		this.mFlag = flag;

		// Initialises ShareSDK before Share ever calls ShareSDK.getPlatform.
		ShareSDK.initSDK(mContext);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_share_red, null);
		ll_wechat = (LinearLayout) mMenuView.findViewById(R.id.ll_wechat);
		ll_wechatmoments = (LinearLayout) mMenuView
				.findViewById(R.id.ll_wechatmoments);
		ll_qzone = (LinearLayout) mMenuView.findViewById(R.id.ll_qzone);
		ll_sina = (LinearLayout) mMenuView.findViewById(R.id.ll_sinaweibo);
		cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		ll_get_money = (LinearLayout) mMenuView.findViewById(R.id.ll_get_money);

		iv_wechat = (ImageView) mMenuView.findViewById(R.id.iv_wechat);
		iv_wechatmoment = (ImageView) mMenuView
				.findViewById(R.id.iv_wecharmoments);
		iv_qzone = (ImageView) mMenuView.findViewById(R.id.iv_qzone);
		iv_sina = (ImageView) mMenuView.findViewById(R.id.iv_sinaweibo);

		// 设置按钮监听, and the platforms that the share limits turn off show as disabled
		enableShareButtons();
		cancel.setOnClickListener(this);
		ll_get_money.setOnClickListener(this);

		// In invite-code mode the limits do not change which of the two controls is visible.
		if (mLimit != null) {
			if (!mLimit.isShareInvitedCode()) {
				Double.parseDouble(mLimit.getShare_min_amount());
				Double.parseDouble(redDetailInfo.getUnitPrice());

				// A must-share envelope hides the get-money row, so cancel is the only way out;
				// otherwise get-money shows and cancel is hidden.
				if (redDetailInfo.isMust_share()) {
					ll_get_money.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
				} else {
					ll_get_money.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
				}
			}
		}

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable作为背景
		ColorDrawable dw = new ColorDrawable(0xB2B2B2);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 消费内容区域上的所有触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Any dismissal, whether by cancel or by tapping outside, goes through clear to undo the
		// dimming.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				clear();
			}
		});
	}

	// Resets the window alpha that showAtLocation lowered to 0.7.
	private void clear() {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 1f;
		mContext.getWindow().setAttributes(lp);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Dims the host activity to 70% opacity before the popup appears; clear on dismiss sets it
		// back to 1.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = 0.7f;
		mContext.getWindow().setAttributes(lp);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		String url;
		// With no limits the host is empty, so the URL below is just the relative path.
		String host = mLimit != null ? mLimit.getShare_host() : "";
		// With a red detail and outside invite-code mode, the link-ad URL is used when set;
		// otherwise the URL is host + SHARE_RED_URL + grab id, for example host "h" and grab id 42
		// give "h" + SHARE_RED_URL + "42".
		if (mRedDetailInfo != null && (mLimit == null || !mLimit.isShareInvitedCode())) {
			if (TextUtils.isEmpty(mRedDetailInfo.getLinkAdShowUrl())) {
				url = host + Constants.SHARE_RED_URL
						+ mLuckGrabEntity.getHb_grab_id();
			} else {
				url = mRedDetailInfo.getLinkAdShowUrl();
			}
		} else {
			// In every other case the invitation-code page is shared, with the stored login token
			// as a query parameter.
			String token = new Preferences(MainApplication.getContext())
					.getToken();
			url = host
					+ "/pages/share/invitation_code.aspx?token=" + token; // 邀请码分享
		}

		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.ll_wechat: {
			// A platform is refused only when limits exist, invite-code mode is off and that
			// platform's flag is false; the other three platforms follow the same rule.
			if (mLimit != null && !mLimit.isShareInvitedCode() && !mLimit.isWf()) {
				Toast.makeText(mContext, "\u5fae\u4fe1\u597d\u53cb\u5206\u4eab\u6682\u65f6\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT).show();
			} else {
				mClickedSharedType = "wf";
				Share("Wechat", url);
			}
		}
			break;
		case R.id.ll_wechatmoments: {
			if (mLimit != null && !mLimit.isShareInvitedCode() && !mLimit.isWc()) {
				Toast.makeText(mContext, "\u5fae\u4fe1\u670b\u53cb\u5708\u5206\u4eab\u6682\u65f6\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT).show();
			} else {
				mClickedSharedType = "wc";
				Share("WechatMoments", url);
			}
		}
			break;
		case R.id.ll_qzone: {
			// For QZone the installed-client check runs first, so a missing or old QQ client gives
			// its toast whatever the limits say.
			if (!isValid(mContext)) {
				Toast.makeText(mContext, "\u7528\u6237\u6ca1\u6709QQ\u5ba2\u6237\u7aef\u6216\u8005\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u4e0b\u8f7d\u6216\u8005\u66f4\u65b0\u81f3QQ4.6\u4ee5\u4e0a",
						Toast.LENGTH_SHORT).show();
			} else {
				if (mLimit != null && !mLimit.isShareInvitedCode() && !mLimit.isQz()) {
					Toast.makeText(mContext, "QQ\u7a7a\u95f4\u5206\u4eab\u6682\u65f6\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT).show();
				} else {
					mClickedSharedType = "qz";
					Share("QZone", url);
				}
			}
		}
			break;
		case R.id.ll_sinaweibo: {
			if (mLimit != null && !mLimit.isShareInvitedCode() && !mLimit.isSw()) {
				Toast.makeText(mContext, "\u65b0\u6d6a\u5fae\u535a\u5206\u4eab\u6682\u65f6\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT).show();
			} else {
				mClickedSharedType = "sw";
				Share("SinaWeibo", url);
			}
		}
			break;
		case R.id.ll_get_money: {

			// Lets the caller take the money without sharing; the same broadcast action is sent
			// after a successful share.
			Message msg = new Message();
			msg.what = 1;
			mRedHandler.sendMessage(msg);

			Intent intent = new Intent("intent_filter_string_after_edit_user_info");
			mContext.sendBroadcast(intent);

		}
			break;
		default:
			break;
		}
	}

	// Greys out and detaches all four platform buttons before sharing, so a second tap cannot
	// start another share while one is pending; enableShareButtons restores them after an error,
	// or after a cancel when mFlag is set.
	private void Share(String which, String imgUrl) {
		iv_wechat.setImageResource(R.drawable.logo_wechat_disable);
		iv_wechatmoment.setImageResource(R.drawable.logo_wechatmoments_disable);
		iv_qzone.setImageResource(R.drawable.logo_qzone_disable);
		iv_sina.setImageResource(R.drawable.logo_sina_disable);
		ll_wechat.setOnClickListener(null);
		ll_wechatmoments.setOnClickListener(null);
		ll_qzone.setOnClickListener(null);
		ll_sina.setOnClickListener(null);

		Platform.ShareParams sp = getShareParams(which, imgUrl);
		Platform plat = ShareSDK.getPlatform(which);
		// Registers this popup as the listener on each share, so onComplete, onCancel and onError
		// come back here.
		plat.setPlatformActionListener(this);

		plat.share(sp);
	}

	// Listeners are always reattached, even for disallowed platforms, so tapping one shows a toast
	// instead of doing nothing.
	private void enableShareButtons() {
		boolean limited = mLimit != null && !mLimit.isShareInvitedCode();
		ll_wechat.setOnClickListener(this);
		ll_wechatmoments.setOnClickListener(this);
		ll_qzone.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
		iv_wechat.setImageResource(limited && !mLimit.isWf() ? R.drawable.logo_wechat_disable : R.drawable.logo_wechat);
		iv_wechatmoment.setImageResource(limited && !mLimit.isWc() ? R.drawable.logo_wechatmoments_disable : R.drawable.logo_wechatmoments);
		iv_qzone.setImageResource(limited && !mLimit.isQz() ? R.drawable.logo_qzone_disable : R.drawable.logo_qzone);
		iv_sina.setImageResource(limited && !mLimit.isSw() ? R.drawable.logo_sina_disable : R.drawable.logo_sinaweibo);
	}

	@SuppressWarnings("deprecation")
	private Platform.ShareParams getShareParams(String which, String imgUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setShareType(Platform.SHARE_WEBPAGE);

		if (mRedDetailInfo != null) {
			// Only SinaWeibo gets text with the link appended; for example, 150 characters of
			// content become the first 100 characters, the fixed suffix and imgUrl.
			if ("SinaWeibo".equals(which)) {
				// When the type title equals the fixed label, the content is followed by the
				// link-ad URL instead of imgUrl.
				if ("\u94fe\u63a5".equals(mRedDetailInfo.getType_title())) {
					mRedDetailInfo.setSplitContent(mRedDetailInfo.getContent()
							+ mRedDetailInfo.getLinkAdShowUrl());
				} else if (TextUtils.isEmpty(mRedDetailInfo.getContent())) {
					mRedDetailInfo.setSplitContent(mRedDetailInfo.getTitle()
							+ ">>\u66f4\u591a\u8be6\u60c5\u8bf7\u70b9\u51fb\uff1a" + imgUrl);
				} else if (mRedDetailInfo.getContent().length() > 100) {
					String content = mRedDetailInfo.getContent().substring(0, 100);
					content += ">>\u66f4\u591a\u8be6\u60c5\u8bf7\u70b9\u51fb\uff1a" + imgUrl;
					mRedDetailInfo.setSplitContent(content);
				} else {
					mRedDetailInfo.setSplitContent(mRedDetailInfo.getContent()
							+ ">>\u66f4\u591a\u8be6\u60c5\u8bf7\u70b9\u51fb\uff1a" + imgUrl);
				}

			} else {
				// Other platforms get the content unchanged. Each call overwrites splitContent on
				// the shared RedDetail object.
				mRedDetailInfo.setSplitContent(mRedDetailInfo.getContent());
			}
		}

		if (mRedDetailInfo != null) {
			sp.setTitle(mRedDetailInfo.getTitle());
			// Falls back to the title when splitContent is null or empty.
			if (TextUtils.isEmpty(mRedDetailInfo.getSplitContent())) {
				sp.setText(mRedDetailInfo.getTitle());
			} else {
				sp.setText(mRedDetailInfo.getSplitContent());
			}
		}

		sp.setTitleUrl(imgUrl);
		// Without a cover URL the bundled bitmap is sent as image data; if decoding throws, the
		// exception is swallowed and no image is set.
		if (mRedDetailInfo == null
				|| StringUtil.isStringEmpty(mRedDetailInfo.getCover_img_url())) {
			try {
				Bitmap bmpIcon = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.img_load_failed);
				sp.setImageData(bmpIcon);
			} catch (Exception e) {
			}
		} else {
			sp.setImageUrl(mRedDetailInfo.getCover_img_url());
		}
		// Clears the local image path, so the image comes only from the data or URL set above.
		sp.setImagePath(null);
		sp.setUrl(imgUrl);
		sp.setSite(mContext.getString(R.string.app_name));
		sp.setSiteUrl(imgUrl);
		return sp;
	}

	/**
	 * 检查是否安装了4.6及以上版本的QQ客户端
	 **/
	private boolean isValid(Context context) {
		boolean ret = false;
		PackageInfo pi;
		try {
			// Any failure to look up the package, including its absence, makes the method return
			// false.
			String packageName = "com.tencent.mobileqq";
			pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			if (pi == null) {
				return ret;
			}
		} catch (Throwable t) {
			return ret;
		}
		String versionName = pi.versionName;
		// Splits the version name on dots; a part that is not a number counts as 0.
		String[] ver = versionName.split("\\.");
		int[] verCode = new int[ver.length];
		for (int i = 0; i < verCode.length; i++) {
			try {
				verCode[i] = Integer.parseInt(ver[i]);
			} catch (Throwable t) {
				verCode[i] = 0;
			}
		}
		// 要求qq版本至少为4.6.0
		if ((verCode.length > 0 && verCode[0] >= 5)
				|| (verCode.length > 1 && verCode[0] >= 4 && verCode[1] >= 6)) {
			// For example, "4.5.2" gives {4,5,2} and fails both tests, "4.6" and "5.0" pass, and
			// "3.9" fails because its first part is below 4.
			ret = true;
		}
		return ret;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Posted to the UI thread because toasts and view changes must run there.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With mFlag set, the buttons come back so the user can retry; without it, they
				// stay disabled.
				if (mFlag) {
					Toast.makeText(mContext, "\u53d6\u6d88\u5206\u4eab\uff0c\u5c06\u9886\u4e0d\u5230\u7ea2\u5305\u54e6\uff01", Toast.LENGTH_LONG)
							.show();
					enableShareButtons();
				} else {
					Toast.makeText(mContext, "\u53d6\u6d88\u5206\u4eab\uff01", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Buttons stay disabled after a success; if no Handler was given, neither the
				// message nor the broadcast is sent.
				if (mRedHandler != null) {
					Message msg = new Message();
					msg.obj = mClickedSharedType;
					msg.what = 0;
					mRedHandler.sendMessage(msg);

					Intent intent = new Intent(
							"intent_filter_string_after_edit_user_info");
					mContext.sendBroadcast(intent);
				}
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, final Throwable throwable) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows the SDK's own error message, then a generic toast, and re-enables the
				// buttons for a retry.
				Toast.makeText(mContext, throwable.getMessage(),
						Toast.LENGTH_LONG).show();
				Toast.makeText(mContext, "\u5f88\u9057\u61be\uff0c\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u8fc7\u4f1a\u518d\u8bd5\uff01", Toast.LENGTH_LONG).show();
				enableShareButtons();
			}
		});
	}
}
