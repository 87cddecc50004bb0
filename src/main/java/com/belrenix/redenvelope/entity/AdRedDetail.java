package com.belrenix.redenvelope.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发广告时填写的红包信息. pics is never null, callers add to it.
 */
public class AdRedDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeId;
	private String title;
	private String content;
	private String pic;
	private String province;
	private String city;
	private String distance;
	private String price;
	private String num;
	private String days;
	private String showTime;
	private String delayId;
	private String time;
	private String isReceipt;
	private String companyName;
	private String bankName;
	private String bankNo;
	private String taxNo;
	private String forwarding_packages_id;
	private String formula_multiple;
	private String start_time;
	private String end_time;
	private String fight_package_id;
	private String fight_multiple;
	private ArrayList<String> pics = new ArrayList<String>();


	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getDelayId() {
		return delayId;
	}

	public void setDelayId(String delayId) {
		this.delayId = delayId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsReceipt() {
		return isReceipt;
	}

	public void setIsReceipt(String isReceipt) {
		this.isReceipt = isReceipt;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public String getForwarding_packages_id() {
		return forwarding_packages_id;
	}

	public void setForwarding_packages_id(String forwarding_packages_id) {
		this.forwarding_packages_id = forwarding_packages_id;
	}

	public String getFormula_multiple() {
		return formula_multiple;
	}

	public void setFormula_multiple(String formula_multiple) {
		this.formula_multiple = formula_multiple;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setFight_package_id(String fight_package_id) {
		this.fight_package_id = fight_package_id;
	}

	public void setFight_multiple(String fight_multiple) {
		this.fight_multiple = fight_multiple;
	}

	public ArrayList<String> getPics() {
		return pics;
	}
}
