// A stand-in for the ShareSDK (Mob) framework, not the real SDK: only the members the app calls.
// share() sends nothing anywhere: it logs what would be shared and reports completion to the
// listener from a background thread, as the real SDK reports from its own threads.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.util.Log;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("ShareSDK", "share to " + name + ": " + params.title + " " + params.url);
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		}, "ShareSDK-share").start();
	}

	public static class ShareParams {
		int shareType;
		String title;
		String text;
		String titleUrl;
		Bitmap imageData;
		String imageUrl;
		String imagePath;
		String url;
		String site;
		String siteUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}
