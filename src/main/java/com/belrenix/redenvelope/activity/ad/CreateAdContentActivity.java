/*
 * Edits the content of an ad or circle post before it is sent: a title, a text or link body, one
 * cover picture and up to eight content pictures laid out in three rows. initView binds the views,
 * and initData reads the AdRedDetail passed in the intent, adapts limits and labels to its price
 * and type, and in resubmit mode prefills the form. Picked pictures are shared through the static
 * Bimp.tempSelectBitmap list, which the camera, crop-broadcast, delete and commit paths read or
 * rebuild, and which onDestroy clears. On commit the cover and pictures are Base64-encoded into
 * pics, loadData sends them through RedManager, and refresh opens the payment or circle result
 * screen.
 */
package com.belrenix.redenvelope.activity.ad;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.album.AlbumActivity;
import com.belrenix.redenvelope.activity.clip.ClipActivity;
import com.belrenix.redenvelope.activity.main.CommonWebActivity;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.red.PreviewForwardRedActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.CustomView.CustomImage;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.AdRedDetail;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.ImageItem;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.Base64Util;
import com.belrenix.redenvelope.util.Bimp;
import com.belrenix.redenvelope.util.ImageDisposeUtil;
import com.belrenix.redenvelope.util.LocationUtil;
import com.belrenix.redenvelope.util.PublicWay;
import com.belrenix.redenvelope.util.RegexUtil;
import com.belrenix.redenvelope.util.SDCardUtil;
import com.belrenix.redenvelope.util.StringUtil;
import com.belrenix.redenvelope.util.UploadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑广告内容页面。
 * 
 */
@SuppressLint("CutPasteId")
public class CreateAdContentActivity extends BaseActivity implements
		View.OnClickListener, CustomImage.ICustomImageListener {

	private TextView mNavBack;
	private TextView mNavFinish;
	private TextView mNavTitle;
	private EditText et_title;
	private EditText et_content;

	/**
	 * 默认显示图片个数。
	 */
	private int showPicMax = 3;
	private ImageView iv_add_img;
	private ImageView iv_add_img2;
	private ImageView iv_add_img3;
	private ImageView iv_add_title_img;
	/**
	 * When true, addImgToView records a path-only picture in Bimp.tempSelectBitmap. It is set only
	 * around the resubmit prefill and cleared on each content-picker click and each delete.
	 */
	private boolean isAdd = false;
	/**
	 * Set by a camera result so that the one captured picture is recorded for upload; addImgToView
	 * clears it right after recording.
	 */
	private boolean isPhoto = false;

	// 只有图片的点击事件处理使用
	private String tag = "tag1";
	/**
	 * True from a cover-button click until showCutImage places the cropped image; getImg uses it
	 * to choose between cropping and adding a content picture.
	 */
	private boolean mFlag = false;
	private Button btn_next_step;
	/**
	 * Ad passed as message_extra2; non-null means resubmit mode with a prefilled form.
	 */
	private AdRedDetail mSuperad;
	private boolean isSuperaddition = false;
	/**
	 * Filled by the location callback. Until then both stay empty strings and are sent that way if
	 * the user commits first.
	 */
	private String mLongitude = "";
	private String mLatitude = "";
	private LinearLayout ll_image_title_container;
	private LinearLayout ll_image_container;
	private LinearLayout ll_image_container2;
	private LinearLayout ll_image_container3;
	private LinearLayout mLLAgreement;
	private CheckBox mCbAgreement;
	private TextView mTvAgreement;
	private TextView mTvTitle;
	private TextView mTvCoverPic;
	private TextView mTvContentPic;
	private TextView mTvContent;
	private TextView tv_content_pic_title;
	private LinearLayout ll_content_pic;
	/**
	 * Draft carried in from the previous step. Its typeId and price drive the labels, picture
	 * limits, API choice and payment screen, and commit writes the title, content and cover into
	 * it.
	 */
	private AdRedDetail mDetail;
	private LinearLayout mToolsBar;
	/**
	 * 封面图片。
	 */
	private Bitmap mBitmap = null;
	private CustomImage coverImageView;

	/**
	 * initTitle must run before initEvent, because it assigns the navigation views that initEvent
	 * attaches listeners to. UploadUtil is told to store camera shots in the app image folder on
	 * external storage.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_create_ad_content);
		initBroadcast();
		initTitle();
		
		et_title = (EditText) this.findViewById(R.id.et_title);
		et_content = (EditText) this.findViewById(R.id.et_content);

		ll_image_container = (LinearLayout) this
				.findViewById(R.id.ll_image_container);
		ll_image_container2 = (LinearLayout) this
				.findViewById(R.id.ll_image_container2);
		ll_image_container3 = (LinearLayout) this
				.findViewById(R.id.ll_image_container3);
		ll_image_title_container = (LinearLayout) this
				.findViewById(R.id.ll_image_title_container);

		tv_content_pic_title = (TextView) findViewById(R.id.tv_content_pic);
		ll_content_pic = (LinearLayout) findViewById(R.id.ll_content_pic);

		iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
		iv_add_img2 = (ImageView) findViewById(R.id.iv_add_img2);
		iv_add_img3 = (ImageView) findViewById(R.id.iv_add_img3);
		iv_add_title_img = (ImageView) findViewById(R.id.iv_add_title_img);
		btn_next_step = (Button) findViewById(R.id.btn_commit);
		mLLAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
		mCbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		mTvAgreement = (TextView) findViewById(R.id.tv_agreement);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvCoverPic = (TextView) findViewById(R.id.tv_cover_pic);
		mTvContentPic = (TextView) findViewById(R.id.tv_content_pic);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mUploadUtil = new UploadUtil(this);
		mUploadUtil.setRoundImgUseful(false);
		/**
		 * 相机拍照、系统图片路径
		 */
		mUploadUtil.setCaptureImagePath(Environment
				.getExternalStorageDirectory()
				+ Constants.BELRENIX_IMAGE_FILE_PATH);
		// Display options for content thumbnails: placeholder drawables for loading, empty URI and
		// failure, memory and disk caching, EXIF orientation applied, and RGB_565 to use two bytes
		// per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_capture)
				.showImageForEmptyUri(R.drawable.img_default_unlink)
				.showImageOnFail(R.drawable.img_default_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		initEvent();
	}
	
	/**
	 * Three actions are registered, but onReceive acts only on the payment-refresh and cut-image
	 * ones; the select-info action arrives and is ignored. onDestroy unregisters the receiver.
	 */
	private void initBroadcast() {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_filter_string_after_select_info");
		filter.addAction("intent_filter_string_after_pay_for_refresh");
		filter.addAction("intent_filter_string_get_cut_image");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished payment closes this screen through back(). A cut-image broadcast rebuilds
			// the content rows from the shared selection.
			String action = intent.getAction();

			if (action.equals("intent_filter_string_after_pay_for_refresh")) {
				back();
			} else if (action.equals("intent_filter_string_get_cut_image")) {
				addImgToView();
			}
		}

	};

	/**
	 * Both the navigation text views and their enclosing layouts route to onClick, so either id is
	 * handled there.
	 */
	private void initEvent() {
		mNavBack.setOnClickListener(this);
		mNavFinish.setOnClickListener(this);
		iv_add_img.setOnClickListener(this);
		iv_add_img2.setOnClickListener(this);
		iv_add_img3.setOnClickListener(this);
		iv_add_title_img.setOnClickListener(this);
		btn_next_step.setOnClickListener(this);
		mTvAgreement.setOnClickListener(this);
	}

	/**
	 * Configures the form from the intent: price and typeId choose limits and labels,
	 * message_extra2 switches to resubmit mode, and then a load is started and a location fix
	 * requested.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mDetail = (AdRedDetail) intent.getSerializableExtra("message_extra");
			if (mDetail != null) {

				// The price sets how many content pictures fit. 0.01 hides the content section
				// entirely. 0.02 allows two pictures in row 2, so 3 + 2 = 5. Any other price
				// allows 3 + 3 + 2 = 8. PublicWay.num is set to 5 or 8 to match; the 0.01 case
				// leaves it untouched.
				if (mDetail.getPrice().equals("0.01")) {
					ll_content_pic.setVisibility(View.GONE);
					tv_content_pic_title.setVisibility(View.GONE);
				} else if (mDetail.getPrice().equals("0.02")) {
					showPicMax = 2;
					PublicWay.num = 5;
				} else {
					PublicWay.num = 8;
				}
			} else {
				mDetail = new AdRedDetail();
			}

			// 链接类广告只能输入链接
			if ("4".equals(mDetail.getTypeId())
					|| "10".equals(mDetail.getTypeId())) {
				// Link types 4 and 10 take no content pictures. Their body field holds URLs, with
				// several separated by the Chinese comma.
				ll_content_pic.setVisibility(View.GONE);
				tv_content_pic_title.setVisibility(View.GONE);
				et_content
						.setHint("请输入您的链接：http:// \n只能输入有效网址，以http开头，输入格式不合法广告将出错！自己承担填写错误影响广告效果责任。 \n多个网址请使用中文逗号“，”分割 \n本平台将备案发广告的信息和发广告人的信息，如有违法、虚假等广告，将依法追究法律责任。");
				mTvTitle.setText("链接标题");
				mTvCoverPic.setText("链接封面图");
				mTvContent.setText("链接地址");
				mNavTitle.setText("编辑内容");
			} else if ("6".equals(mDetail.getTypeId())) {
				// 优惠券
				mTvTitle.setText("券名称");
				mTvCoverPic.setText("券封面");
				mTvContentPic.setText("券内容图片");
				mTvContent.setText("券使用规则定义");
			} else if ("8".equals(mDetail.getTypeId())) {
				// Type 8 is a circle post whose body is a link. It shows no content pictures, no
				// preview button and no agreement controls.
				ll_content_pic.setVisibility(View.GONE);
				tv_content_pic_title.setVisibility(View.GONE);
				mNavFinish.setVisibility(View.GONE);
				mCbAgreement.setVisibility(View.GONE);
				mTvAgreement.setVisibility(View.GONE);
				mNavTitle.setText("春笋圈子");
				et_title.setHint("写个主题吧");
				et_content
						.setHint("http:// \n(必选：只能输入http://开头的有效网址)");

				mTvTitle.setText("标题");
				mTvCoverPic.setText("封面图片");
				mTvContent.setText("链接地址");
				btn_next_step.setText("发 布");
			} else if ("7".equals(mDetail.getTypeId())) {
				// Type 7 is a circle post with a text body and content pictures, and it also shows
				// no preview or agreement controls.
				mNavFinish.setVisibility(View.GONE);
				mCbAgreement.setVisibility(View.GONE);
				mTvAgreement.setVisibility(View.GONE);
				mNavTitle.setText("春笋圈子");
				et_title.setHint("写个主题吧");
				et_content.setHint("写点什么吧...");

				mTvTitle.setText("标题");
				mTvCoverPic.setText("封面图片");
				mTvContentPic.setText("内容图片");
				mTvContent.setText("正文");
				btn_next_step.setText("发 布");
			} else if ("9".equals(mDetail.getTypeId())
					|| "10".equals(mDetail.getTypeId())) {
				// Type 10 already matched the link branch above, so only type 9 reaches this
				// branch.
				mNavTitle.setText("编辑内容");
			}

			// 如果点击的是续发按钮跳转过来，则不是null
			mSuperad = (AdRedDetail) intent
					.getSerializableExtra("message_extra2");

			// In resubmit mode the form is prefilled. Server pictures are recorded in the selection
			// like picked ones, so the rows keep them and a delete drops them; those still chosen
			// are downloaded and re-encoded at commit time.
			if (mSuperad != null) {
				isSuperaddition = true;

				et_title.setText(mSuperad.getTitle());
				et_content.setText(mSuperad.getContent());

				// 编辑模式下初始化广告内容图片
				webPics = mSuperad.getPics();
				// isAdd is held true only while the server pictures are added. Resetting it keeps
				// later additions from being recorded unless they come from the camera.
				isAdd = true;
				for (String picPath : webPics) {
					addImgToView(picPath, null);
				}
				isAdd = false;
				// 编辑模式下初始化添加广告封面图pic
				showCoverPic(Constants.NEW_IMG_URL + mSuperad.getPic());
			}
		}

		runLoadThread(1000, null);
		// The location lookup runs in the background. The coordinates it yields are sent with the
		// request.
		getLocationAddress();
	}

	/**
	 * The finish button is relabelled as a preview button, and the title starts as the generic ad
	 * title until initData adjusts it by type.
	 */
	private void initTitle() {
		mNavBack = (TextView) this.findViewById(R.id.nav_img_back);
		this.findViewById(R.id.rl_nav_img_back).setOnClickListener(this);
		mNavFinish = (TextView) this.findViewById(R.id.nav_img_finish);
		this.findViewById(R.id.rl_nav_img_finish).setOnClickListener(this);
		mNavFinish.setText("预览");
		mNavTitle = (TextView) this.findViewById(R.id.nav_txt_title);
		mNavTitle.setText("编辑广告");
	}

	/**
	 * The fix is written both to MainApplication.instance and to this screen's mLongitude and
	 * mLatitude, which loadData sends.
	 */
	private void getLocationAddress() {
		LocationUtil locationUtil = new LocationUtil(this) {
			@Override
			protected void doOperation(double longitude, double latitude) {
				super.doOperation(longitude, latitude);

				MainApplication.instance.mLongitude = String.valueOf(longitude);
				MainApplication.instance.mLatitude = String.valueOf(latitude);

				mLongitude = String.valueOf(longitude);
				mLatitude = String.valueOf(latitude);
			}
		};
		locationUtil.initAddress();

	}

	/**
	 * Dispatches navigation, picture-picker, commit, preview and agreement clicks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;

		case R.id.iv_add_title_img:// 广告标题图片
			hideKeyboard();
			// mFlag marks the next picked image as the cover. getImg then sends it to cropping,
			// and showCutImage places it in the title row and clears the flag.
			mFlag = true;
			View mainTitleView = findViewById(R.id.edit_main);
			mUploadUtil.showDialog(mainTitleView, mLineLintener, true);
			break;

		case R.id.iv_add_img:
		case R.id.iv_add_img2:
		case R.id.iv_add_img3:
			// The media scan is requested before the picker opens so recent pictures can be
			// listed. tag is reset to row 1, and addImgToView moves on to later rows by itself
			// once earlier ones fill.
			refreshPhotos();
			isAdd = false;
			hideKeyboard();
			tag = "tag1";
			View mainView = findViewById(R.id.edit_main);
			mUploadUtil.showDialog(mainView, mLineLintener, false);
			break;

		case R.id.btn_commit:

			// Each check shows a toast and returns before anything is encoded: first the
			// agreement, then an empty title, then the link prefix, then the cover.
			if (!mCbAgreement.isChecked()) {
				Toast.makeText(this, "必须同意春笋红包发广告协议才能发广告！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			String title = et_title.getText().toString();
			String content = et_content.getText().toString();

			if (title.equals("")) {
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			// This is only a prefix check, so any body starting with the letters http passes. Type
			// 10 bodies are not checked here.
			if ("4".equals(mDetail.getTypeId())
					|| "8".equals(mDetail.getTypeId())) {
				if (!content.startsWith("http")) {
					Toast.makeText(this, "内容必须是以http开头的网址！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			mDetail.setTitle(title);
			mDetail.setContent(content);

			// The cover must already be a decoded bitmap, either from cropping or from the
			// resubmit download. It is sent Base64-encoded in the pic field.
			if (mBitmap != null) {
				mDetail.setPic(Base64Util.bitmapToBase64(mBitmap));
			} else {
				Toast.makeText(this, "请上传封面图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// The request always carries eight picture slots, and unused slots are sent as empty
			// strings.
			pics = new String[8];// pics固定8个
			for (int i = 0; i < pics.length; i++) {
				pics[i] = "";
			}

			boolean isWeb = false;
			// Only the server pictures still chosen are downloaded and sent again, in their order.
			if (webPics != null) {
				// webPics is non-null only after a resubmit prefill, so a fresh ad never enters
				// the web branch below.
				webPics = new ArrayList<String>();
				for (ImageItem item : Bimp.tempSelectBitmap) {
					if (item.getImagePath().startsWith("http://")) {
						webPics.add(item.getImagePath());
					}
				}
			}
			// size and webPics are fields because the load callbacks use them after onClick
			// returns; slot captures baseCount for the same reason.
			mDialog.startLoad();
			baseCount = 0;
			k = 0;
			size = 0;
			// Slots follow selection order. For example, the selection [local A, http B, local C]
			// fills slot 0 with A, queues B for slot 1 and fills slot 2 with C. At slot 3 neither
			// branch applies, so slots 3 to 7 stay empty.
			while (baseCount < pics.length) {
				// 可能是网络图片。网络图片没有返回Bitmap，只有imagePath，需要加载网络成Bitmap
				if (Bimp.tempSelectBitmap.size() > 0
						&& baseCount < Bimp.tempSelectBitmap.size()
						&& !Bimp.tempSelectBitmap.get(baseCount).getImagePath()
								.startsWith("http://")) {
					String img = Bimp.tempSelectBitmap.get(baseCount)
							.getImagePath();
					// 获取图片的旋转角度
					int digree = ImageDisposeUtil.readPictureDegree(img);
					Log.i("TAG", digree + "");
					// The picture is rotated by its EXIF angle before encoding. The item's full
					// bitmap is then released to free memory before the next slot is encoded.
					pics[baseCount] = Base64Util
							.bitmapToBase64(ImageDisposeUtil
									.rotaingImageView(digree, Bimp.tempSelectBitmap
											.get(baseCount).getBitmap()));
					Bimp.tempSelectBitmap.get(baseCount).setBitmap(null);
				} else if (webPics != null && webPics.size() > 0
						&& k < webPics.size()) {
					isWeb = true;
					final int slot = baseCount;
					ImageLoader.getInstance().loadImage(webPics.get(k),
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									// A failed download ends the progress dialog with an error.
									// The request is then never sent, because only a completion
									// callback can start it.
									mDialog.endLoad("图片加载失败", null);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap loadedImage) {

									// Web images finish asynchronously, so each is written to
									// the slot taken when it was queued. The upload request is
									// started only from the callback that fills the last web
									// picture.
									pics[slot] = Base64Util
											.bitmapToBase64(loadedImage);
									// Example with two web pictures: the first completion sees
									// size 0 and only increments it, and the second sees size 1 ==
									// 2 - 1 and starts the send. Completion order, not slot order,
									// decides which callback sends.
									if (size == webPics.size() - 1) {
										runLoadThread(Constants.MESSAGE_ID_SEND_NEW_RED_ENVELOPE, null);
									}
									size++;
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}

							});
					k++;
				}
				baseCount++;
			}

			// Without web pictures every slot was encoded synchronously above, so the send can
			// start at once.
			if (!isWeb) {
				runLoadThread(Constants.MESSAGE_ID_SEND_NEW_RED_ENVELOPE, null);
			}

			break;
		case R.id.rl_nav_img_finish:
		case R.id.nav_img_finish:
			// type=4 链接预览
			if ("4".equals(mDetail.getTypeId())) {
				goToShowLinkActivity();
			} else if ("5".equals(mDetail.getTypeId())) {
				goToPreviewActivity(false);
			} else {
				goToPreviewActivity(true);
			}
			break;

		case R.id.tv_agreement:
			showAgreement();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the ad agreement page in the shared web screen, with its URL and title passed as
	 * extras.
	 */
	private void showAgreement() {
		Intent intentWeb = new Intent(this, CommonWebActivity.class);
		intentWeb.putExtra("intent_bundle_key_common_web_view_url",
				Constants.send_red_agreement_url);
		intentWeb.putExtra("intent_bundle_key_common_web_view_title",
				"春笋红包发广告协议");
		startActivity(intentWeb);
	}

	/**
	 * 通知系统扫描指定路径，刷新图库。
	 * 
	 * @param filePath
	 * @param context
	 */
	public static void scanPhotos(String filePath, Context context) {
		// Asks the media scanner, by broadcast, to scan the given path so the gallery picks up its
		// files.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * On KitKat and later, the external storage root is scanned through MediaScannerConnection,
	 * and when that scan completes the two new-picture actions are broadcast with the resulting
	 * URI; the scan-file broadcast is sent as well. Older versions get the media-mounted broadcast
	 * for the storage root instead.
	 */
	private void refreshPhotos() {
		if (hasKitkat()) {
			MediaScannerConnection
					.scanFile(
							CreateAdContentActivity.this,
							new String[] { Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() },
							new String[] { "image/*" },
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									CreateAdContentActivity.this
											.sendBroadcast(new Intent(
													"android.hardware.action.NEW_PICTURE",
													uri));
									CreateAdContentActivity.this
											.sendBroadcast(new Intent(
													"com.android.camera.NEW_PICTURE",
													uri));
								}
							});

			scanPhotos(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), this);
		} else {
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * 广告内容图片。
	 */
	private void addImgToView() {
		// Rebuilds all three rows from Bimp.tempSelectBitmap. Each row is emptied down to its last
		// child, the add button, and then every item is re-added with its small bitmap. Because a
		// bitmap is passed, addImgToView(String, Bitmap) does not record the item again, so the
		// selection is not duplicated.
		while (ll_image_container.getChildCount() > 1) {
			ll_image_container.removeViewAt(0);
		}
		while (ll_image_container2.getChildCount() > 1) {
			ll_image_container2.removeViewAt(0);
		}
		while (ll_image_container3.getChildCount() > 1) {
			ll_image_container3.removeViewAt(0);
		}

		for (ImageItem imItem : Bimp.tempSelectBitmap) {
			// 小图节约内存
			Bitmap bitmap = imItem.getSmallBitmap();
			// 释放大图
			imItem.setBitmap(null);
			addImgToView(imItem.imagePath, bitmap);
		}
	}

	/**
	 * 广告内容图片。
	 */
	private void addImgToView(String imgPath, Bitmap bitmap) {
		// 广告内容图片
		if (ll_image_container.getChildCount() >= 3) {
			// Each row ends with its add button, so children = pictures + 1, and the counts are
			// read before the new picture is added. Row 1 holds 3 pictures, row 2 holds
			// showPicMax, and row 3 holds 2, and a row's button hides when this addition fills it.
			// Example with showPicMax 3: row 1 at 3 children holds 2 pictures, so it gets its
			// third, its button hides and row 2's button shows.
			iv_add_img.setVisibility(View.GONE);
			if (ll_image_container2.getChildCount() >= showPicMax) {
				iv_add_img2.setVisibility(View.GONE);
				// showPicMax为2时不显示第三行
				if (showPicMax == 2 || ll_image_container3.getChildCount() >= 2) {
					iv_add_img3.setVisibility(View.GONE);
				} else {
					iv_add_img3.setVisibility(View.VISIBLE);
				}
			} else {
				iv_add_img2.setVisibility(View.VISIBLE);
			}
		} else {
			iv_add_img.setVisibility(View.VISIBLE);
		}

		// tag picks the target row. Row 1 has 4 children once it holds 3 pictures, so the fourth
		// picture goes to row 2, and the seventh goes to row 3. Nothing here sets tag back to
		// tag1; callers do that.
		if (ll_image_container2.getChildCount() == 4) {
			tag = "tag3";
		} else if (ll_image_container.getChildCount() == 4) {
			tag = "tag2";
		}
		CustomImage imageView = new CustomImage(this, this, mFlag);
		if (!imgPath.equals("") && !imgPath.startsWith("file://")
				&& !imgPath.startsWith("http://")) {
			imgPath = "file://" + imgPath;
		}
		if (bitmap == null) {
			imageView.displayImage(ImageLoader.getInstance(), options, imgPath);
			// Only images added from a photo or album pick, or the server pictures of a resubmit,
			// are recorded for upload. isPhoto is cleared so a later image is not recorded by mistake.
			if (isAdd || isPhoto) {
				ImageItem imageItem = new ImageItem();
				imageItem.setImagePath(imgPath);
				Bimp.tempSelectBitmap.add(imageItem);
				isPhoto = false;
			}
		} else {
			imageView.setImageBitmap(bitmap, imgPath);
		}

		// Thumbnails are square, a third of the screen width after 70 dp of margins. Example: a
		// screen 1080 px wide at density 3 gives (1080 - 210) / 3 = 290 px, with a 60 px right
		// margin.
		imageView.mDelete.setVisibility(View.VISIBLE);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				(int) ((dm.widthPixels - dm.density * 70) / 3),
				(int) ((dm.widthPixels - dm.density * 70) / 3));
		lParams.rightMargin = (int) (20 * dm.density);
		imageView.setLayoutParams(lParams);

		// Inserting at childCount - 1 keeps the add button last. A row with no children at all is
		// skipped, and then the picture is not shown.
		if ("tag1".equals(tag)) {
			if (ll_image_container.getChildCount() > 0) {
				ll_image_container.addView(imageView,
						ll_image_container.getChildCount() - 1);
			}
		} else if ("tag2".equals(tag)) {
			if (ll_image_container2.getChildCount() > 0) {
				ll_image_container2.addView(imageView,
						ll_image_container2.getChildCount() - 1);
			}
		} else if ("tag3".equals(tag)) {
			if (ll_image_container3.getChildCount() > 0) {
				ll_image_container3.addView(imageView,
						ll_image_container3.getChildCount() - 1);
			}
		}
	}

	/**
	 * A true flag is handled as the cover being deleted. mBitmap is dropped so that commit asks
	 * for a new cover, and the cover add button returns.
	 */
	@Override
	public void onDeleteView(boolean flag) {
		if (flag) {
			mBitmap = null;
			iv_add_title_img.setVisibility(View.VISIBLE);
		} else {
			// The rows are rebuilt from the shared selection, and then the add buttons are decided
			// from the last row backwards: row 3's shows only if neither row 1's nor row 2's is
			// visible, otherwise row 2's shows if row 1's is hidden, otherwise row 1's. Example:
			// with two pictures left, the rebuild leaves row 1's button visible, so the cascade
			// ends by showing it and hiding the others.
			isAdd = false;
			tag = "tag1";
			addImgToView();

			if (ll_image_container3.getChildCount() <= 3
					&& iv_add_img2.getVisibility() != View.VISIBLE
					&& iv_add_img.getVisibility() != View.VISIBLE) {
				iv_add_img3.setVisibility(View.VISIBLE);
			} else {
				iv_add_img3.setVisibility(View.GONE);
				if (ll_image_container2.getChildCount() <= 4
						&& iv_add_img.getVisibility() != View.VISIBLE) {
					iv_add_img2.setVisibility(View.VISIBLE);
				} else {
					iv_add_img2.setVisibility(View.GONE);
					if (ll_image_container.getChildCount() > 4) {
						iv_add_img.setVisibility(View.GONE);
					} else {
						iv_add_img.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	// ============================图片上传、编辑相关申明====== start================================
	private int baseCount = 0;
	/**
	 * Index of the next web picture to queue during commit.
	 */
	private int k = 0;
	/**
	 * Count of finished web downloads. The callback that finds it at webPics.size() - 1 starts the
	 * send.
	 */
	private int size = 0;
	private UploadUtil mUploadUtil = null;
	private String mCurrentPhotoPath;
	/**
	 * Eight Base64 slots sent with the request, recreated on each commit.
	 */
	private String[] pics;
	private DisplayImageOptions options;

	/**
	 * 上传时Web图片时集合。
	 */
	private ArrayList<String> webPics;
	/**
	 * Raw crop path of the cover, handed to the circle result screen as its local cover path.
	 */
	private String mCoverPath;

	/**
	 * 上传步骤辅助回调
	 */
	private UploadUtil.NewRedStepLintener mLineLintener = new UploadUtil.NewRedStepLintener() {

		// The album screen is started with startActivity, not for a result, so its picks do not
		// come back through onActivityResult here.
		@Override
		public void startAlbumActivity() {
			Intent intent = new Intent(CreateAdContentActivity.this,
					AlbumActivity.class);
			startActivity(intent);
		}

		// Stores the path reported by UploadUtil. The camera result itself rebuilds the file from
		// getCaptureImageName instead.
		@Override
		public void setPhotoPath(String path) {
			mCurrentPhotoPath = path;
		}
	};

	// ============================图片上传、编辑相关申明====== end=============================

	/**
	 * 回调系统相机、相册、截图成功后处理图片。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. A camera shot is read back from the capture
		// folder under the name UploadUtil chose, with isPhoto set so that it is recorded for
		// upload. A gallery result is resolved through getImg.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case Constants.REQUEST_CODE_IMAGE_CAPTURE:// 拍照
			if (SDCardUtil.hasSDcard()) {
				isPhoto = true;
				File tempFile = new File(
						Environment.getExternalStorageDirectory()
								+ Constants.BELRENIX_IMAGE_FILE_PATH,
						mUploadUtil.getCaptureImageName());
				getImg(Uri.fromFile(tempFile));
			}
			break;

		case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:// 从相册选，单选
			getImg(data.getData());
			break;
		// There is no break here, so after getImageToView a result-image return also runs
		// showCutImage with the same data.
		case Constants.REQUEST_CODE_RESULT_IMAGE:// 截图，单选
			if (data != null) {
				mUploadUtil.getImageToView(data);
			}

		case Constants.REQUEST_CODE_IMAGE_CUT:// 裁切完成
		{
			showCutImage(data);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置图片封面图。
	 * 
	 * @param path
	 */
	private void showCoverPic(String path) {
		// Used for the resubmit cover. Relative paths get the host prefix. The image loads
		// asynchronously, and only on success does it become mBitmap and go first in the title
		// row. Until it arrives, commit reports a missing cover, and a failed load leaves the add
		// button showing.
		coverImageView = new CustomImage(this, this, true);
		if (!path.equals("") && !path.startsWith("file://")
				&& !path.startsWith("http://")) {
			path = Constants.HOST_URL + path;
		}
		final String finalPath = path;

		ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				mBitmap = bitmap;
				coverImageView.setImageBitmap(bitmap, finalPath);
				coverImageView.mDelete.setVisibility(View.VISIBLE);

				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);

				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						(int) ((dm.widthPixels - dm.density * 70) / 3),
						(int) ((dm.widthPixels - dm.density * 70) / 3));
				lParams.rightMargin = (int) (20 * dm.density);
				coverImageView.setLayoutParams(lParams);
				ll_image_title_container.addView(coverImageView, 0);
				iv_add_title_img.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	/**
	 * 裁切圆形处理图片封面显示。
	 * 
	 * @param in
	 */
	private void showCutImage(Intent in) {
		// Takes the crop result: the path extra, kept raw in mCoverPath, and the image bytes
		// decoded into mBitmap. With no intent, the previous mBitmap is shown again. The view
		// joins the title row only while a cover pick is in progress, and clearing mFlag sends
		// later picks to the content rows.
		String path = null;
		if (in != null) {
			path = in.getStringExtra("message_extra");
			mCoverPath = path;
			if (!path.startsWith("file://")) {
				path = "file://" + path;
			}

			byte[] bis = in.getByteArrayExtra("message_extra2");
			mBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		}

		CustomImage imageView = new CustomImage(this, this, mFlag);
		imageView.setImageBitmap(mBitmap, path);
		imageView.mDelete.setVisibility(View.VISIBLE);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				(int) ((dm.widthPixels - dm.density * 70) / 3),
				(int) ((dm.widthPixels - dm.density * 70) / 3));
		imageView.setLayoutParams(lParams);

		if (mFlag) {

			ll_image_title_container.addView(imageView, 0);
			iv_add_title_img.setVisibility(View.GONE);
			mFlag = false;
		}
	}

	/**
	 * 系统拍照、相册回调处理相关图片。
	 * 
	 * @param uri
	 */
	private void getImg(Uri uri) {
		// file URIs already carry the path. Other URIs are looked up in MediaStore, and the file
		// path of the first row is read. With mFlag set the image goes to cropping as the cover;
		// otherwise it is added as a content picture.
		String[] proj = { MediaStore.Images.Media.DATA };
		String imgPath = "";
		if (uri.toString().startsWith("file")) {
			imgPath = uri.getPath();
		} else {
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imgPath = cursor.getString(column_index);
			cursor.close();
		}

		if (mFlag) {
			toImageCutActivity(imgPath);
		} else {
			addImgToView(imgPath, null);
		}
	}

	/**
	 * 裁切圆形图片。
	 * 
	 * @param data
	 *            图片路径
	 */
	private void toImageCutActivity(String data) {
		// Opens ClipActivity for the cover crop. Its result returns under REQUEST_CODE_IMAGE_CUT
		// and is handled by showCutImage.
		Intent intent = new Intent(this, ClipActivity.class);
		intent.putExtra("message_extra", data);
		intent.putExtra("message_extra2", true);
		startActivityForResult(intent, Constants.REQUEST_CODE_IMAGE_CUT);
	}

	/**
	 * Builds the send request from mDetail, the eight pics slots and the location fields. Types 7
	 * and 8 go to the circle call, 9 and 10 to hb_create_fight, and the rest to hb_create with the
	 * receipt, bank and tax fields. The pictures travel only in pics, since mDetail's own list is
	 * emptied first. Any other request code returns an empty Msg.
	 */
	@Override
	protected Object loadData(int requestCode, Object what) {
		Msg msg = new Msg();
		switch (requestCode) {
		case Constants.MESSAGE_ID_SEND_NEW_RED_ENVELOPE:
			String token = new Preferences(this).getToken();
			mDetail.getPics().clear();
			if ("7".equals(mDetail.getTypeId())
					|| "8".equals(mDetail.getTypeId())) {// 春笋圈子
				msg = RedManager.hb_create_circle(token, mDetail.getTypeId(),
						mDetail.getTitle(), mDetail.getContent(),
						mDetail.getProvince(), mDetail.getCity(),
						mDetail.getDistance(), mLongitude, mLatitude,
						mDetail.getPic(), pics[0], pics[1], pics[2], pics[3],
						pics[4], pics[5], pics[6], pics[7]);
			} else if ("9".equals(mDetail.getTypeId())
					|| "10".equals(mDetail.getTypeId())) {
				msg = RedManager
						.hb_create_fight(token, mDetail.getTypeId(),
								mDetail.getTitle(), mDetail.getContent(),
								mDetail.getPic(), pics[0], pics[1], pics[2],
								pics[3], pics[4], pics[5], pics[6], pics[7],
								mDetail.getProvince(), mDetail.getCity(),
								mDetail.getDistance(), mLongitude, mLatitude,
								mDetail.getNum(), mDetail.getDays(),
								mDetail.getTime(),mDetail.getForwarding_packages_id(),
								mDetail.getFormula_multiple());
			} else {
				msg = RedManager.hb_create(token, mDetail.getTypeId(),
						mDetail.getTitle(), mDetail.getContent(),
						mDetail.getPic(), pics[0], pics[1], pics[2], pics[3],
						pics[4], pics[5], pics[6], pics[7],
						mDetail.getProvince(), mDetail.getCity(),
						mDetail.getDistance(), mLongitude, mLatitude,
						mDetail.getPrice(), mDetail.getNum(),
						mDetail.getDays(), mDetail.getDelayId(),
						mDetail.getTime(), mDetail.getIsReceipt(),
						mDetail.getCompanyName(), mDetail.getBankName(),
						mDetail.getBankNo(), mDetail.getTaxNo(),
						mDetail.getForwarding_packages_id(), mDetail.getFormula_multiple(),
						mDetail.getStart_time(), mDetail.getEnd_time());
			}
			break;

		}
		return msg;
	}

	/**
	 * Ends the progress dialog with the server message. For circle types 7 and 8, the result
	 * screen opens with true and a RedDetail built from the returned id and share host on success,
	 * or with false on failure. Other types on success broadcast an order refresh and open
	 * LuckRedPayActivity for types 9 and 10, or NewRedPayActivity otherwise; on failure they only
	 * show the message.
	 */
	@Override
	public void refresh(int requestCode, Object who) {
		if (who != null) {
			Msg msg = (Msg) who;
			switch (requestCode) {
			case Constants.MESSAGE_ID_SEND_NEW_RED_ENVELOPE: {
				if (msg != null) {
					mDialog.endLoad(msg.getMsg(), null);
					if (msg.isSuccess() && msg.getData() != null) {
						if ("7".equals(mDetail.getTypeId())
								|| "8".equals(mDetail
										.getTypeId())) {// 春笋圈子
							Intent intent = new Intent(
									CreateAdContentActivity.this,
									CreateCircleResultActivity.class);

							intent.putExtra("message_extra", true);
							RedDetail detail = new RedDetail();
							BaseEntity itemEntity = (BaseEntity) msg.getData();
							String redId = itemEntity.getId();
							String share_host = itemEntity.getImgUrl();
							detail.setId(redId);
							detail.setTitle(mDetail.getTitle());
							detail.setContent(mDetail.getContent());
							detail.setCoverLocalPath(mCoverPath);
							detail.setShare_host(share_host);
							// Type 8 bodies are links, so the content is also given as the URL to
							// show.
							if ("8".equals(mDetail.getTypeId())) {
								detail.setLinkAdShowUrl(mDetail.getContent());
							}
							detail.setGrabRecordId("0");
							intent.putExtra("message_extra2", detail);
							startActivity(intent);
						} else {
							isSuperaddition = false;
							Intent intent = new Intent(
									"intent_filter_string_after_commit_order_for_refresh");
							CreateAdContentActivity.this.sendBroadcast(intent);

							// In this branch the data is read as the order number string, whereas
							// for circle types it is a BaseEntity.
							String orderNo = (String) msg.getData();
							// 不同类型跳转不同的支付页面
							if ("9"
									.equals(mDetail.getTypeId())
									|| "10".equals(mDetail
											.getTypeId())
							) {
								intent = new Intent(this,
										LuckRedPayActivity.class);
							} else {
								intent = new Intent(this,
										NewRedPayActivity.class);
							}

							intent.putExtra("pay_red_order_id",
									orderNo);
							startActivity(intent);
						}
					} else if ("7".equals(mDetail
							.getTypeId())
							|| "8"
									.equals(mDetail.getTypeId())) {// 春笋圈子
						Intent intent = new Intent(
								CreateAdContentActivity.this,
								CreateCircleResultActivity.class);
						intent.putExtra("message_extra", false);
						startActivity(intent);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Clears the static selection so that the next editor starts empty, drops the province list
	 * held by the application, and removes the receiver registered in initBroadcast.
	 */
	@Override
	protected void onDestroy() {
		MainApplication.instance.mProvinceList = null;
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}

	/***** 预览相关 ******/
	/**
	 * 点击链接预览按钮。
	 */
	private void goToShowLinkActivity() {
		// Previews a type 4 link only when RegexUtil accepts the trimmed body as a URL; otherwise
		// a toast asks for a valid address.
		String url = et_content.getText().toString().trim();
		if (RegexUtil.matcherUrl(url)) {
			Intent toWeb = new Intent(this, CommonWebActivity.class);
			toWeb.putExtra(
					"intent_bundle_key_common_web_view_url", url);
			toWeb.putExtra(
					"intent_bundle_key_common_web_view_title",
					"预览");
			startActivity(toWeb);

		} else {
			Toast.makeText(this, "请输入正确的网址！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 前往预览界面。
	 * 
	 * @param flag
	 *            true 使用红包详情预览，false 使用转发预览
	 */
	private void goToPreviewActivity(boolean flag) {
		// Builds a RedDetail from the unsaved form so that the preview shows what would be sent:
		// the user's avatar and name when user info is present, plus the title, body, times, type,
		// price and count.
		Intent intent;
		if (flag) {
			intent = new Intent(this, GetRedEnvelopeDetailActivity.class);
		} else {

			intent = new Intent(this, PreviewForwardRedActivity.class);
		}
		RedDetail redDetail = new RedDetail();
		if (MainApplication.instance.mUserInfo != null) {
			redDetail.setImgUrl(MainApplication.instance.mUserInfo.getImgUrl());
			redDetail.setName(MainApplication.instance.mUserInfo.getName());
		}
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		redDetail.setTitle(title);
		redDetail.setContent(content);
		redDetail.setStart_time(mDetail.getStart_time());
		redDetail.setEnd_time(mDetail.getEnd_time());
		redDetail.setHb_type(mDetail.getTypeId());
		redDetail.setPrice(mDetail.getPrice());
		redDetail.setTotal_left_count(mDetail.getNum());

		List<News> newsList = new ArrayList<News>();

		String strText0 = "";
		String strText1 = "";
		String strText2 = "";
		String strText3 = "";
		String strText4 = "";
		String strText5 = "";
		String strText6 = "";
		String strText7 = "";
		String strText8 = "";

		// Paths are read from the row views rather than from the selection. A row contributes only
		// when it holds 2 to 4 children, which is 1 to 3 pictures plus the add button, and
		// pictures are taken from indexes 0 to num - 2.
		int num = ll_image_container.getChildCount();
		if (num >= 2 && num <= 4) {
			for (int i = 0; i < num - 1; i++) {
				CustomImage item = (CustomImage) ll_image_container
						.getChildAt(i);
				if (i == 0) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText1 = item.getPath();
					}
				} else if (i == 1) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText2 = item.getPath();
					}
				} else if (i == 2) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText3 = item.getPath();
					}
				}

			}
		}

		num = ll_image_container2.getChildCount();
		if (num >= 2 && num <= 4) {
			for (int i = 0; i < num - 1; i++) {
				CustomImage item = (CustomImage) ll_image_container2
						.getChildAt(i);
				if (i == 0) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText4 = item.getPath();
					}
				} else if (i == 1) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText5 = item.getPath();
					}
				} else if (i == 2) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText6 = item.getPath();
					}
				}

			}
		}

		// Row 3 holds at most two pictures, so only 2 or 3 children are read.
		num = ll_image_container3.getChildCount();
		if (num >= 2 && num <= 3) {
			for (int i = 0; i < num - 1; i++) {
				CustomImage item = (CustomImage) ll_image_container3
						.getChildAt(i);
				if (i == 0) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText7 = item.getPath();
					}
				} else if (i == 1) {
					if (!StringUtil.isStringEmpty(item.getPath())) {
						strText8 = item.getPath();
					}
				}

			}
		}

		// The cover path is taken only when the title row has exactly three children, and then
		// from the first child.
		num = ll_image_title_container.getChildCount();// 一张图
		if (num == 3) {
			CustomImage item = (CustomImage) ll_image_title_container
					.getChildAt(0);
			strText0 = item.getPath();
		}

		// The news list keeps a fixed order, cover first and then rows 1, 2 and 3, and empty slots
		// are skipped. Example: a cover and two row-1 pictures give a list of three items.
		if (!strText0.equals("")) {
			News news0 = new News();
			news0.setBigPictureUrl(strText0);
			newsList.add(news0);
		}

		if (!strText1.equals("")) {
			News news = new News();
			news.setBigPictureUrl(strText1);
			newsList.add(news);
		}
		if (!strText2.equals("")) {
			News news2 = new News();
			news2.setBigPictureUrl(strText2);
			newsList.add(news2);
		}
		if (!strText3.equals("")) {
			News news3 = new News();
			news3.setBigPictureUrl(strText3);
			newsList.add(news3);
		}
		if (!strText4.equals("")) {
			News news4 = new News();
			news4.setBigPictureUrl(strText4);
			newsList.add(news4);
		}
		if (!strText5.equals("")) {
			News news5 = new News();
			news5.setBigPictureUrl(strText5);
			newsList.add(news5);
		}
		if (!strText6.equals("")) {
			News news6 = new News();
			news6.setBigPictureUrl(strText6);
			newsList.add(news6);
		}
		if (!strText7.equals("")) {
			News news7 = new News();
			news7.setBigPictureUrl(strText7);
			newsList.add(news7);
		}
		if (!strText8.equals("")) {
			News news8 = new News();
			news8.setBigPictureUrl(strText8);
			newsList.add(news8);
		}
		redDetail.setNewsList(newsList);
		intent.putExtra("preview_red_detail_info", redDetail);
		startActivity(intent);
	}
}
