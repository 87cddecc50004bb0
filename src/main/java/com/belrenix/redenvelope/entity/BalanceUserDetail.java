/*
 * Holds one account balance breakdown as text amounts plus one boolean flag, filled through
 * setters and read through getters with no parsing, checking or arithmetic. Each accessor keeps
 * the underscore of its field, so under JavaBeans naming setOpenhb_amount defines the property
 * openhb_amount.
 */
package com.belrenix.redenvelope.entity;

/**
 * 账户余额明细
 */
public class BalanceUserDetail {

	/**
	 * Amounts stay strings, so callers must parse them before any sum; compared as text, "9.00"
	 * sorts after "10.00". Each one is null until its setter runs.
	 */
	private String amount;
	private String unusable_amount;
	private String openhb_amount;
	private String sendhb_amount;
	private String cash_amount;
	private String cz_amount;
	private String other_amount;
	private String forward_amount;
	/**
	 * Defaults to false until setEnable_unionpay runs, unlike the string fields, which start as
	 * null.
	 */
	private boolean enable_unionpay;
	/**
	 * The two gain fields are independent strings; nothing here derives one from the other or from
	 * amount.
	 */
	private String cumulative_gain;
	private String invite_cumulative_gain;
	private String reward_amount;
	private String commission_amount;


	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setUnusable_amount(String unusable_amount) {
		this.unusable_amount = unusable_amount;
	}

	public String getOpenhb_amount() {
		return openhb_amount;
	}

	public void setOpenhb_amount(String openhb_amount) {
		this.openhb_amount = openhb_amount;
	}

	public String getSendhb_amount() {
		return sendhb_amount;
	}

	public void setSendhb_amount(String sendhb_amount) {
		this.sendhb_amount = sendhb_amount;
	}

	public String getCash_amount() {
		return cash_amount;
	}

	public void setCash_amount(String cash_amount) {
		this.cash_amount = cash_amount;
	}

	public String getCz_amount() {
		return cz_amount;
	}

	public void setCz_amount(String cz_amount) {
		this.cz_amount = cz_amount;
	}

	public String getOther_amount() {
		return other_amount;
	}

	public void setOther_amount(String other_amount) {
		this.other_amount = other_amount;
	}

	public String getForward_amount() {
		return forward_amount;
	}

	public void setForward_amount(String forward_amount) {
		this.forward_amount = forward_amount;
	}

	public boolean getEnable_unionpay() {
		return enable_unionpay;
	}

	public void setEnable_unionpay(boolean enable_unionpay) {
		this.enable_unionpay = enable_unionpay;
	}

	public String getCumulative_gain() {
		return cumulative_gain;
	}

	public void setCumulative_gain(String cumulative_gain) {
		this.cumulative_gain = cumulative_gain;
	}

	public String getInvite_cumulative_gain() {
		return invite_cumulative_gain;
	}

	public void setInvite_cumulative_gain(String invite_cumulative_gain) {
		this.invite_cumulative_gain = invite_cumulative_gain;
	}

	public String getReward_amount() {
		return reward_amount;
	}

	public void setReward_amount(String reward_amount) {
		this.reward_amount = reward_amount;
	}

	public String getCommission_amount() {
		return commission_amount;
	}

	public void setCommission_amount(String commission_amount) {
		this.commission_amount = commission_amount;
	}
}
