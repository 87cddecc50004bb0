package com.belrenix.redenvelope.entity;

/**
 * 评论. id, name (nick name), imgUrl (head image) and time (add time) come from BaseEntity.
 */
public class Comment extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private String content;
	/** 楼层, shown as floor + "楼", so it starts as "" */
	private String floor = "";
	private String at_user_name;
	private String thumb_img_url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getAt_user_name() {
		return at_user_name;
	}

	public void setAt_user_name(String at_user_name) {
		this.at_user_name = at_user_name;
	}

	public void setThumb_img_url(String thumb_img_url) {
		this.thumb_img_url = thumb_img_url;
	}
}
