/*
 * Shows a bottom popup that shares a red envelope's link to WeChat, WeChat Moments, QZone or Sina
 * Weibo through ShareSDK. While the popup is shown the host activity window is dimmed, and
 * dismissing it restores the window. A platform tap builds the share URL from the RedDetail and
 * passes it to Share. Share either posts the platform code to the red handler given to the
 * constructor or shares directly with parameters from getShareParams. shareRepeat shares directly,
 * and shareInChat goes through Share. The ShareSDK callbacks report back on the UI thread:
 * onCancel re-enables the buttons, and onComplete signals the chat handler or dismisses the popup.
 */
package com.belrenix.redenvelope.popwindow;

import android.app.Activity;
import android.content.Context;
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
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.util.BitmapClipUtils;
import com.belrenix.redenvelope.util.ImageDisposeUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.io.File;
import java.util.HashMap;

public class ShareRedNoRewardPopupWindow extends PopupWindow implements View.OnClickListener, PlatformActionListener {
	private View mMenuView = null;
	private LinearLayout ll_wechat, ll_wechatmoments, ll_qzone, ll_sina , ll_get_money;
	private ImageView iv_wechat , iv_wechatmoment, iv_qzone, iv_sina;
	private Button cancel;
	private Activity mContext;
	private RedDetail mRedDetailInfo;
	/**
	 * Code of the last tapped platform ("wf", "wc", "qz" or "sw"), sent as msg.obj by Share; it
	 * starts as "wf".
	 */
	private String mClickedSharedType = "wf";
	/**
	 * When mRedHandler is set, Share hands a tap to it instead of sharing. mHandler is set only by
	 * shareInChat; when set, onComplete signals it instead of dismissing, and onCancel leaves the
	 * buttons disabled.
	 */
	private Handler mRedHandler,mHandler = null;

	public ShareRedNoRewardPopupWindow(Activity context, RedDetail redDetailInfo, Handler redHandler) {
		this.mContext = context;
		this.mRedDetailInfo = redDetailInfo;
		this.mRedHandler = redHandler;
		// ShareSDK is initialized here, before Share or shareRepeat ask it for a platform.
		ShareSDK.initSDK(mContext);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_share_red, null);
		ll_wechat = (LinearLayout) mMenuView.findViewById(R.id.ll_wechat);
		ll_wechatmoments = (LinearLayout) mMenuView.findViewById(R.id.ll_wechatmoments);
		ll_qzone = (LinearLayout) mMenuView.findViewById(R.id.ll_qzone);
		ll_sina = (LinearLayout) mMenuView.findViewById(R.id.ll_sinaweibo);
		cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		ll_get_money = (LinearLayout) mMenuView.findViewById(R.id.ll_get_money);
		iv_wechat = (ImageView) mMenuView.findViewById(R.id.iv_wechat);
		iv_wechatmoment = (ImageView) mMenuView.findViewById(R.id.iv_wecharmoments);
		iv_qzone = (ImageView) mMenuView.findViewById(R.id.iv_qzone);
		iv_sina = (ImageView) mMenuView.findViewById(R.id.iv_sinaweibo);
		ll_wechat.setOnClickListener(this);
		ll_wechatmoments.setOnClickListener(this);
		ll_qzone.setOnClickListener(this);
		ll_sina.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ll_get_money.setOnClickListener(this);
		
		// The get-money row is hidden, so only the four platforms and cancel can be tapped, even
		// though its listener stays set.
		ll_get_money.setVisibility(View.GONE);
		cancel.setVisibility(View.VISIBLE);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xB2B2B2);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 拦截弹出框内容上的触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Returning true consumes every touch on the content view; the measured top and y
				// do not change that.
				return true;
			}
		});

		// Any dismissal, whether by cancel, an outside tap or onComplete, restores the alpha that
		// showAtLocation lowered.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				clear();
			}
		});
	}

	/** 重置蒙板 */
	private void clear() {
		// 设置backgroundAlpha的值,为1时不透明
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		// Alpha 1 undoes the 0.7 set in showAtLocation.
		lp.alpha = 1f;
		mContext.getWindow().setAttributes(lp);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// 设置backgroundAlpha的值,为1时不透明
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		// Dims the host window to 0.7 before showing; clear sets it back on dismiss.
		lp.alpha = Float.valueOf("0.7");
		mContext.getWindow().setAttributes(lp);

		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// A QZone tap without a usable QQ client only says so and leaves the buttons as they are.
		if (v.getId() == R.id.ll_qzone && !isValid(mContext)) {
			Toast.makeText(mContext, "用户没有QQ客户端或者版本过低，请下载或者更新至QQ4.6以上", Toast.LENGTH_SHORT).show();
			return;
		}
		// Every other click greys out and unhooks the four platform buttons before any share
		// starts, so a second tap cannot launch another share. Only onCancel hooks them back up.
		iv_wechat.setImageResource(R.drawable.logo_wechat_disable);
		iv_wechatmoment.setImageResource(R.drawable.logo_wechatmoments_disable);
		iv_qzone.setImageResource(R.drawable.logo_qzone_disable);
		iv_sina.setImageResource(R.drawable.logo_sina_disable);
		
		ll_wechat.setOnClickListener(null);
		ll_wechatmoments.setOnClickListener(null);
		ll_qzone.setOnClickListener(null);
		ll_sina.setOnClickListener(null);
		
		String url = ""; 
				
		// The default path ends with the grab record id; hb_type "7" or type "8" switches to the
		// circle share path ending with the detail id.
		String share_url = Constants.SHARE_RED_URL + mRedDetailInfo.getGrabRecordId();
		if("7".equals(mRedDetailInfo.getHb_type()) || "8".equals(mRedDetailInfo.getType())){
			 share_url = Constants.CIRCLE_SHARE_URL + mRedDetailInfo.getId();
		}
		if(null != mRedDetailInfo){
			if (TextUtils.isEmpty(mRedDetailInfo.getLinkAdShowUrl())) {
				// With no custom link the URL is the share host followed by share_url; a custom
				// link is used exactly as given.
				url = mRedDetailInfo.getShare_host() + share_url;//拼接
			}
			 else {
				 url = mRedDetailInfo.getLinkAdShowUrl(); // 自定义链接
			}
		}
		
		switch (v.getId()) {
		// Cancel closes the window; the platform buttons were already disabled above.
		case R.id.btn_cancel:
			this.dismiss();
			break;
		case R.id.ll_wechat:
			// The platform code is stored before Share so the red handler's message names the
			// tapped platform.
			mClickedSharedType = "wf";
			Share("Wechat", url);
			break;

		case R.id.ll_wechatmoments:
			mClickedSharedType = "wc";
			Share("WechatMoments",url);
			break;

		case R.id.ll_qzone:
			mClickedSharedType = "qz";
			Share("QZone",url);
			break;

		case R.id.ll_sinaweibo:
			mClickedSharedType = "sw";
			Share("SinaWeibo",url);
			break;

		default:
			break;
		}
	}

	/**
	 * With a red handler, sends a message with what 0 and the platform code and does not call
	 * ShareSDK; otherwise builds the parameters and shares at once, with the result arriving in
	 * onComplete, onCancel or onError.
	 */
	private void Share(String which, String imgUrl) {
		if (mRedHandler != null) {
			Message msg = new Message();
			msg.obj = mClickedSharedType;
			msg.what = 0;
			mRedHandler.sendMessage(msg);
		} else {
			Platform.ShareParams sp = getShareParams(which,imgUrl);

			Platform plat = ShareSDK.getPlatform(which);
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
	}

	/**
	 * Same direct share as the else branch of Share, but it ignores mRedHandler.
	 */
	public void shareRepeat(String which, String imgUrl) {
		Platform.ShareParams sp = getShareParams(which,imgUrl);

		Platform plat = ShareSDK.getPlatform(which);
		plat.setPlatformActionListener(this);
		plat.share(sp);

	}

	private Platform.ShareParams getShareParams(String which,String imgUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Web page share: the same URL is set as title URL, URL and site URL below.
		sp.setShareType(Platform.SHARE_WEBPAGE);

		// The shared text is built in splitContent, so the content itself stays as it is. For Sina,
		// content over 100 characters keeps its first 100, then the prompt and link, e.g. 150
		// characters become 100 plus ">>更多详情请点击：" plus the URL.
		if ("SinaWeibo".equals(which)) { // 只给新浪微博使用
			if ("链接".equals(mRedDetailInfo.getType_title())) {
				// Link-type envelopes append the custom link to the content with no prompt text.
				mRedDetailInfo.setSplitContent(mRedDetailInfo.getContent() + mRedDetailInfo.getLinkAdShowUrl()); // 自定义链接
			} else if (TextUtils.isEmpty(mRedDetailInfo.getContent())) {
				mRedDetailInfo.setSplitContent(mRedDetailInfo.getTitle() + ">>更多详情请点击：" + imgUrl);
			} else if (mRedDetailInfo.getContent().length() > 100) {
				String content = mRedDetailInfo.getContent().substring(0, 100);
				content += ">>更多详情请点击：" + imgUrl;
				mRedDetailInfo.setSplitContent(content);
			} else {
				mRedDetailInfo.setSplitContent(mRedDetailInfo.getContent() + ">>更多详情请点击：" + imgUrl);
			}

		} else {
			// Other platforms get the content unchanged; if it is empty the text falls back to the
			// title below.
			mRedDetailInfo.setSplitContent(mRedDetailInfo.getContent());
		}

		if (null != mRedDetailInfo) { // 设置分享的标题和文字
			sp.setTitle(mRedDetailInfo.getTitle());
			// Empty split content makes the title serve as the text too.
			if (TextUtils.isEmpty(mRedDetailInfo.getSplitContent())) {
				sp.setText(mRedDetailInfo.getTitle());
			} else {
				sp.setText(mRedDetailInfo.getSplitContent());
			}
		}
		sp.setTitleUrl(imgUrl); // 设置分享标题的链接地址

		// A remote cover URL is preferred. Otherwise a bitmap is built: the placeholder drawable
		// when there is no local path, or else a thumbnail of the local file scaled with 150 and
		// rotated by the degree read from it.
		if (null != mRedDetailInfo && !StringUtil.isStringEmpty(mRedDetailInfo.getCover_img_url())) {
			sp.setImageUrl(mRedDetailInfo.getCover_img_url());
		} else {
			try {
				Bitmap bitmap = null;
				if (TextUtils.isEmpty(mRedDetailInfo.getCoverLocalPath())) {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_load_failed);
				} else {
					 File file = new File(mRedDetailInfo.getCoverLocalPath());
					 if(file.exists()){
					 int degree = ImageDisposeUtil.readPictureDegree(mRedDetailInfo.getCoverLocalPath());// 获取图片旋转角度
					 bitmap = ImageDisposeUtil.rotaingImageView(degree,
							 BitmapClipUtils.createImageThumbnailScale(mRedDetailInfo.getCoverLocalPath(), 150));
					 }
				}
				// The bitmap stays null when the local file does not exist, and then no image data
				// is attached; an exception while decoding also leaves the image out.
				if (bitmap != null) {
					sp.setImageData(bitmap);
				}
			} catch (Exception e) {
			}
		}
		
		sp.setImagePath(null);
		sp.setUrl(imgUrl);
		sp.setSite(mContext.getString(R.string.app_name));
		sp.setSiteUrl(imgUrl);
		return sp;
	}

	private boolean isValid(Context ctx) {
		PackageInfo packageInfo;
		try {
			// Without a QQ package, or if the lookup fails, a QZone share is refused.
			packageInfo = ctx.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			if (packageInfo == null) {
				return false;
			}
		} catch (Throwable e) {
			return false;
		}

		String ver = packageInfo.versionName;
		// Parts of the version are split on dots, and parts that are not numbers count as 0, e.g.
		// "4.6beta" gives [4, 0].
		String[] ss = ver.split("\\.");
		int[] vers = new int[ss.length];
		for (int i = 0; i < vers.length; i++) {
			try {
				vers[i] = Integer.parseInt(ss[i]);
			} catch (Throwable e) {
				vers[i] = 0;
			}
		}
		// Major 5 or above passes, e.g. "5.0" gives [5, 0] and true.
		if (vers.length > 0 && vers[0] >= 5) {
			return true;
		}
		// Major 4 or above needs minor 6 or above: "4.7.2" passes, and "4.5" gives [4, 5] and
		// false.
		if (vers.length > 1 && vers[0] >= 4 && vers[1] >= 6) {
			return true;
		}
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Toast and view changes are posted with runOnUiThread so they run on the UI thread.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, "取消分享！", Toast.LENGTH_SHORT).show();
				// Buttons are restored only outside chat mode; after shareInChat they stay
				// disabled.
				if (mHandler == null) {
					ll_wechat.setOnClickListener(ShareRedNoRewardPopupWindow.this);
					ll_wechatmoments.setOnClickListener(ShareRedNoRewardPopupWindow.this);
					ll_qzone.setOnClickListener(ShareRedNoRewardPopupWindow.this);
					ll_sina.setOnClickListener(ShareRedNoRewardPopupWindow.this);
					
					iv_wechat.setImageResource(R.drawable.logo_wechat);
					iv_wechatmoment.setImageResource(R.drawable.logo_wechatmoments);
					iv_qzone.setImageResource(R.drawable.logo_qzone);
					iv_sina.setImageResource(R.drawable.logo_sinaweibo);
				}
			}
		});
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// In chat mode the handler gets an empty message 0 and the window stays open;
				// otherwise a success toast shows and dismiss restores the window alpha.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				} else {
					Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
					dismiss();
				}
			}
		});
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An error only shows a toast: the buttons stay disabled and the window stays
				// open.
				Toast.makeText(mContext, "很遗憾，分享失败，请过会再试！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sets mHandler so onComplete and onCancel take the chat path, builds the URL with the circle
	 * share path and detail id unless a custom link exists, and shares to WechatMoments through
	 * Share. With a red handler set, this only posts a message whose platform code is whatever was
	 * last stored, "wf" if nothing was tapped.
	 */
	public void shareInChat(Handler handler) {
		this.mHandler = handler;
	
		String url = "";
		if (mRedDetailInfo != null) {
			if (TextUtils.isEmpty(mRedDetailInfo.getLinkAdShowUrl())) {
				url = mRedDetailInfo.getShare_host() + Constants.CIRCLE_SHARE_URL + mRedDetailInfo.getId();//拼接
			}
			 else {
				 url = mRedDetailInfo.getLinkAdShowUrl(); // 自定义链接
			}
		}
		Share("WechatMoments",url);
	}
}
