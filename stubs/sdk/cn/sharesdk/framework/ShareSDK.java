// A stand-in for the ShareSDK (Mob) framework, not the real SDK: only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
		// nothing to set up in the stand-in
	}

	/** Platform names used by the app: "Wechat", "WechatMoments", "QZone", "SinaWeibo". */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
