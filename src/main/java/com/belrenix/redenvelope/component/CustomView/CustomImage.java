/*
 * Shows a thumbnail tile for a picked image, with a delete button. The image comes either from a
 * bitmap or through a universal-image-loader call, and its path or URL is kept in mPath. Tapping
 * delete removes the tile from its parent and drops the first matching entry from the shared
 * Bimp.tempSelectBitmap list. It then reports the group flag to the listener. setLayoutParams
 * shrinks the inner photo to sit inside the tile.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.entity.ImageItem;
import com.belrenix.redenvelope.util.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CustomImage extends RelativeLayout implements View.OnClickListener{

	private ImageView mPhoto = null;
	public ImageView mDelete = null;
	private String mPath = null;
	/**
	 * Passed back unchanged through onDeleteView so the listener knows which set of tiles changed.
	 */
	private boolean mFlag = false;
	
	public interface ICustomImageListener
	{
		public void onDeleteView(boolean isGroup);
	}
	
	private ICustomImageListener mListener = null;
	private Context context;
	private LayoutInflater inflater;
	
	public CustomImage(Context context, ICustomImageListener listener, boolean isGroup) {
		super(context);
		this.context = context;
		mListener = listener;
		mFlag = isGroup;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.image_custom, this);
		mPhoto = (ImageView)findViewById(R.id.image_custom_photo);
		mDelete = (ImageView)findViewById(R.id.image_custom_delete);
		mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mDelete.setOnClickListener(this);
	}
	
	public ImageView getPhoto()
	{
		return mPhoto;
	}
	
	public void setImageBitmap(final Bitmap batBitmap, final String path)
	{	
		// The path is stored so the delete handler can find the matching entry in the shared
		// selection list.
		mPath = path;
		mPhoto.setImageBitmap(batBitmap);
	}

	public void displayImage(ImageLoader imageLoader,
			DisplayImageOptions options, String imageUrl) {
		this.mPath = imageUrl;
		imageLoader.displayImage(imageUrl, mPhoto, options, null);
	}
	
	public String getPath()
	{
		return mPath;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_custom_delete:
			if(getParent() != null && getParent() instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)getParent();
				group.removeView(this);
			}
			
			ArrayList<ImageItem> tempSelectBitmap = Bimp.tempSelectBitmap;
			if(tempSelectBitmap.size() > 0)
			{				
				// Drops the first seven characters of mPath, so an entry stored either with or
				// without that prefix matches below.
				String str = mPath.substring(7, mPath.length());
				for(ImageItem item : tempSelectBitmap)
				{
					String str2 = item.imagePath;
					if(str2.equals(str) || str2.equals(mPath))
					{
						tempSelectBitmap.remove(item);
						// Stopping right after the removal ends the for-each loop before it
						// touches the changed list again.
						break;
					}
				}				
			}
			if(mListener != null)
			{
				// The listener is called whether or not a matching entry was found.
				mListener.onDeleteView(mFlag);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The photo is 15dp narrower and 16dp shorter than the tile, e.g. a 100x100 px tile at
		// density 2.0 gives a 70x68 px photo.
		mPhoto.getLayoutParams().width = (int) (params.width - 15 * dm.density);
		mPhoto.getLayoutParams().height = (int) (params.height - 16 * dm.density);
	}
}
