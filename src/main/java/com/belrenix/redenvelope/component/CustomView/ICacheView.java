/*
 * Interface for a view that can hand out and accept a Bitmap.
 */
package com.belrenix.redenvelope.component.CustomView;

import android.graphics.Bitmap;

public interface ICacheView
{
	public Bitmap getBitmap();
	public void setBitmap(Bitmap param);
}
