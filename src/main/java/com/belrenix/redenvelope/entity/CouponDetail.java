/*
 * Carries one coupon record together with its owner, seller, listing text, images and a list of
 * News items, filled field by field through setters with no validation.
 */
package com.belrenix.redenvelope.entity;

import java.util.List;

/**
 * 商家扫码查到的券
 */
public class CouponDetail {

	/**
	 * Ids and status are all text; status is never parsed or checked here.
	 */
	private String id;
	private String code;
	private String hbId;
	private String userId;
	/**
	 * Each time appears twice, as a raw value (addTime, startTime, endTime, hbAddTime) and as a
	 * Str form. The two are stored separately and nothing here converts one into the other, so a
	 * caller that sets only one leaves the other null.
	 */
	private String addTime;
	private String startTime;
	private String endTime;
	private String status;
	private String userName;
	private String title;
	private String sellerName;
	private String hbAddTime;
	private String addUserId;
	private String coverImgUrl;
	private String imgUrl;
	private String content;
	private String headImg;
	private String startTimeStr;
	private String endTimeStr;
	private String addTimeStr;
	private String hbAddTimeStr;
	/**
	 * Two independent flags, both false until set; setting one does not change the other.
	 */
	private boolean valid;
	private boolean v;
	/**
	 * setNewsList stores the caller's list reference itself, so later changes to that list show
	 * through this object.
	 */
	private List<News> newsList;


	public void setId(String id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setHbId(String hbId) {
		this.hbId = hbId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public void setHbAddTime(String hbAddTime) {
		this.hbAddTime = hbAddTime;
	}

	public void setAddUserId(String addUserId) {
		this.addUserId = addUserId;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public void setCoverImgUrl(String coverImgUrl) {
		this.coverImgUrl = coverImgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}

	public void setAddTimeStr(String addTimeStr) {
		this.addTimeStr = addTimeStr;
	}

	public void setHbAddTimeStr(String hbAddTimeStr) {
		this.hbAddTimeStr = hbAddTimeStr;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setV(boolean v) {
		this.v = v;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}
}
