/*
 * Keeps one user's profile, contact, account and company details as strings and booleans, set and
 * read field by field. Three extra setters at the end write into existing fields under other input
 * names, so a record filled under either naming ends up with the same getters; whichever setter
 * runs last for a field wins. Because the class is Serializable and no field is transient, the
 * whole object, including phone, identity and bank numbers, goes into any serialized form.
 */
package com.belrenix.redenvelope.entity;

import java.io.Serializable;

/**
 * 用户信息. type: 1 个人用户, 2 企业用户; certification "2" = 已认证; status "4" = 禁言.
 */
public class UserInfo implements Serializable {

	/**
	 * Keep this fixed serial version when changing fields compatibly, or users serialized earlier
	 * stop deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id is also written by setUser_id below.
	 */
	private String id;
	private String name;
	private String imgUrl;
	private String thumb_img_url;
	/**
	 * belreNixNum is stored and returned unchanged; its format is not checked.
	 */
	private String belreNixNum;
	private String phone;
	private String tel;
	private String weiXin;
	private String zhiFubao;
	/**
	 * Under JavaBeans decapitalization the property from getQQ and setQQ is "QQ", not "qQ",
	 * because a name whose first two letters are capitals keeps its case.
	 */
	private String QQ;
	private String identifyNum;
	private String description;
	private String sex;
	private String age;
	private String birthday;
	private String job;
	/**
	 * type, status and certification hold codes as text that is never parsed here, so a check must
	 * match the exact string; for example "2" and " 2" differ.
	 */
	private String type;
	private String status;
	/**
	 * certification is also written by setIs_v below.
	 */
	private String certification;
	/**
	 * secretJson is kept as the raw string; nothing here parses it, so malformed text is stored as
	 * given.
	 */
	private String secretJson;
	/**
	 * totalSendMoney is also written by setSendTotalMoney below.
	 */
	private String totalSendMoney;
	private String invitation_code;
	/**
	 * is_proxy and is_danbao are strings, not booleans, and their values are not interpreted here.
	 */
	private String is_proxy;
	private String is_danbao;
	private String share_host;
	private String can_trans;
	private String current_u_id;
	private String current_u_amount;
	/**
	 * reward_amount and cumulative_gain are text amounts, like those in BalanceUserDetail, with no
	 * link to that class's copies.
	 */
	private String reward_amount;
	private String cumulative_gain;
	/**
	 * The three flags stay false until their setters run, so a value that was never set reads as
	 * false.
	 */
	private boolean enable_reward;
	private boolean enable_unionpay;
	private boolean hasInitPwd;
	/**
	 * The company fields are plain strings; nothing here ties them to type or checks them against
	 * each other.
	 */
	private String companyName;
	private String companyTel;
	private String companyOperator;
	private String companyMobile;
	private String companyAddr;
	private String companyBankName;
	private String companyBankNo;
	private String companyTaxNo;
	private String lisenceImgUrl;
	private String identifyImgUrl;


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

	public String getThumb_img_url() {
		return thumb_img_url;
	}

	public void setThumb_img_url(String thumb_img_url) {
		this.thumb_img_url = thumb_img_url;
	}

	public String getBelreNixNum() {
		return belreNixNum;
	}

	public void setBelreNixNum(String belreNixNum) {
		this.belreNixNum = belreNixNum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWeiXin() {
		return weiXin;
	}

	public void setWeiXin(String weiXin) {
		this.weiXin = weiXin;
	}

	public String getZhiFubao() {
		return zhiFubao;
	}

	public void setZhiFubao(String zhiFubao) {
		this.zhiFubao = zhiFubao;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public String getIdentifyNum() {
		return identifyNum;
	}

	public void setIdentifyNum(String identifyNum) {
		this.identifyNum = identifyNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

	public String getSecretJson() {
		return secretJson;
	}

	public void setSecretJson(String secretJson) {
		this.secretJson = secretJson;
	}

	public String getTotalSendMoney() {
		return totalSendMoney;
	}

	public void setTotalSendMoney(String totalSendMoney) {
		this.totalSendMoney = totalSendMoney;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	public String getIs_proxy() {
		return is_proxy;
	}

	public void setIs_proxy(String is_proxy) {
		this.is_proxy = is_proxy;
	}

	public void setIs_danbao(String is_danbao) {
		this.is_danbao = is_danbao;
	}

	public String getShare_host() {
		return share_host;
	}

	public void setShare_host(String share_host) {
		this.share_host = share_host;
	}

	public String getCan_trans() {
		return can_trans;
	}

	public void setCan_trans(String can_trans) {
		this.can_trans = can_trans;
	}

	public void setCurrent_u_id(String current_u_id) {
		this.current_u_id = current_u_id;
	}

	public void setCurrent_u_amount(String current_u_amount) {
		this.current_u_amount = current_u_amount;
	}

	public void setReward_amount(String reward_amount) {
		this.reward_amount = reward_amount;
	}

	public void setCumulative_gain(String cumulative_gain) {
		this.cumulative_gain = cumulative_gain;
	}

	public boolean isEnable_reward() {
		return enable_reward;
	}

	public void setEnable_reward(boolean enable_reward) {
		this.enable_reward = enable_reward;
	}

	public void setEnable_unionpay(boolean enable_unionpay) {
		this.enable_unionpay = enable_unionpay;
	}

	public boolean isHasInitPwd() {
		return hasInitPwd;
	}

	public void setHasInitPwd(boolean hasInitPwd) {
		this.hasInitPwd = hasInitPwd;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getCompanyOperator() {
		return companyOperator;
	}

	public void setCompanyOperator(String companyOperator) {
		this.companyOperator = companyOperator;
	}

	public String getCompanyMobile() {
		return companyMobile;
	}

	public void setCompanyMobile(String companyMobile) {
		this.companyMobile = companyMobile;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	public String getCompanyBankName() {
		return companyBankName;
	}

	public void setCompanyBankName(String companyBankName) {
		this.companyBankName = companyBankName;
	}

	public String getCompanyBankNo() {
		return companyBankNo;
	}

	public void setCompanyBankNo(String companyBankNo) {
		this.companyBankNo = companyBankNo;
	}

	public String getCompanyTaxNo() {
		return companyTaxNo;
	}

	public void setCompanyTaxNo(String companyTaxNo) {
		this.companyTaxNo = companyTaxNo;
	}

	public String getLisenceImgUrl() {
		return lisenceImgUrl;
	}

	public void setLisenceImgUrl(String lisenceImgUrl) {
		this.lisenceImgUrl = lisenceImgUrl;
	}

	public String getIdentifyImgUrl() {
		return identifyImgUrl;
	}

	public void setIdentifyImgUrl(String identifyImgUrl) {
		this.identifyImgUrl = identifyImgUrl;
	}

	/** has_send_amount of the logged-in user; the same value as getTotalSendMoney(). */
	public void setSendTotalMoney(String sendTotalMoney) {
		// Overwrites whatever setTotalSendMoney stored, and the reverse; only the last call
		// survives.
		this.totalSendMoney = sendTotalMoney;
	}

	/** is_v of a public profile; the same value as getCertification(). */
	public void setIs_v(String is_v) {
		// Writes certification, so a later setCertification replaces this value and the reverse.
		this.certification = is_v;
	}

	/** user_id of a public profile; the same value as getId(). */
	public void setUser_id(String user_id) {
		// Writes id; if both setId and setUser_id are called, the value from the second call
		// remains.
		this.id = user_id;
	}
}
