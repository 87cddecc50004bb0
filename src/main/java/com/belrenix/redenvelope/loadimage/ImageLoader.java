/*
 * Loads pictures for ImageViews from the static memory cache, then from a file cache under the app
 * cache directory, then from the network. DisplayImage records the url each view wants, shows a
 * cached bitmap or the placeholder, and queues getBitmap on a five-thread pool. The result goes
 * into the memory cache and is posted to the main thread, where it is shown only if the view still
 * wants that url.
 */
package com.belrenix.redenvelope.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载. Pictures are fetched on background threads and kept in a memory cache and in a
 * file cache shared by every instance. A view shows the placeholder until its picture arrives;
 * a view reused for another url in the meantime does not get the old picture.
 */
public class ImageLoader {

	/**
	 * The limit is in bytes, one eighth of the heap ceiling; with a 256 MB maximum heap that is 32
	 * MB. sizeOf must return bytes, or the limit would count entries instead.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(5);
	/** the url each view is waiting for */
	private static final Map<ImageView, String> sViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private File mCacheDir;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// Only the directory is kept, not the context.
		mCacheDir = new File(context.getApplicationContext().getCacheDir(), "loadimage");
		mCacheDir.mkdirs();
	}

	/**
	 * 显示图片
	 *
	 * @param defaultResId 加载前和加载失败时显示的图片
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int defaultResId) {
		// Recorded before any return, so a download still running for this view's previous url
		// sees the mismatch and its bitmap is not shown here.
		sViews.put(imageView, url);
		// LruCache rejects null keys, so a null url skips the lookup.
		Bitmap bitmap = url == null ? null : sMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded != null) {
					sMemoryCache.put(url, loaded);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && url.equals(sViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		sMemoryCache.evictAll();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private Bitmap getBitmap(String url) {
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream os = null;
		// The temp name carries the thread id, so two threads fetching the same url never write to
		// the same file, and the rename lets decodeFile see only complete downloads.
		File tmp = new File(mCacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			is = conn.getInputStream();
			os = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			tmp.renameTo(file);
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			// After a successful rename the temp file no longer exists; after a failure this
			// removes the partial download.
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
