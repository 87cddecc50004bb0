// A stand-in for the Baidu app auto-update SDK, not the real SDK: only the members the app calls.
package com.baidu.autoupdatesdk;

/** Opaque update description, passed back to cpUpdateDownload. The stand-in never makes one. */
public class AppUpdateInfo {
}
