/*
 * Shows the same image tile layout as the deletable tile, but does not handle deletion. The corner
 * icon is only exposed as mRemaind, and no click listener is attached. setImageBitmap shows a
 * bitmap and records its path. setLayoutParams shrinks the photo inside the tile.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrenix.redenvelope.R;

public class ImageNew extends RelativeLayout {

	ImageView mPhoto = null;
	public ImageView mRemaind = null;
	String mPath = null;
	Context context;
	LayoutInflater inflater;
	
	
	public ImageNew(Context context) {
		super(context);
		init(context);
	}
	
	public ImageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.image_custom, this);
		mPhoto = (ImageView)findViewById(R.id.image_custom_photo);
		// Bound to the layout's delete icon with no listener, and public so callers can show, hide
		// or wire it.
		mRemaind = (ImageView)findViewById(R.id.image_custom_delete);
		mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	
	public void setImageBitmap(final Bitmap batBitmap, final String path)
	{	
		mPath = path;
		mPhoto.setImageBitmap(batBitmap);
	}
	
	public String getPath()
	{
		return mPath;
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The photo is shrunk by 15dp in width and 16dp in height, e.g. a 120x120 px tile at
		// density 1.5 gives 97x96 px after truncation.
		mPhoto.getLayoutParams().width = (int) (params.width - 15.0F * dm.density);
		mPhoto.getLayoutParams().height = (int) (params.height - 16.0F * dm.density);
	}
}
