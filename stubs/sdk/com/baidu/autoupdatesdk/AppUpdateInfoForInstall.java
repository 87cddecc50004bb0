// A stand-in for the Baidu app auto-update SDK, not the real SDK: only the members the app calls.
package com.baidu.autoupdatesdk;

/** An already downloaded update. The stand-in never makes one. */
public class AppUpdateInfoForInstall {

	String installPath;
	String appSName;
	String appVersionName;
	String appChangeLog;

	public String getInstallPath() {
		return installPath;
	}

	public String getAppSName() {
		return appSName;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getAppChangeLog() {
		return appChangeLog;
	}
}
