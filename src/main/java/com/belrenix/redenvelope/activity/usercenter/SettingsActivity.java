/*
 * Builds a settings screen of six rows and sends each tap to another screen, an update check, a
 * cache wipe or a logout. Cache clearing and logout go through runLoadThread with a message id.
 * loadData does the work for that id, and refresh shows the result under the same id. The update
 * check instead runs CheckUpdateAsyncTask, whose result arrives in doOperationAfterCheck. The
 * update, exit and clear-cache dialogs are built in initData with their own listeners, and the
 * no-update dialog is built fresh on each check. initData relies on the rows that initView has
 * already bound.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.component.CustomView.IconTextArrowLayout;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.upgrade.CheckUpdateAsyncTask;
import com.belrenix.redenvelope.upgrade.CheckUpdateAsyncTask.ICheckUpdateAsyncTask;
import com.belrenix.redenvelope.upgrade.UpdateApkInfo;
import com.belrenix.redenvelope.util.ConnectionUtil;
import com.belrenix.redenvelope.util.SDCardUtil;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class SettingsActivity extends BaseActivity implements OnClickListener,ICheckUpdateAsyncTask{

	private UpdateApkInfo apkInfo = null;// 新版本信息
	/**
	 * Indices 0 to 5 feed the six rows in initData in this order, so reordering the array relabels
	 * the rows.
	 */
	private String[] moreContentList = {"关于我们","检查更新","清除缓存","修改密码","隐私","退出账号"};// 菜单项文字
	/**
	 * Shown only when a check reports an upgrade; its OK button passes apkInfo on by broadcast.
	 */
	private TextButtonDialog dlgUpdate = null;
	private IconTextArrowLayout italAboutUs=null; // 关于我们
	private IconTextArrowLayout italCheckUpdate=null; // 检查更新
	private IconTextArrowLayout italClearCache=null; // 清除缓存
	private IconTextArrowLayout italModifyPwd=null; // 修改密码
	private IconTextArrowLayout italSecret=null;     //隐私
	private IconTextArrowLayout italExit=null;       //退出账号
	
	private TextButtonDialog dlgExit = null; // 退出弹出框
	private TextButtonDialog dlgClearCache = null;
	private TextButtonDialog dlgNoUpdate = null;

	// 图片
	private ImageLoader myImageLoader = null;
	/**
	 * A second image loader from the Universal Image Loader library, kept so that clearing the
	 * cache can empty both loaders.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = null;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_settings);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rl_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.nav_txt_title);
		title.setText("设置");
		italAboutUs=(IconTextArrowLayout) findViewById(R.id.ital_about_us);
		italCheckUpdate=(IconTextArrowLayout) findViewById(R.id.ital_check_update);
		italClearCache=(IconTextArrowLayout) findViewById(R.id.ital_clear_cache);
		italModifyPwd=(IconTextArrowLayout) findViewById(R.id.ital_modify_pwd);
		italSecret=(IconTextArrowLayout) findViewById(R.id.ital_secret);
		italExit=(IconTextArrowLayout) findViewById(R.id.ital_exit);
			
		myImageLoader = new ImageLoader(this);

		// getInstance returns a shared singleton, and this init call runs on it each time the view
		// is built.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
                                         
	}

	@Override
	protected void initData() {
		// Each dialog's listener switches on the dialog's button ids, so a listener tells OK from
		// cancel and not which dialog it belongs to.
		dlgUpdate = new TextButtonDialog(this,R.style.progress_dialog, mUpdateListener);
		dlgExit = new TextButtonDialog(this,R.style.progress_dialog, mExitListener);
		dlgClearCache = new TextButtonDialog(this,R.style.progress_dialog,mClearCacheListener);
		
		// Each row takes its label from moreContentList by index, and the other arguments are the
		// same for all six rows.
		italAboutUs.setContent(0, moreContentList[0], null,true,false);
		italAboutUs.setOnClickListener(this);
		
		italCheckUpdate.setContent(0, moreContentList[1], null,true,false);
		italCheckUpdate.setOnClickListener(this);
		
		italClearCache.setContent(0, moreContentList[2], null,true,false);
		italClearCache.setOnClickListener(this);
		
		italModifyPwd.setContent(0, moreContentList[3], null,true,false);
		italModifyPwd.setOnClickListener(this);
		
		italSecret.setContent(0, moreContentList[4], null,true,false);
		italSecret.setOnClickListener(this);
		
		italExit.setContent(0, moreContentList[5], null,true,false);
		italExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The back arrow and the layout around it share one action, so a tap on either goes back.
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.ital_about_us:									// 关于我们
		{
			Intent intent = new Intent(this,AboutUsActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.ital_check_update:								// 检查更新
			checkUpdate();
			break;
		case R.id.ital_clear_cache:									// 清除缓存
		{
			// The loading indicator starts here, and the clear-cache case in refresh stops it with
			// onlyEndLoadAnimation.
			mDialog.startLoad();
			runLoadThread(Constants.MESSAGE_ID_CLEAR_CACHE,null);
		}
		break;
		case R.id.ital_modify_pwd:									// 修改密码
		{
			Intent intent = new Intent(v.getContext(),ModifyPwdActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.ital_secret:									    // 隐私
		{
			Intent intent = new Intent(v.getContext(),SecretActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.ital_exit:									    // 退出账号
			// This only asks for confirmation; the logout itself starts in mExitListener.
			dlgExit.setDialogContent("确定退出当前账户");
			dlgExit.show();
			dlgExit.diyExitDialog();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Offline, the indicator is closed here with the network message. Online,
		// doOperationAfterCheck closes it.
		mDialog.startLoad();
		if (!ConnectionUtil.isConnection(this)) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.endLoad(Constants.NETWORK_IS_NOT_ENOUGH, null);
			}
		} else {
			// The update time is recorded only when a network connection exists, just before the
			// task starts.
			new Preferences(this).setUpdateTime(System.currentTimeMillis());
			CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(this, this);
			checkAsyncTask.execute(new Integer[] { 10 });
		}
	}

	@Override
	public void doOperationAfterCheck(UpdateApkInfo apkInfotemp) {
		// Stored so that mUpdateListener can put it in the broadcast once the user confirms.
		apkInfo = apkInfotemp;
		mDialog.onlyEndLoadAnimation();
		// A null result and a result without an upgrade both lead to the "already latest" dialog.
		if (apkInfo != null && apkInfo.isUpgrade()) {
			dlgUpdate.setDialogContent(apkInfo.getDescription(),15f);
			dlgUpdate.show();
			dlgUpdate.diyUpdateDialog();
		} else {
			// 弹出没有更新的提示
			dlgNoUpdate = new TextButtonDialog(this,R.style.progress_dialog,new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {
					case R.id.btn_confirm_ok:
						dlgNoUpdate.dismiss();
						break;
					default:
						break;
					}
				}
				
			});
			dlgNoUpdate.setDialogContent("您已经是最新版本");
			dlgNoUpdate.show();
			dlgNoUpdate.isSingleButton(true, "确定");
		}
	}
	
	private OnClickListener mUpdateListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_confirm_ok:
				// 更新前检测SD卡
				dlgUpdate.dismiss();
				// Without an SD card no download is started, and the user only sees a toast.
				if (!SDCardUtil.hasSDcard()) {
					Toast.makeText(SettingsActivity.this, "内存卡被拔出：升级功能将暂时不可用！",Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// The download is handed off by broadcast, with the apkInfo stored under the
					// key "apkinfo".
					intent.setAction("com.example.intent.action.ACTION_PROCRESS");
					intent.putExtra("apkinfo", apkInfo);
					sendBroadcast(intent);
				}
				break;
			case R.id.btn_confirm_cancel:
				// 取消
				dlgUpdate.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected Object loadData(int messageId, Object params) {
		// Returned unchanged for unknown message ids.
		Msg obecjt = new Msg();
		switch (messageId) {
		case Constants.MESSAGE_ID_LOGIN_OUT:
		{
			// The token that mExitListener read from Preferences.
			String token = (String)params;
			obecjt=UserManager.logout(token);
		}
		break;
		case Constants.MESSAGE_ID_CLEAR_CACHE:
			// Any exception in the steps below reports failure. In that case refresh shows a
			// failure dialog to the user.
			try {
				if(myImageLoader!=null){
					myImageLoader.clearCache();
				}
				if(imageLoader!=null){
					imageLoader.clearMemoryCache();
					imageLoader.clearDiscCache();
				}
				// The image folder under external storage is emptied, but the folder itself is
				// kept, as deleteBelrenixFile explains.
				String path = Environment.getExternalStorageDirectory()+Constants.BELRENIX_IMAGE_FILE_PATH;
				File file = new File(path);
				if(file.exists())
					deleteBelrenixFile(file);
				obecjt.setSuccess(true);
			} catch (Exception e) {
				obecjt.setSuccess(false);
			}
			break;
		default:
			break;
		}
		
		
		return obecjt;
	}
	
	@Override
	public void refresh(int messageId, Object params) {
		Msg msg = (Msg)params;
		switch (messageId) {
		case Constants.MESSAGE_ID_LOGIN_OUT:
			// The indicator closes with the server's message whether or not the logout succeeded.
			mDialog.endLoad(msg.getMsg(), null);
			if(msg!=null&&msg.isSuccess()){
				// On success a logout broadcast goes out and the stored token is cleared.
				Intent intent = new Intent("intent_filter_string_after_logout");
				sendBroadcast(intent);
				new Preferences(this).setToken("");
			}
			break;

		case Constants.MESSAGE_ID_CLEAR_CACHE:
			// Both outcomes reuse dlgClearCache and change only its text. Its single button is
			// handled by mClearCacheListener.
			mDialog.onlyEndLoadAnimation();
			if(msg.isSuccess()){
				dlgClearCache.setDialogContent("缓存清除成功！");
				dlgClearCache.show();
				dlgClearCache.isSingleButton(true, "确定");
			} else {
				dlgClearCache.setDialogContent("缓存清除失败！");
				dlgClearCache.show();
				dlgClearCache.isSingleButton(true, "确定");
			}
			break;
		default:
			break;
		}

	}
	
	private OnClickListener mExitListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_confirm_ok:
				dlgExit.dismiss();
				Preferences pre = new Preferences(SettingsActivity.this);
				mDialog.startLoad();
				// The logout runs in loadData under MESSAGE_ID_LOGIN_OUT, with the stored token as
				// its params.
				runLoadThread(Constants.MESSAGE_ID_LOGIN_OUT,pre.getToken());
				break;

			case R.id.btn_confirm_cancel:
				dlgExit.dismiss();
				break;
			default:
				break;
			}
		}
		
	};
	
	private OnClickListener mClearCacheListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_confirm_ok:
				dlgClearCache.dismiss();
				break;

			default:
				break;
			}
		}
		
	};


	/**
	 * Works recursively and depth-first: each child directory is emptied before its own delete
	 * call. The top directory passed in is never deleted, and the results of the delete calls are
	 * ignored.
	 */
	public void deleteBelrenixFile(File oldPath) {
		if (oldPath.isDirectory()) {
		   File[] files = oldPath.listFiles();
		   for(File file : files)
		   {
		      deleteBelrenixFile(file);
		      file.delete();		 
		   }
		} else if (oldPath.isFile()) {	  
		    oldPath.delete();
		}
	}
	

}
