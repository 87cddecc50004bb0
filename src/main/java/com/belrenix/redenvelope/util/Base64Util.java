/*
 * Converts a Bitmap to Base64 text and back. Encoding compresses the bitmap to JPEG at quality 100
 * and then applies Android's Base64 DEFAULT flags; decoding reverses both steps.
 */
package com.belrenix.redenvelope.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {
	/** 
	 * 将Bitmap转换成Base64字符串 
	 * @param bitmap 
	 * @return Base64字符串,bitmap为null时返回null
	 */  
	public static String bitmapToBase64(Bitmap bitmap) {  
	    String result = null;  
	    ByteArrayOutputStream baos = null;  
	    try {  
	            if (bitmap != null) {  
	                baos = new ByteArrayOutputStream();  
	                // JPEG has no alpha channel, so any transparency is lost; quality 100 keeps
	                // compression loss as small as JPEG allows.
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	    
	                baos.flush();  
	                baos.close();  
	    
	                // Reading after close works because closing a ByteArrayOutputStream leaves its
	                // buffer intact.
	                byte[] bitmapBytes = baos.toByteArray();  
	                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        } finally {  
	            try {  
	                if (baos != null) {  
	                    baos.flush();  
	                    baos.close();  
	                }  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	        return result;  
	    }

	/** 
	 * 将Base64字符串转换成Bitmap 
	 * @param base64Data  
	 * @return Bitmap 
	 */  
	public static Bitmap base64ToBitmap(String base64Data) {  
		// Malformed Base64 makes decode throw IllegalArgumentException; bytes that are not a
		// decodable image make decodeByteArray return null.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);  
		            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
	} 
}
