/*
 * Shows one red-envelope picture in an ImageView and lets the user act on it. A tap on ll_get
 * shows or hides the top and bottom bars and tells the host activity whether its ViewPager may
 * scroll. Exit and enter taps send what codes 0 and 2 to the handler passed in by the host.
 * Download URL-encodes the file name and fetches the file on a new thread into external storage,
 * reporting back through mRedPicHandler. Scan decodes a QR code from the picture on screen and
 * opens it as a web page or as text.
 */
package com.belrenix.redenvelope.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.red.GetRedEnvelopeDetailActivity;
import com.belrenix.redenvelope.activity.scan.ScanResultActivity;
import com.belrenix.redenvelope.base.BaseFram;
import com.belrenix.redenvelope.download.FileDownloader;
import com.belrenix.redenvelope.util.scan.ScanUtil;
import com.belrenix.redenvelope.util.scan.decode.BitmapDecoder;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RedPicFragment extends BaseFram implements View.OnClickListener{

	/**
	 * Image URL to display; it is also the download source after its file name is encoded.
	 */
	private String mPath;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Host-supplied handler that receives the exit and enter messages; distinct from
	 * mRedPicHandler, which serves downloads.
	 */
	private Handler mmHandler;
	
	private ImageView mPicView;
	private TextView mExit;
	private TextView mEnter;
	private TextView mDownloadPic;
	private TextView mScanf;
	private DownloadTask task;
	private RelativeLayout mLayoutExit;
	private LinearLayout mLayoutOther;
	private LinearLayout mGet;
	private LinearLayout mLLExit;
	private LinearLayout mLLEnter;
	/**
	 * True while the last ll_get tap left the top and bottom bars visible; each tap flips it.
	 */
	private boolean mFlag = false;
	public RedPicFragment() {
		
	}

	/**
	 * The image loader, its options and the handler must be given here, because initView and
	 * onClick use them without a null check.
	 */
	public RedPicFragment(String path,ImageLoader imageLoader,DisplayImageOptions options,Handler handler) {
		this.mPath = path;
		this.mImageLoader = imageLoader;
		this.mOptions = options;
		this.mmHandler = handler;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_red_pic, container, false);
		mPicView = (ImageView) view.findViewById(R.id.iv_pic);
		mExit = (TextView) view.findViewById(R.id.tv_exit);
		mEnter = (TextView) view.findViewById(R.id.tv_enter);
		mDownloadPic = (TextView) view.findViewById(R.id.tv_download_pic);
		mScanf = (TextView) view.findViewById(R.id.tv_scanf);
		mLayoutExit = (RelativeLayout) view.findViewById(R.id.ll_top);
		mLayoutOther = (LinearLayout) view.findViewById(R.id.ll_other);
		mGet = (LinearLayout) view.findViewById(R.id.ll_get);
		mLLExit = (LinearLayout) view.findViewById(R.id.ll_exit);
		mLLEnter = (LinearLayout) view.findViewById(R.id.ll_enter);
		mGet.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mEnter.setOnClickListener(this);
		mDownloadPic.setOnClickListener(this);
		mScanf.setOnClickListener(this);
		mLLExit.setOnClickListener(this);
		mLLEnter.setOnClickListener(this);
		// Loads the picture asynchronously through the supplied loader, so the view may be empty
		// until loading finishes.
		mImageLoader.displayImage(mPath,mPicView,mOptions);
		return view;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_get:
			if (!mFlag) {
				mLayoutExit.setVisibility(View.VISIBLE);
				mLayoutOther.setVisibility(View.VISIBLE);
				mFlag = true;
			} 
			else {
				mLayoutExit.setVisibility(View.INVISIBLE);
				mLayoutOther.setVisibility(View.INVISIBLE);
				mFlag = false;
			}
			((GetRedEnvelopeDetailActivity)getActivity()).setViewPagerNoScroll(mFlag);
			break;
		case R.id.ll_exit:
		case R.id.tv_exit:
			mmHandler.sendEmptyMessage(0);
			break;
		case R.id.ll_enter:
		case R.id.tv_enter:
			mmHandler.sendEmptyMessage(2);
			break;
		case R.id.tv_download_pic:
			// Only the last path segment is encoded, so "/a/红包.jpg" becomes
			// "/a/%E7%BA%A2%E5%8C%85.jpg". A space becomes "%20". With no '/',
			// lastIndexOf gives -1, so the whole path is encoded and the prefix is empty.
			String path = mPath;
			String filename = path.substring(path.lastIndexOf('/') + 1);// 获取文件名
			try {
				// 如果文件名中有汉字的话，需要将其转成utf-8才能识别
				filename = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, filename keeps its unencoded value and the download still
				// goes ahead with it.
				e.printStackTrace();
			}
			// 拼接最终正确的下载地址
			path = path.substring(0, path.lastIndexOf("/") + 1) + filename;
			// The file is saved to the root of external storage, and only when that storage is
			// mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				File savDir = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
				download(path, savDir);
			} else {
				Toast.makeText(getActivity(), "没有SD卡", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_scanf:
			// The bitmap comes from the view's drawing cache, so the decoder sees the picture as
			// currently drawn on screen, not the original file.
			mPicView.setDrawingCacheEnabled(true);
			Bitmap bitmap = mPicView.getDrawingCache();
			BitmapDecoder decoder = new BitmapDecoder(getActivity());
			Result result = decoder.getRawResult(bitmap);
			// 处理扫描结果
			if (null != result) {
				mPicView.setDrawingCacheEnabled(false);
				// ResultParser turns the raw zxing result into a typed parsed result; its text
				// form is what handleResult checks.
				handleResult(ResultParser.parseResult(result).toString());
			} 
			else {
				Toast.makeText(getActivity(), "无法识别", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Text that ScanUtil accepts as a URL is opened with ACTION_VIEW in whatever app handles it;
	 * any other text goes to ScanResultActivity under the key "message_extra".
	 */
	private void handleResult(String result) {
		if (ScanUtil.urlValidate(result)) {
			Uri uri = Uri.parse(result);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);// 直接打开网页
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), ScanResultActivity.class);
			intent.putExtra("message_extra", result);
			startActivity(intent);
		}
	}
	/**
	 * Each call builds a new task on its own thread; task keeps only the latest one, and an
	 * earlier download is not stopped.
	 */
	private void download(String path, File savDir) {
		task = new DownloadTask(path, savDir);
		new Thread(task).start();
	}
	

	/**
	 * Runs on a worker thread, so any UI feedback must go back through mRedPicHandler.
	 */
	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}
		@Override
		public void run() {
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(getActivity(), path, saveDir, 1,mRedPicHandler);
				// 开始下载
				loader.download();
			} catch (Exception e) {
				e.printStackTrace();
				// Toast has to be shown on the handler's looper thread, and the activity may
				// already be gone by the time the download fails.
				mRedPicHandler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Created with the thread that constructs the fragment; the downloader is given this handler,
	 * and what 0 is treated as download finished.
	 */
	private Handler mRedPicHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "下载完成!", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	};
}
