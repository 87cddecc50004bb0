/*
 * Generic list-item record made of text fields plus a double, an int index, an int type and a
 * selection flag, each set and read directly. Comment extends it to reuse id, name, imgUrl and
 * time.
 */
package com.belrenix.redenvelope.entity;

import java.io.Serializable;

/**
 * 通用数据项. The fields are plain slots: callers store amounts, distances, hosts and the like
 * in them as they are, nothing is checked or converted here.
 */
public class BaseEntity implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable after compatible edits; changing it
	 * makes older ones fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imgUrl;
	private String time;
	private String price;
	private String remark;
	private double value;
	private int index;
	/**
	 * Starts unselected; value, index and types start at 0 because Java zero-initializes numeric
	 * fields.
	 */
	private boolean check = false;
	/** 列表项类型 */
	private int types;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}
}
