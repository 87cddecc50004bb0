/*
 * Holds one entry of the 与我相关的消息 list as String properties with paired getters and setters. There
 * is no validation, conversion or default, so each property stays null until its setter runs, and
 * a setter simply overwrites the previous value. A caller fills an instance property by property
 * and reads it back the same way. No method depends on another or on any call order.
 */
package com.belrenix.redenvelope.entity;

/**
 * 与我相关的消息
 */
public class AtInfo {

	/**
	 * Every field is a String, including ids, flags, counts and times, so no value is parsed or
	 * range-checked on the way in.
	 */
	private String id;
	private String userId;
	private String commentId;
	/**
	 * isRead, isSystem and isValid are flags kept as text, so they are compared as strings, not
	 * tested as booleans; this class does not fix which strings mean true.
	 */
	private String isRead;
	private String isSystem;
	private String addUser;
	/**
	 * addTime is stored as given, with no date format checked.
	 */
	private String addTime;
	private String isValid;
	private String type;
	private String interactionId;
	/**
	 * rowNum and noReadCount look numeric but are Strings; a caller needing a number must parse
	 * them, and Integer.parseInt throws NumberFormatException on null or non-digit text.
	 */
	private String rowNum;
	private String content;
	private String title;
	private String coverImgThumb;
	private String nickName;
	private String imgUrl;
	private String typeName;
	private String noReadCount;
	private String hbType;
	private String city;
	private String hbId;


	/**
	 * Each getter returns the stored reference itself, or null if the matching setter was never
	 * called or was given null.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(String isSystem) {
		this.isSystem = isSystem;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInteractionId() {
		return interactionId;
	}

	public void setInteractionId(String interactionId) {
		this.interactionId = interactionId;
	}

	public String getRowNum() {
		return rowNum;
	}

	public void setRowNum(String rowNum) {
		this.rowNum = rowNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverImgThumb() {
		return coverImgThumb;
	}

	public void setCoverImgThumb(String coverImgThumb) {
		this.coverImgThumb = coverImgThumb;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(String noReadCount) {
		this.noReadCount = noReadCount;
	}

	public String getHbType() {
		return hbType;
	}

	public void setHbType(String hbType) {
		this.hbType = hbType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHbId() {
		return hbId;
	}

	public void setHbId(String hbId) {
		this.hbId = hbId;
	}
}
