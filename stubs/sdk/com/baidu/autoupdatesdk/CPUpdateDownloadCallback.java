// A stand-in for the Baidu app auto-update SDK, not the real SDK: only the members the app calls.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {

	void onStart();

	void onPercent(int percent, long rcvLen, long fileSize);

	void onDownloadComplete(String localFullName);

	void onFail(Throwable error, String content);

	void onStop();
}
