/*
 * Lets the user tick gallery pictures across folders, keeping one set of chosen paths for the
 * whole screen. initData seeds that set from Bimp.tempSelectBitmap and starts load type 1000.
 * loadData reads MediaStore into buckets, and refresh expects that bucket list as obj and shows
 * the first bucket. Grid taps toggle paths in the set, and the adapter draws each cell's tick from
 * it. finishSelect turns the set back into ImageItems in selection order.
 */
package com.belrenix.redenvelope.activity.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.entity.ImageBucket;
import com.belrenix.redenvelope.entity.ImageItem;
import com.belrenix.redenvelope.util.Bimp;
import com.belrenix.redenvelope.util.PublicWay;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 相册：多选图片
 * <p>
 * Shows the phone's pictures (all, or one folder) and lets the user pick up to PublicWay.num of
 * them, counting those already in Bimp.tempSelectBitmap. "完成" writes the choice back to
 * Bimp.tempSelectBitmap and sends "intent_filter_string_get_cut_image", on which
 * CreateAdContentActivity rebuilds its picture rows.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private GridView mGridView;
	private Button mOkButton;
	private TextView mNavTitle;
	private AlbumGridAdapter mAdapter;
	private DisplayImageOptions mOptions;

	/**
	 * 第一项为"所有图片"，其余每个文件夹一项
	 */
	private List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
	/**
	 * The bucket the grid shows; onItemClick indexes its imageList, so it must be the list the
	 * adapter was built from.
	 */
	private ImageBucket mCurrentBucket = null;
	/**
	 * 已选图片的路径（不带 file://），按选择顺序
	 */
	private LinkedHashSet<String> mSelectedPaths = new LinkedHashSet<String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_album);
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlBack.setOnClickListener(this);
		mNavTitle = (TextView) findViewById(R.id.nav_txt_title);
		mNavTitle.setText("相册");
		TextView navFinish = (TextView) findViewById(R.id.nav_img_finish);
		navFinish.setText("文件夹");
		navFinish.setOnClickListener(this);
		findViewById(R.id.rl_nav_img_finish).setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.myGrid);
		mGridView.setOnItemClickListener(this);
		mOkButton = (Button) findViewById(R.id.ok_button);
		mOkButton.setOnClickListener(this);

		// RGB_565 uses half the memory of ARGB_8888 per cell, and EXIF is read so camera shots
		// show upright in the grid.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_capture)
				.showImageOnFail(R.drawable.img_default_error)
				.cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Seeding happens before the load, so the limit already counts earlier picks when the first
	 * cell is tapped.
	 */
	@Override
	protected void initData() {
		// Pictures chosen earlier (also camera shots) stay chosen and count toward the limit.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			mSelectedPaths.add(stripFileScheme(item.getImagePath()));
		}
		updateOkButton();
		mDialog.startLoad();
		runLoadThread(1000, null);
	}

	private static String stripFileScheme(String path) {
		return path.startsWith("file://") ? path.substring(7) : path;
	}

	@Override
	protected Object loadData(int loadType, Object obj) {
		switch (loadType) {
		case 1000:
			ImageBucket all = new ImageBucket();
			all.bucketName = "所有图片";
			all.imageList = new ArrayList<ImageItem>();
			// A LinkedHashMap keeps folders in first-seen order; with the DATE_ADDED DESC sort,
			// the folder holding the newest picture comes first.
			LinkedHashMap<String, ImageBucket> folders = new LinkedHashMap<String, ImageBucket>();

			String[] projection = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows without a file path are skipped, so every ImageItem has a path for the
					// grid and for selection.
					if (path == null) {
						continue;
					}
					String name = cursor.getString(1);
					// The same ImageItem object goes into the "all" list and the folder list.
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					all.imageList.add(item);

					ImageBucket folder = folders.get(name);
					if (folder == null) {
						folder = new ImageBucket();
						folder.bucketName = name;
						folder.imageList = new ArrayList<ImageItem>();
						folders.put(name, folder);
					}
					folder.imageList.add(item);
					folder.count++;
				}
				cursor.close();
			}
			// "all" is counted once after the loop, while folders count up as items arrive; an
			// empty or null cursor gives 0.
			all.count = all.imageList.size();

			List<ImageBucket> buckets = new ArrayList<ImageBucket>();
			buckets.add(all);
			buckets.addAll(folders.values());
			return buckets;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refresh(int loadType, Object obj) {
		switch (loadType) {
		case 1000:
			mDialog.onlyEndLoadAnimation();
			mBuckets = (List<ImageBucket>) obj;
			// Index 0 is always the "all" bucket, so its count of 0 means the whole gallery is
			// empty; the empty grid is still shown.
			if (mBuckets.get(0).count == 0) {
				Toast.makeText(this, "相册中没有图片", Toast.LENGTH_SHORT).show();
			}
			showBucket(mBuckets.get(0));
			break;
		}
	}

	/**
	 * Each switch builds a new adapter. The ticks stay the same across folders because they come
	 * from mSelectedPaths, not from the bucket.
	 */
	private void showBucket(ImageBucket bucket) {
		mCurrentBucket = bucket;
		mNavTitle.setText(bucket.bucketName);
		mAdapter = new AlbumGridAdapter(this, bucket.imageList);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * 选择文件夹
	 */
	private void showBucketDialog() {
		// Each entry reads like "Camera（12）", and its index matches mBuckets, so which maps
		// straight back to a bucket.
		String[] names = new String[mBuckets.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mBuckets.get(i).bucketName + "（" + mBuckets.get(i).count + "）";
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showBucket(mBuckets.get(which));
			}
		}).show();
	}

	private void updateOkButton() {
		// For example, 3 picks with a limit of 9 read "完成(3/9)".
		mOkButton.setText("完成(" + mSelectedPaths.size() + "/" + PublicWay.num + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mCurrentBucket.imageList.get(position).getImagePath();
		// A tap on a picked path always unpicks it, even when earlier picks already exceed the
		// limit. A new pick is refused once size reaches PublicWay.num; with 9 of 9, only removals
		// work.
		if (mSelectedPaths.contains(path)) {
			mSelectedPaths.remove(path);
		} else if (mSelectedPaths.size() >= PublicWay.num) {
			Toast.makeText(this, "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelectedPaths.add(path);
		}
		// Redraws the cells so the tick follows the set.
		mAdapter.notifyDataSetChanged();
		updateOkButton();
	}

	/**
	 * 完成：把选择写回 Bimp.tempSelectBitmap
	 */
	private void finishSelect() {
		// For each path, an existing Bimp item is reused and a new item is made otherwise; earlier
		// picks the user unticked are dropped.
		ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
		for (String path : mSelectedPaths) {
			// An item chosen before keeps its object (and any bitmap it holds).
			ImageItem item = null;
			for (ImageItem old : Bimp.tempSelectBitmap) {
				if (stripFileScheme(old.getImagePath()).equals(path)) {
					item = old;
					break;
				}
			}
			if (item == null) {
				item = new ImageItem();
				item.setImagePath(path);
			}
			selected.add(item);
		}
		// The list is cleared only after selected is built, because the loop above still reads the
		// old items.
		Bimp.tempSelectBitmap.clear();
		Bimp.tempSelectBitmap.addAll(selected);

		sendBroadcast(new Intent("intent_filter_string_get_cut_image"));
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nav_img_back:
		case R.id.nav_img_back:
			back();
			break;
		case R.id.rl_nav_img_finish:
		case R.id.nav_img_finish:
			// Before loading ends mBuckets is empty, so the folder dialog is not offered.
			if (mBuckets.size() > 0) {
				showBucketDialog();
			}
			break;
		case R.id.ok_button:
			finishSelect();
			break;
		default:
			break;
		}
	}

	private class AlbumGridAdapter extends BaseAdapter {
		private Context context;
		private List<ImageItem> list;

		public AlbumGridAdapter(Context context, List<ImageItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled cells reuse their Holder from the tag.
			if (convertView == null) {
				// Inflated against the grid so the cell keeps its fixed height.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_plugin_camera_select_imageview, parent, false);
				holder = new Holder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.image_view);
				holder.cbChoose = (CheckBox) convertView.findViewById(R.id.toggle_button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String path = list.get(position).getImagePath();
			ImageLoader.getInstance().displayImage("file://" + path, holder.ivImage, mOptions);
			// The tick is set on every bind, because a recycled cell still carries the previous
			// cell's state.
			holder.cbChoose.setChecked(mSelectedPaths.contains(path));
			return convertView;
		}

		class Holder {
			private ImageView ivImage;
			private CheckBox cbChoose;
		}
	}
}
