// A stand-in for the Baidu app auto-update SDK, not the real SDK: only the members the app calls.
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {

	void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
