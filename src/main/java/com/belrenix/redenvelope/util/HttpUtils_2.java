/*
 * Sends form-encoded POST requests and downloads images. Each call blocks on HttpURLConnection and
 * reports failure by returning null or by leaving files untouched. The two-argument connect uses
 * UTF-8 as the charset. storeBitmapToFile writes to a temporary file first and renames it onto the
 * target only after a successful PNG write.
 */
package com.belrenix.redenvelope.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 网络请求工具类。Every call blocks, so it must run off the UI thread.
 */
public class HttpUtils_2 {

	/**
	 * In milliseconds, like READ_TIMEOUT, and used by both request methods.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	/** Requests can carry several Base64 pictures, so reading waits longer. */
	private static final int READ_TIMEOUT = 30000;

	/**
	 * POST 表单请求（UTF-8），返回响应正文，失败时返回 null
	 */
	public static String connect(String url, Map<String, String> params) {
		return connect(url, params, "UTF-8");
	}

	/**
	 * POST 表单请求，参数按 charset 编码，响应正文按 charset 解码。Returns null on any failure or
	 * a status other than 200. A null value is sent as an empty field.
	 */
	public static String connect(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// The separator goes only between pairs, so {a=1, b="x y"} becomes a=1&b=x+y;
					// the map's iteration order sets the order of the pairs.
					if (body.length() > 0) {
						body.append('&');
					}
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
							.append(URLEncoder.encode(value, charset));
				}
			}
			// The body is built before connecting, so an unknown charset fails before any network
			// traffic and returns null.
			byte[] data = body.toString().getBytes(charset);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			// Fixed-length mode sends a Content-Length header and streams the body instead of
			// buffering it in the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// A non-200 status returns null even though the request body has already been sent.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 下载图片并以 PNG 保存到应用私有目录（getFilesDir()/fileName）。A failed download leaves the
	 * file that was there before.
	 */
	public static void storeBitmapToFile(Context context, String url, String fileName) {
		HttpURLConnection conn = null;
		// The temporary file sits in the same directory as the target, so the target is touched
		// only by the final rename.
		File tmp = new File(context.getFilesDir(), fileName + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return;
			}
			FileOutputStream out = new FileOutputStream(tmp);
			// PNG is lossless, so the quality value of 100 is ignored.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
			if (ok) {
				tmp.renameTo(new File(context.getFilesDir(), fileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// After a successful rename the temporary file no longer exists, so this delete
			// removes only a partial or unrenamed file.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
