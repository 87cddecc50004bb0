/*
 * Holds the result of one update check. A fresh instance reports no upgrade, a forceUpdate of "0"
 * and empty text until CheckUpdateAsyncTask fills it.
 */
package com.belrenix.redenvelope.upgrade;

import java.io.Serializable;

/**
 * 新版本信息, read from the upgrade file by CheckUpdateAsyncTask.
 */
public class UpdateApkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 服务器版本比当前安装的版本新 */
	private boolean upgrade = false;
	/** "1" = 强制更新 */
	private String forceUpdate = "0";
	/** 更新说明 */
	private String description = "";
	/** 安装包地址 */
	private String apkurl = "";

	public boolean isUpgrade() {
		return upgrade;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Stored as given, with no check that the value is "0" or "1", so callers compare the text.
	 */
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
