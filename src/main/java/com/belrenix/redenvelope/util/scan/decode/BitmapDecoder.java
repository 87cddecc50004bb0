/*
 * Decodes a barcode or QR code from a Bitmap with ZXing. It tries the hybrid binarizer first and
 * falls back to the global-histogram one. The reader gets its hints once in the constructor and is
 * reset after each attempt, so no state carries between attempts or calls.
 */
package com.belrenix.redenvelope.util.scan.decode;

import java.util.EnumMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

/**
 * 从图片中识别二维码/条形码
 */
public class BitmapDecoder {

	private final MultiFormatReader multiFormatReader;

	public BitmapDecoder(Context context) {
		multiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for a more thorough search, and byte content is read as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader.setHints(hints);
	}

	/**
	 * 识别图片中的码，识别不出时返回 null
	 */
	public Result getRawResult(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1000×1000 bitmap needs 4 MB here.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		// The hybrid binarizer suits most pictures; the global one helps with low-contrast ones.
		try {
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// try the other binarizer
		} finally {
			// The finally runs even after a successful return, so the reader is reset before the
			// result leaves the method.
			multiFormatReader.reset();
		}
		try {
			return multiFormatReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
		} catch (ReaderException e) {
			// ReaderException covers not-found, checksum and format errors; other exceptions reach
			// the caller.
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}
}
