package com.belrenix.redenvelope.util;

import java.util.ArrayList;

import com.belrenix.redenvelope.entity.ImageItem;

/**
 * 已选图片
 */
public class Bimp {

	/** 当前选中的图片，各页面共用 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
