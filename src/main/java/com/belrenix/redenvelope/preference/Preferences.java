/*
 * Stores the app's settings and cached screen data as key-value pairs in one private
 * SharedPreferences file, with one getter and one setter per key. Every setter opens an editor,
 * puts one value and calls apply(), so a later getter sees the new value at once while the disk
 * write happens in the background. Text keys default to "" and flag keys to false, so a caller
 * cannot tell a stored empty value from one never written.
 */
package com.belrenix.redenvelope.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrenix.redenvelope.app.MainApplication;

/**
 * 本地保存的设置. Every key lives in one app-private file; a getter returns its default while the
 * key was never written.
 */
public class Preferences {

	/**
	 * Every instance opens this same file, and the platform returns one shared store per name
	 * within a process, so a value set through one Preferences object is read by any other.
	 */
	private static final String PREFERENCES_NAME = "belrenix_preferences";

	private SharedPreferences mPreferences;

	/** A null context (getActivity() of a fragment not yet attached) falls back to the application. */
	public Preferences(Context context) {
		// The application context of whichever context is chosen is used, so the store does not
		// depend on the screen that built the instance.
		mPreferences = (context != null ? context : MainApplication.getContext()).getApplicationContext().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** 登录凭证, "" = 未登录 */
	public String getToken() {
		// Returns "" both when no token was ever saved and when an empty one was stored;
		// AppTest.login saves its token through setToken.
		return mPreferences.getString("Token", "");
	}

	public void setToken(String token) {
		// apply() returns nothing, so a failed disk write is never reported. Each key literal
		// appears twice, in the getter and in the setter, and the two must match exactly or the
		// stored value is never read back.
		mPreferences.edit().putString("Token", token).apply();
	}

	/** 信鸽推送 token */
	public String getXGToken() {
		return mPreferences.getString("XGToken", "");
	}

	public void setXGToken(String xgToken) {
		mPreferences.edit().putString("XGToken", xgToken).apply();
	}

	/** 上次定位的省 */
	public String getProvinceData() {
		return mPreferences.getString("ProvinceData", "");
	}

	public void setProvinceData(String provinceData) {
		mPreferences.edit().putString("ProvinceData", provinceData).apply();
	}

	/** 上次定位的市 */
	public String getCityData() {
		return mPreferences.getString("CityData", "");
	}

	public void setCityData(String cityData) {
		mPreferences.edit().putString("CityData", cityData).apply();
	}

	/** 经度 */
	public void setLongitude(String longitude) {
		// Coordinates are kept as text, exactly as the caller formatted them.
		mPreferences.edit().putString("Longitude", longitude).apply();
	}

	/** 纬度 */
	public void setLatitude(String latitude) {
		mPreferences.edit().putString("Latitude", latitude).apply();
	}

	/** 启动页图片地址 */
	public String getStartImageURL() {
		return mPreferences.getString("StartImageURL", "");
	}

	public void setStartImageURL(String startImageURL) {
		mPreferences.edit().putString("StartImageURL", startImageURL).apply();
	}

	/** 转发任务列表首页缓存 */
	public String getTaskData() {
		// The cache getters return "" when nothing is cached, so callers should check for empty
		// text before parsing.
		return mPreferences.getString("TaskData", "");
	}

	public void setTaskData(String taskData) {
		mPreferences.edit().putString("TaskData", taskData).apply();
	}

	/** 转发任务广告缓存 */
	public String getTaskAdsData() {
		return mPreferences.getString("TaskAdsData", "");
	}

	public void setTaskAdsData(String taskAdsData) {
		mPreferences.edit().putString("TaskAdsData", taskAdsData).apply();
	}

	/** 红包列表首页缓存 */
	public String getRedDetailListData() {
		return mPreferences.getString("RedDetailListData", "");
	}

	public void setRedDetailListData(String redDetailListData) {
		mPreferences.edit().putString("RedDetailListData", redDetailListData).apply();
	}

	/** 红包列表广告缓存 */
	public String getRedDetailListAdsData() {
		return mPreferences.getString("RedDetailListAdsData", "");
	}

	public void setRedDetailListAdsData(String redDetailListAdsData) {
		mPreferences.edit().putString("RedDetailListAdsData", redDetailListAdsData).apply();
	}

	/** 圈子列表首页缓存 */
	public String getCircleListData() {
		return mPreferences.getString("CircleListData", "");
	}

	public void setCircleListData(String circleListData) {
		mPreferences.edit().putString("CircleListData", circleListData).apply();
	}

	/** 圈子广告缓存 */
	public String getCircleListAdsData() {
		return mPreferences.getString("CircleListAdsData", "");
	}

	public void setCircleListAdsData(String circleListAdsData) {
		mPreferences.edit().putString("CircleListAdsData", circleListAdsData).apply();
	}

	/** 互动平台全国缓存 */
	public String getInteractivePlatformCountryData() {
		return mPreferences.getString("InteractivePlatformCountryData", "");
	}

	public void setInteractivePlatformCountryData(String interactivePlatformCountryData) {
		mPreferences.edit().putString("InteractivePlatformCountryData", interactivePlatformCountryData).apply();
	}

	/** 互动平台本地缓存 */
	public String getInteractivePlatformLocalData() {
		return mPreferences.getString("InteractivePlatformLocalData", "");
	}

	public void setInteractivePlatformLocalData(String interactivePlatformLocalData) {
		mPreferences.edit().putString("InteractivePlatformLocalData", interactivePlatformLocalData).apply();
	}

	/** 追加红包内容 */
	public String getRedSuperadditionContent() {
		return mPreferences.getString("RedSuperadditionContent", "");
	}

	public void setRedSuperadditionContent(String redSuperadditionContent) {
		mPreferences.edit().putString("RedSuperadditionContent", redSuperadditionContent).apply();
	}

	/** 本地广告的展现次数 */
	public void setFirstOpen(String firstOpen) {
		// The count is kept as a String, so a caller reading it as a number must parse it.
		mPreferences.edit().putString("FirstOpen", firstOpen).apply();
	}

	/** 上次检查更新的时间 */
	public void setUpdateTime(long updateTime) {
		// Stored with putLong, and SharedPreferences keeps each value's type, so reading this key
		// with getString would throw ClassCastException.
		mPreferences.edit().putLong("UpdateTime", updateTime).apply();
	}

	/** 红包详情引导 */
	public boolean getGuideRedAd() {
		// Every guide flag defaults to false, so each guide reads as unset on a fresh install or
		// after the app data is cleared.
		return mPreferences.getBoolean("GuideRedAd", false);
	}

	public void setGuideRedAd(boolean guideRedAd) {
		mPreferences.edit().putBoolean("GuideRedAd", guideRedAd).apply();
	}

	/** 转发红包详情引导 */
	public boolean getGuideRepeatRedEnvelopeFlag() {
		return mPreferences.getBoolean("GuideRepeatRedEnvelopeFlag", false);
	}

	public void setGuideRepeatRedEnvelopeFlag(boolean guideRepeatRedEnvelopeFlag) {
		mPreferences.edit().putBoolean("GuideRepeatRedEnvelopeFlag", guideRepeatRedEnvelopeFlag).apply();
	}

	/** 红包列表引导 */
	public boolean getGuideRedListFlag() {
		return mPreferences.getBoolean("GuideRedListFlag", false);
	}

	public void setGuideRedListFlag(boolean guideRedListFlag) {
		mPreferences.edit().putBoolean("GuideRedListFlag", guideRedListFlag).apply();
	}

	/** 转发列表引导 */
	public boolean getGuideRepeatRedListFlag() {
		return mPreferences.getBoolean("GuideRepeatRedListFlag", false);
	}

	public void setGuideRepeatRedListFlag(boolean guideRepeatRedListFlag) {
		mPreferences.edit().putBoolean("GuideRepeatRedListFlag", guideRepeatRedListFlag).apply();
	}

	/** 个人中心引导 */
	public boolean getGuidePersonalFlag() {
		return mPreferences.getBoolean("GuidePersonalFlag", false);
	}

	public void setGuidePersonalFlag(boolean guidePersonalFlag) {
		mPreferences.edit().putBoolean("GuidePersonalFlag", guidePersonalFlag).apply();
	}

	/** 发广告引导 */
	public boolean getGuideRedSendFlag() {
		return mPreferences.getBoolean("GuideRedSendFlag", false);
	}

	public void setGuideRedSendFlag(boolean guideRedSendFlag) {
		mPreferences.edit().putBoolean("GuideRedSendFlag", guideRedSendFlag).apply();
	}
}
