/*
 * Static calls that each turn their arguments into one server request and the reply into a Msg.
 * Most methods build a JSONObject, put its text under "parames" beside a "methodName", and send
 * that map with HttpUtils_2.connect to Constants.NEW_URL + "CaseMethad"; getStartImage and
 * getMobileOperatorInfo use other URLs. Replies carry success, an optional code, msg and result,
 * and these are copied into the Msg before result is read. getAdsInfo and interaction_list cache
 * the raw reply in Preferences and parse it through the public adsJson and interactionListJson, so
 * cached text can be parsed again later. The class keeps no state of its own; the IMEI and
 * location come from MainApplication.
 */
package com.belrenix.redenvelope.manager;

import android.content.Context;

import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.BalanceUserDetail;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.InviteRecord;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.HttpUtils_2;
import com.belrenix.redenvelope.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share nothing except MainApplication and
 * Preferences. connect hands back the reply as a String, so each method finishes its network
 * exchange before it returns. Every call builds a fresh Msg, and the caller must read its success
 * flag, message and data itself.
 */
public class UserManager {

	/**
	 * 注册
	 * 
	 * @param type
	 *            注册类型
	 * @param mobile
	 *            手机号码
	 * @param verify_code
	 *            验证码
	 * @param password
	 *            密码
	 * @param confirm_pwd
	 *            确认密码
	 * @param push_device_token
	 * 
	 * @param invitation_code
	 *            邀请码
	 * 
	 * @return
	 */
	public static Msg register(String type, String mobile, String verify_code,
			String password, String confirm_pwd, String push_device_token,
			String json_str, String invitation_code) {
		// Fields are added in order. In org.json, put with a null value removes the key, so a null
		// argument is simply missing from the body. A JSONException is only printed, and the
		// request still goes out with whatever was put before the failure.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", type);
			jsonObj.put("mobile", mobile);
			jsonObj.put("verify_code", verify_code);
			jsonObj.put("password", password);
			jsonObj.put("confirm_pwd", confirm_pwd);
			// push_device_type is fixed at "3" here and in both login calls. The token for it
			// comes from the caller.
			jsonObj.put("push_device_type", "3");
			jsonObj.put("push_device_token", push_device_token);
			jsonObj.put("json_str", json_str);
			/* 邀请码 */
			jsonObj.put("invitation_code", invitation_code);
			// The IMEI is read by casting the application context to MainApplication. The two
			// login methods read the same value through MainApplication.instance.
			jsonObj.put("imei", ((MainApplication) MainApplication.getContext())
					.getImei());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// msg is created before the request, so a null or blank reply, or a parse failure, still
		// returns a non-null Msg that holds only what this method managed to set.
		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		// The method name selects the server action. The JSON body travels as text under the key
		// "parames", and connect returns the reply as a string.
		pairs.put("methodName", "user_register_bymobile_v_1_2_3");
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		// A null or whitespace-only reply skips parsing entirely, so msg comes back with nothing
		// taken from the server.
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				// Success is the text "true" compared without case, so "True" and "TRUE" count
				// while "1" does not. A missing success key throws and lands in the catch.
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				// code is optional in the envelope and is copied only when present. msg and
				// result, read next, are required and throw when absent.
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
				// result is handed on as raw text for the caller to parse. If the server sends an
				// object, the caller gets its serialized JSON.
				msg.setData(jresult.getString("result"));// 转换未json字符串 传递过去辅助解析
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or field error replaces msg with a fixed failure text. Success keeps
				// whatever was set before the exception: if only result was missing, success stays
				// true while msg becomes the failure text.
				msg.setMsg("提交失败");
			}
		}
		// The returned Msg is never null. On an empty reply it carries only what its constructor
		// set.
		return msg;
	}

	/**
	 * 获取注册或找回密码验证码
	 * 
	 * @param mobile
	 *            手机号码
	 * @param isRegister
	 *            请求类型：true--注册 false--找回密码
	 * @return
	 */
	public static Msg getSms(String mobile, boolean isRegister) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mobile", mobile);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		// Both branches send the same body with only mobile; the flag alone chooses the server
		// action.
		String methodName = "";

		// true selects sms_verify_code_get_register_bymobile and false selects
		// sms_get_verify_bymobile; there is no third case.
		if (isRegister) {
			methodName = "sms_verify_code_get_register_bymobile";
		} else {
			methodName = "sms_get_verify_bymobile";
		}

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				// No result is read, so data stays unset and callers get only success, code and
				// msg.
				msg.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 手机号码 验证码 登陆
	 * 
	 * @param mobile
	 *            手机号码
	 * @param verify_code
	 *            短信验证码
	 * @return
	 */
	public static Msg login_by_verifycode(String mobile, String verify_code,
			String json_str, String push_device_token) {
		// The body carries the same device fields as register (push type "3", push token,
		// json_str, IMEI) next to mobile and verify_code.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mobile", mobile);
			jsonObj.put("verify_code", verify_code);
			jsonObj.put("push_device_type", "3");
			jsonObj.put("push_device_token", push_device_token);
			jsonObj.put("json_str", json_str);
			/* 获取设备号 传给服务器 */
			jsonObj.put("imei", MainApplication.instance.getImei());

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "login_by_mobile_verifycode";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
				// The login payload is returned as raw result text; nothing here parses it.
				msg.setData(jresult.getString("result"));
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 账号密码登陆
	 * 
	 * @param mobile_or_belrenix
	 * @param password
	 * @return
	 */
	public static Msg login_by_password(String mobile_or_belrenix,
			String password, String push_device_token, String json_str) {
		// The parameter order differs from login_by_verifycode: here push_device_token comes
		// before json_str, so callers passing arguments by position must follow each signature.
		JSONObject jsonObj = new JSONObject();
		try {
			// The single key mobile_or_belrenix carries whatever identifier the caller passes.
			// Nothing in this method tells a phone number apart from an account number.
			jsonObj.put("mobile_or_belrenix", mobile_or_belrenix);
			jsonObj.put("password", password);
			jsonObj.put("push_device_type", "3");
			jsonObj.put("push_device_token", push_device_token);
			jsonObj.put("json_str", json_str);
			/* 获取设备号 传给服务器 */
			jsonObj.put("imei", MainApplication.instance.getImei());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "login_bypassword_cs";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
				msg.setData(jresult.getString("result"));
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 退出登录
	 * 
	 * @param token
	 * @return
	 */
	public static Msg logout(String token) {
		// Only the token is sent. This method reports the reply and clears no local state.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "log_out_cs";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
				msg.setData(jresult.getString("result"));
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 找回密码
	 * 
	 * @param mobile
	 * @return
	 */
	public static Msg user_find_pwd(String mobile, String verify_code,
			String new_pwd, String confirm_pwd) {
		// Both new password copies are sent as given; this method never compares them.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mobile", mobile);
			jsonObj.put("verify_code", verify_code);
			jsonObj.put("new_pwd", new_pwd);
			jsonObj.put("confirm_pwd", confirm_pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_find_password_bymobile";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 修改密码
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_modify_pwd(String token, String old_pwd,
			String new_pwd, String confirm_pwd) {
		// Needs the current password as well as the token. user_set_pwd is the variant that sends
		// only the new pair.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("old_pwd", old_pwd);
			jsonObj.put("new_pwd", new_pwd);
			jsonObj.put("confirm_pwd", confirm_pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_mod_password_now";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 设置密码
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_set_pwd(String token, String new_pwd,
			String confirm_pwd) {
		// No old password is sent, only the token and the new pair. user_get_info exposes the
		// server's has_pwd flag through setHasInitPwd.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("new_pwd", new_pwd);
			jsonObj.put("confirm_pwd", confirm_pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_reset_password_bytoken";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_get_info(String token) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_info_get_bytoken";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));

				// User fields are parsed only when the envelope says success and the result text
				// is not empty per StringUtil.isStringEmpty. Otherwise data stays unset, while
				// success, code and msg are still filled.
				if (msg.isSuccess()) {
					if (!StringUtil
							.isStringEmpty(jresult.getString("result"))) {
						UserInfo user = new UserInfo();
						// jresult is reassigned to the inner object, so every read below is
						// relative to result and no longer to the envelope.
						jresult = jresult.getJSONObject("result");
						user.setId(jresult.getString("id"));
						// The server's user_name goes into BelreNixNum and nick_name into Name;
						// keep these pairs aligned when renaming either side.
						user.setBelreNixNum(jresult.getString("user_name"));
						user.setName(jresult.getString("nick_name"));
						/* 转换成正式的URL */
						String img_url = jresult.getString("img_url");
						// A relative path becomes a full URL by prefixing Constants.NEW_IMG_URL,
						// e.g. "u/1.jpg" becomes NEW_IMG_URL + "u/1.jpg". An empty path leaves
						// ImgUrl unset rather than setting it to "".
						if (!StringUtil.isStringEmpty(img_url))
							user.setImgUrl(Constants.NEW_IMG_URL + img_url);

						user.setPhone(jresult.getString("mobile"));
						user.setTel(jresult.getString("telphone"));
						user.setWeiXin(jresult.getString("weixin"));
						user.setZhiFubao(jresult.getString("zhifubao"));
						user.setIdentifyNum(jresult.getString("ID_num"));
						user.setDescription(jresult.getString("remark"));
						user.setCertification(jresult.getString("is_v")); // 是否实名认证

						user.setType(jresult.getString("type"));

						user.setCumulative_gain(jresult
								.getString("cumulative_gain"));// 累计收益
						// getBoolean needs enable_unionpay to be present and boolean-like. A
						// missing or other value throws, which skips every setter below.
						user.setEnable_unionpay(jresult
								.getBoolean("enable_unionpay"));
						String licence_img_url = jresult
								.getString("licence_img_url");
						// Unlike the avatar, an empty licence path is stored explicitly as "". A
						// successful parse therefore always assigns this field; the ID image below
						// works the same way.
						user.setLisenceImgUrl(StringUtil
								.isStringEmpty(licence_img_url) ? "" : Constants.NEW_IMG_URL
								+ licence_img_url); // 营业执照图片

						String ID_img_url = jresult.getString("ID_img_url");
						user.setIdentifyImgUrl(StringUtil
								.isStringEmpty(ID_img_url) ? ""
								: Constants.NEW_IMG_URL + ID_img_url); // 身份证图片

						user.setCompanyName(jresult.getString("company_name"));
						user.setCompanyTel(jresult.getString("company_tel"));
						user.setCompanyOperator(jresult
								.getString("company_contact"));
						user.setCompanyMobile(jresult
								.getString("contact_mobile"));
						user.setCompanyBankName(jresult.getString("bank_name"));
						user.setCompanyBankNo(jresult.getString("bank_no"));
						user.setCompanyTaxNo(jresult.getString("tax_no"));
						user.setCompanyAddr(jresult.getString("address"));
						// 密钥json
						user.setSecretJson(jresult.getString("json"));
						// has_send_amount feeds setSendTotalMoney here, while
						// user_get_info_by_user_id passes the same key to setTotalSendMoney; these
						// are two separate setters.
						user.setSendTotalMoney(jresult
								.getString("has_send_amount"));
						/* 是否初始化了 密码 */
						String hasInitPwd = jresult.getString("has_pwd");
						// has_pwd is applied only when it is not empty. Boolean.parseBoolean gives
						// true only for "true" in any case, so "1" or "yes" store false, and an
						// empty value leaves the flag as UserInfo starts.
						if (!hasInitPwd.equals(""))
							user.setHasInitPwd(Boolean.parseBoolean(hasInitPwd));

						user.setSex(jresult.getString("sex"));
						user.setBirthday(jresult.getString("birthday"));
						user.setAge(jresult.getString("age"));
						user.setJob(jresult.getString("job"));
						user.setQQ(jresult.getString("qq"));
						// 头像缩略图
						user.setThumb_img_url(jresult
								.getString("thumb_img_url"));
						// 邀请码
						user.setInvitation_code(jresult
								.getString("invitation_code"));
						// 是否代理商
						user.setIs_proxy(jresult.getString("is_proxy"));

						user.setIs_danbao(jresult.getString("is_danbao"));
						// 状态
						user.setStatus(jresult.getString("status"));

						user.setShare_host(jresult.getString("share_host"));

						// The user is attached only after every field above parsed. One missing
						// key leaves data unset and replaces msg with the parse-error text.
						msg.setData(user);
					}
				}
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param field_name
	 *            字段名
	 * @param field_value
	 * @return
	 */
	public static Msg user_edit_info(String token, String field_name,
			String field_value) {
		// Edits exactly one field per call, named by field_name; several changes need several
		// requests.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("field_name", field_name);
			jsonObj.put("field_value", field_value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_info_edit_byuser";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));

				// The edit reply is passed back as raw result text, without interpretation.
				msg.setData(jresult.getString("result"));// 转换未json字符串
															// 传递过去辅助解析
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 对公账号信息提交
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_cmp_v(String token, String cmp_name, String cmp_tel,
			String address, String cmp_contact, String contact_mobile,
			String licence_img_byte_str, String ID_img_byte_str,
			String bank_name, String bank_no, String tax_no) {
		// The image arguments are strings placed inside the JSON body, so their whole encoded
		// length ends up in the single "parames" value.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("cmp_name", cmp_name);
			jsonObj.put("cmp_tel", cmp_tel);
			jsonObj.put("address", address);
			jsonObj.put("cmp_contact", cmp_contact);
			jsonObj.put("contact_mobile", contact_mobile);
			jsonObj.put("licence_img_byte_str", licence_img_byte_str);
			jsonObj.put("ID_img_byte_str", ID_img_byte_str);

			jsonObj.put("bank_name", bank_name);
			jsonObj.put("bank_no", bank_no);
			jsonObj.put("tax_no", tax_no);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_cmp_to_vip";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				// Only the envelope is read; data stays unset for this call.
				msg.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取余额及提现、充值手续费列表
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_amount(String token) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_get_available_amount";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
				// result is read before the success check. A failure reply without a result object
				// therefore throws, and the catch replaces the server's msg with the parse-error
				// text.
				JSONObject balance_list = jresult.getJSONObject("result");

				if (msg.isSuccess()) {
					// Data is a six-slot array that callers index by position: 0 the available
					// amount text, 1 always "", 2 the full BalanceUserDetail, 3 the
					// cash_poundage_rate list, 4 the zfb_poundage list, 5 the cz_poundage list.
					Object data[] = new Object[6];
					BalanceUserDetail detail = new BalanceUserDetail();
					detail.setAmount(balance_list.getString("amount"));
					detail.setUnusable_amount(balance_list
							.getString("unusable_amount"));
					detail.setOpenhb_amount(balance_list
							.getString("openhb_amount"));
					detail.setSendhb_amount(balance_list
							.getString("sendhb_amount"));
					detail.setCash_amount(balance_list.getString("cash_amount"));
					detail.setCz_amount(balance_list.getString("cz_amount"));
					detail.setOther_amount(balance_list
							.getString("other_amount"));

					detail.setForward_amount(balance_list
							.getString("forward_amount"));
					detail.setEnable_unionpay(balance_list
							.getBoolean("enable_unionpay"));
					detail.setCumulative_gain(balance_list
							.getString("cumulative_gain"));
					detail.setInvite_cumulative_gain(balance_list
							.getString("invite_cumulative_gain"));
					detail.setReward_amount(balance_list
							.getString("reward_amount"));
					detail.setCommission_amount(balance_list
							.getString("commission_amount"));

					List<BaseEntity> bankRateList;
					JSONArray jRatebank;
					int banklen;

					// Each rate field is first read as text and parsed as an array only when that
					// text is not empty. An empty value gives an empty list, never null, so slots
					// 3 to 5 always hold lists.
					if (!StringUtil.isStringEmpty(balance_list
							.getString("cash_poundage_rate"))) {
						jRatebank = balance_list
								.getJSONArray("cash_poundage_rate");
						banklen = jRatebank.length();
						BaseEntity bankRate = null;
						JSONObject jbankRate;
						bankRateList = new ArrayList<BaseEntity>();

						for (int i = 0; i < banklen; i++) {
							jbankRate = jRatebank.getJSONObject(i);
							bankRate = new BaseEntity();
							bankRate.setId(jbankRate.getString("id"));
							// BaseEntity fields take other meanings here: Price holds the tier
							// amount and Time holds the rate. For example {id:"1", amount:"100",
							// rate:"0.01"} becomes id "1", price "100", time "0.01".
							bankRate.setPrice(jbankRate.getString("amount"));
							bankRate.setTime(jbankRate.getString("rate"));
							bankRateList.add(bankRate);
						}
					} else {
						bankRateList = new ArrayList<BaseEntity>();
					}

					List<BaseEntity> zhifubaoRateList;
					if (!StringUtil.isStringEmpty(balance_list
							.getString("zfb_poundage"))) {
						jRatebank = balance_list.getJSONArray("zfb_poundage");
						banklen = jRatebank.length();
						BaseEntity bankRate = null;

						JSONObject jbankRate;
						zhifubaoRateList = new ArrayList<BaseEntity>();

						for (int i = 0; i < banklen; i++) {
							jbankRate = jRatebank.getJSONObject(i);
							bankRate = new BaseEntity();
							bankRate.setId(jbankRate.getString("id"));
							bankRate.setPrice(jbankRate.getString("amount"));
							// The mapping matches the bank tiers, except that the fee comes from
							// poundage; it is still stored in Time.
							bankRate.setTime(jbankRate.getString("poundage"));
							zhifubaoRateList.add(bankRate);
						}
					} else {
						zhifubaoRateList = new ArrayList<BaseEntity>();
					}

					List<BaseEntity> recharge_redenvelope;
					if (!StringUtil.isStringEmpty(balance_list
							.getString("cz_poundage"))) {
						jRatebank = balance_list.getJSONArray("cz_poundage");
						banklen = jRatebank.length();
						BaseEntity bankRate = null;
						JSONObject jbankRate;
						recharge_redenvelope = new ArrayList<BaseEntity>();
						for (int i = 0; i < banklen; i++) {
							jbankRate = jRatebank.getJSONObject(i);
							bankRate = new BaseEntity();
							bankRate.setId(jbankRate.getString("id"));
							// Recharge tiers put real_amount into Price and amount into Name,
							// unlike the two lists above, where amount goes into Price.
							bankRate.setPrice(jbankRate
									.getString("real_amount"));
							bankRate.setName(jbankRate.getString("amount"));
							recharge_redenvelope.add(bankRate);
						}
					} else {
						recharge_redenvelope = new ArrayList<BaseEntity>();
					}

					// Slot 0 repeats the amount that the detail object in slot 2 also holds.
					data[0] = detail.getAmount();
					data[1] = "";
					data[2] = detail;
					data[3] = bankRateList;

					data[4] = zhifubaoRateList;
					data[5] = recharge_redenvelope;

					msg.setData(data);

				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 获取用户余额记录
	 * 
	 * @return
	 */
	public static Msg user_amount_log_v_1_2(String token, String type,
			String page_index, String page_size) {
		// Paging values are passed through unchanged as strings. interaction_list, by contrast,
		// converts its int page index to text.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("type", type);
			jsonObj.put("page_index", page_index);
			jsonObj.put("page_size", page_size);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_get_amount_log_list_v_1_2";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));
				// jresult now points at result, which must be an object even on a failure reply;
				// otherwise the catch replaces msg.
				jresult = jresult.getJSONObject("result");
				if (msg.isSuccess()) {
					// total_count goes into the Msg result field, separate from data, which holds
					// only this page's rows.
					msg.setResult(jresult.getString("total_count"));
					BaseEntity b;
					List<BaseEntity> backAllRedList = new ArrayList<BaseEntity>();
					JSONArray jRed = jresult.getJSONArray("logs");
					int len = jRed.length();
					JSONObject jRedEnve;

					for (int i = 0; i < len; i++) {
						jRedEnve = jRed.getJSONObject(i);
						b = new BaseEntity();
						// Each row gets types 1; the rows built in user_children get 0.
						b.setTypes(1);
						b.setPrice(jRedEnve.getString("value"));
						// Status "1" shows complete_time and every other status shows add_time,
						// e.g. status "0" uses add_time. status_title is kept in ImgUrl and remark
						// in Name, reusing BaseEntity fields.
						if (jRedEnve.getString("status").equals("1")) {
							b.setTime(jRedEnve.getString("complete_time"));
						} else {
							b.setTime(jRedEnve.getString("add_time"));
						}
						b.setImgUrl(jRedEnve.getString("status_title"));

						b.setName(jRedEnve.getString("remark"));
						backAllRedList.add(b);
					}
					msg.setData(backAllRedList);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 按当前定位的省、市获取广告，并缓存原始结果
	 * 
	 * @param type
	 *            1圈子列表 2任务平台 3红包详情列表
	 * @param context
	 * @return
	 */
	public static Msg getAdsInfo(String type, Context context) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("type", type);
			// Province and city come from the location last stored on MainApplication.instance. If
			// either is null, put leaves that key out of the body.
			jsonObj.put("province", MainApplication.instance.mCurrentLocProvince);
			jsonObj.put("city", MainApplication.instance.mCurrentLocCity);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "advert_index_by_province_city_type";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "CaseMethad", pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			// The raw reply is cached under a slot chosen by type before any parsing. A failure
			// envelope or unparsable text therefore also overwrites the cache. Types other than
			// "1", "2" and "3" cache nothing but are still parsed.
			Preferences pre = new Preferences(context);
			if ("2".equals(type)) {
				pre.setTaskAdsData(result);
			} else if ("3".equals(type)) {
				pre.setRedDetailListAdsData(result);
			} else if ("1".equals(type)) {
				pre.setCircleListAdsData(result);
			}
			// Parsing goes through adsJson, the routine that can also read the cached text, so
			// fresh and cached replies give the same Msg shape.
			msg = adsJson(result);
			return msg;

		} else {
			// On an empty reply nothing is cached, and the new Msg is returned unparsed.
			return msg;
		}
	}

	/**
	 * 获取启动页图片
	 * 
	 * @return
	 */
	public static Msg getStartImage() {
		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "advert_startpage";
		pairs.put("methodName", methodName);
		// This action takes no body: parames is an empty string, and the URL ends in
		// advert_startpage instead of CaseMethad.
		pairs.put("parames", "");

		String result = HttpUtils_2.connect(Constants.NEW_URL
				+ "advert_startpage", pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));
				if (msg.isSuccess()) {
					JSONArray img_url = jresult.getJSONArray("result");
					String url = "";
					// Only the first entry of the result array is used. An empty array leaves data
					// as "", so callers test for an empty URL.
					if (img_url.length() > 0) {
						JSONObject jurl = img_url.getJSONObject(0);
						url = jurl.getString("img_url");
					}

					// The image prefix is added only to a non-empty path, which keeps "" as the
					// no-image value.
					if (!url.equals(""))
						url = Constants.NEW_IMG_URL + url;

					msg.setData(url);

				}
			} catch (Exception e) {
				e.printStackTrace();
				// The failure text here differs from the parse-error text most methods use;
				// adsJson uses this same text.
				msg.setMsg("加载失败");
			}
		}
		return msg;
	}

	/**
	 * 提现到银行卡
	 * 
	 * @return
	 */
	public static Msg user_cash(String token, String name, String bank_name,
			String bank_no, String open_bank_name, String province,
			String city, String rate_id) {
		// user_amount exposes cash_poundage_rate ids in its slot 3 entries. This request takes one
		// such rate id under rate_id, next to the bank details.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("name", name);
			jsonObj.put("bank_name", bank_name);
			jsonObj.put("bank_no", bank_no);
			jsonObj.put("open_bank_name", open_bank_name);// 网点名称
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			jsonObj.put("rate_id", rate_id); // 费率id
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_cash_to_bank";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));

			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取上次提现的银行卡及支付宝信息
	 * 
	 * @return
	 */
	public static Msg user_cash_info(String token) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();

		String methodName = "user_bank_cash_info_v_1_1";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));
				if (msg.isSuccess()) {
					jresult = jresult.getJSONObject("result");
					// Each account stays null when its text is empty, so either slot of resultData
					// can be null and callers must null-check both.
					String[] bankInfo = null;
					if (!StringUtil.isStringEmpty(jresult.getString("info"))) {
						JSONObject jinfo = jresult.getJSONObject("info"); // 转换为json
						// Bank slots in order: 0 name, 1 bank_no, 2 bank_name, 3 open_bank_name, 4
						// province, 5 city. Slots 1 and 2 run in the reverse order of user_cash's
						// bank_name, bank_no arguments.
						bankInfo = new String[6];
						bankInfo[0] = jinfo.getString("name");
						bankInfo[1] = jinfo.getString("bank_no");
						bankInfo[2] = jinfo.getString("bank_name");
						bankInfo[3] = jinfo.getString("open_bank_name");
						bankInfo[4] = jinfo.getString("province");
						bankInfo[5] = jinfo.getString("city");

					}
					String[] zhifubaoInfo = null;
					if (!StringUtil.isStringEmpty(jresult
							.getString("zfb_info"))) {
						JSONObject jzfbInfo = jresult.getJSONObject("zfb_info"); // 转换为json
						// Slot 0 is zfb_no and slot 1 is zfb_name, in the same order as the
						// arguments of zfb.
						zhifubaoInfo = new String[2];
						zhifubaoInfo[0] = jzfbInfo.getString("zfb_no");
						zhifubaoInfo[1] = jzfbInfo.getString("zfb_name");
					}

					Object[] resultData = new Object[2];
					resultData[0] = bankInfo;
					resultData[1] = zhifubaoInfo;
					msg.setData(resultData);
				}

			} catch (Exception e) {

				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 
	 * @param mobile
	 *            手机号码
	 * @param verify_code
	 *            短信验证码
	 * @return
	 */
	public static Msg tool_check_verify_code(String mobile, String verify_code) {
		// Sends only mobile and the code. The reply is reduced to success, code and msg, with no
		// data.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mobile", mobile);
			jsonObj.put("verify_code", verify_code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "tool_check_v_code_sms";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				// 转换成为jsonObject
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));

				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}

				msg.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 根据用户id获取用户信息
	 * 
	 * @param token
	 * @param user_id
	 * @return
	 */
	public static Msg user_get_info_by_user_id(String token, String user_id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("user_id", user_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();

		String methodName = "user_get_info_byuserid_cs_v_1_2_3";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));

				// user starts null and is set as data even on failure, so a false success gives a
				// data of null rather than leaving data unset.
				UserInfo user = null;
				if (msg.isSuccess()) {
					jresult = jresult.getJSONObject("result");

					user = new UserInfo();
					// 私密的
					user.setSecretJson(jresult.getString("private_json"));

					user.setName(jresult.getString("nick_name"));
					user.setPhone(jresult.getString("mobile"));
					user.setWeiXin(jresult.getString("weixin"));
					user.setTel(jresult.getString("telphone"));
					user.setTotalSendMoney(jresult.getString("has_send_amount"));
					user.setSex(jresult.getString("sex"));
					user.setAge(jresult.getString("age"));
					user.setJob(jresult.getString("job"));
					user.setQQ(jresult.getString("qq"));
					user.setDescription(jresult.getString("remark"));
					user.setType(jresult.getString("type"));
					/* imgurl */
					String imgUrl = jresult.getString("u_img_url");
					// The avatar key here is u_img_url, not img_url as in user_get_info. An empty
					// value stays "" and a path gets the NEW_IMG_URL prefix.
					user.setImgUrl(imgUrl.equals("") ? ""
							: Constants.NEW_IMG_URL + imgUrl);

					// 头像缩略图
					user.setThumb_img_url(jresult.getString("thumb_img_url"));
					user.setBirthday(jresult.getString("birthday"));

					user.setIs_proxy(jresult.getString("is_proxy"));// 是否是代理商
					user.setIs_danbao(jresult.getString("is_danbao"));// 担保
					user.setInvitation_code(jresult
							.getString("invitation_code"));// 个人邀请码
					user.setIs_v(jresult.getString("is_v"));// 认证

					user.setReward_amount(jresult.getString("reward_amount"));// 打赏金额
					user.setCurrent_u_id(jresult.getString("current_u_id"));

					user.setCurrent_u_amount(jresult
							.getString("current_u_amount"));
					user.setCan_trans(jresult.getString("can_trans"));
					user.setUser_id(jresult.getString("user_id"));
					// enable_reward must be present and boolean-like. Otherwise the exception
					// skips setData, so data stays unset and msg becomes the parse-error text.
					user.setEnable_reward(jresult.getBoolean("enable_reward"));
				}
				msg.setData(user);
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取互动平台列表，并按全国或本地缓存原始结果
	 * 
	 * @param token
	 * @param province
	 *            "全国" 时按全国缓存，否则按本地缓存
	 * @param city
	 * @param page_index
	 *            页码
	 * @param page_size
	 *            未用到，固定请求30条
	 * @param context
	 * @return
	 */
	public static Msg interaction_list(String token, String province,
			String city, int page_index, int page_size, Context context) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			// page_index is sent as text, e.g. 2 becomes "2". The size sent is
			// Constants.loadDataSize turned into text in the same way.
			jsonObj.put("page_index", page_index + "");
			jsonObj.put("page_size", Constants.loadDataSize + "");// 自定义请求条目

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "interaction_comment_list";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			Preferences pre = new Preferences(context);
			// The cache slot follows the province text exactly: only "全国" goes to the country
			// slot, and any other value, including null, goes to the local slot.
			if ("全国".equals(province)) {
				pre.setInteractivePlatformCountryData(result);
			} else {
				pre.setInteractivePlatformLocalData(result);
			}

			// Parsing goes through interactionListJson, which callers can also run on the cached
			// text.
			msg = interactionListJson(result);

			return msg;
		} else {
			return msg;
		}
	}

	/**
	 * 
	 * 互动平台新增内容
	 * 
	 * @param token
	 * @param province
	 * @param city
	 * @param content
	 * @param at_user_id
	 * @return
	 */
	public static Msg interaction_add(String token, String province,
			String city, String content, String at_user_id) {
		// A null at_user_id or content drops that key from the body; the request is still sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			jsonObj.put("content", content);
			jsonObj.put("at_user_id", at_user_id);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "interaction_comment_add";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));

			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 支付宝信息提交user_zfb_cash
	 * 
	 * @param zfb_no
	 * @param zfb_name
	 * @return
	 */
	public static Msg zfb(String token, String zfb_no, String zfb_name,
			String zfb_poundage_id) {
		// zfb_poundage_id matches the ids that user_amount lists in slot 4.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("zfb_no", zfb_no);
			jsonObj.put("zfb_name", zfb_name);
			jsonObj.put("zfb_poundage_id", zfb_poundage_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();

		String methodName = "user_zfb_cash";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));

			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 话费充值
	 * 
	 * @param token
	 * @param mobile
	 * @param yunyingshang
	 * @param cz_poundage_id
	 * @return
	 */
	public static Msg cz(String token, String mobile, String yunyingshang,
			String cz_poundage_id) {
		// cz_poundage_id matches the ids that user_amount lists in slot 5. yunyingshang is passed
		// on as given.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("mobile", mobile);
			jsonObj.put("yunyingshang", yunyingshang);
			jsonObj.put("cz_poundage_id", cz_poundage_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();

		String methodName = "user_mobile_cz";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());
		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);
				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));

			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 查询手机号码的归属地及运营商，结果为 areaName 与 providerName 拼接
	 * 
	 */
	public static Msg getMobileOperatorInfo(String mobile) {
		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();

		// Unlike the server calls, the map holds the raw mobile directly, with no methodName or
		// parames.
		pairs.put("mobile", mobile);
		// This is an external lookup, not the app server. It takes a plain "mobile" parameter and
		// decodes the reply as GBK. The setting redenvelope.operator.url points it elsewhere.
		String result = HttpUtils_2.connect(
				System.getProperty("redenvelope.operator.url", "http://chongzhi.jd.com/json/order/search_searchPhone.action"),
				pairs, "gbk");

		if ((result != null) && (result.trim().length() != 0)) {
			// data joins whichever of areaName and providerName exist, with no separator, e.g. "A"
			// and "B" give "AB". If neither exists, "" is still set as the result.
			String data = "";
			try {
				JSONObject jresult = new JSONObject(result);
				if (jresult.has("areaName")) {
					data += jresult.getString("areaName");
				}
				if (jresult.has("providerName")) {
					data += jresult.getString("providerName");
				}
				// The answer goes into the Msg result field. Success, code and msg are never taken
				// from this reply, and on a parse failure result stays unset.
				msg.setResult(data);
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * 获取邀请的下级用户记录
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_children(String token) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_get_children_list";
		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);
		if ((result != null) && (result.trim().length() != 0)) {
			try {
				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));
				// rec is built before the check, but it is attached as data only on success.
				InviteRecord rec = new InviteRecord();
				if (msg.isSuccess()) {
					jresult = jresult.getJSONObject("result");
					rec.setAmount(jresult.getString("amount"));

					// Both arrays are required. A missing zhuli or ticheng throws, and no record
					// is attached.
					JSONArray jZhuli = jresult.getJSONArray("zhuli");
					JSONArray jTicheng = jresult.getJSONArray("ticheng");
					List<BaseEntity> zhuliList = new ArrayList<BaseEntity>();
					List<BaseEntity> tichengList = new ArrayList<BaseEntity>();
					JSONObject jobj;
					BaseEntity entity;
					int jzhuliSize = jZhuli.length();
					for (int i = 0; i < jzhuliSize; i++) {
						jobj = jZhuli.getJSONObject(i);
						entity = new BaseEntity();
						entity.setId(jobj.getString("id"));
						entity.setName(jobj.getString("nick_name"));
						// zhuli rows keep remark in Remark, while ticheng rows below put remark
						// into Time, so readers of the two lists need different getters.
						entity.setRemark(jobj.getString("remark"));
						entity.setPrice(jobj.getString("value"));
						entity.setTypes(0);
						zhuliList.add(entity);
					}
					// jzhuliSize is reused to hold the ticheng length for the second loop.
					jzhuliSize = jTicheng.length();
					for (int i = 0; i < jzhuliSize; i++) {
						jobj = jTicheng.getJSONObject(i);
						entity = new BaseEntity();
						entity.setId(jobj.getString("id"));
						entity.setName(jobj.getString("nick_name"));
						entity.setTime(jobj.getString("remark"));
						entity.setPrice(jobj.getString("value"));
						entity.setTypes(0);
						tichengList.add(entity);
					}
					rec.setZhuli(zhuliList);
					rec.setTicheng(tichengList);
					msg.setData(rec);
				}
			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}

		}
		return msg;
	}

	/**
	 * 注册检测 邀请码是否存在 user_register_check_invitation_code_is_exist
	 */
	public static Msg user_register_check_invitation_code(String invitation_code) {
		// The outcome is carried only by success, code and msg; data stays unset.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("invitation_code", invitation_code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg msg = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_register_check_invitation_code_is_exist";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if (result != null && result.trim().length() != 0) {
			try {

				JSONObject jresult = new JSONObject(result);

				msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
						"true"));
				if (jresult.has("code")) {
					msg.setStatusCode(jresult.getString("code"));
				}
				msg.setMsg(jresult.getString("msg"));

			} catch (Exception e) {
				msg.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return msg;
	}

	/*
	 * 用户划拨 user_trans_to_user
	 */
	public static Msg user_trans(String token, String user_id, String amount,
			String msg, String hb_id, String province, String city) {
		// The String parameter msg is the transfer note sent under the "msg" key. The returned
		// object is named message, so renaming it to msg would clash with that parameter.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);

			jsonObj.put("user_id", user_id);
			jsonObj.put("amount", amount);
			jsonObj.put("msg", msg);
			jsonObj.put("hb_id", hb_id);
			jsonObj.put("province", province);
			jsonObj.put("city", city);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg message = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_trans_to_user";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject jresult = new JSONObject(result);
				message.setSuccess(jresult.getString("success")
						.equalsIgnoreCase("true"));
				if (jresult.has("code")) {
					message.setStatusCode(jresult.getString("code"));
				}
				message.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				message.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * Parses an interaction reply, fresh or cached, into data = [Comment notice, List<Comment>
	 * rows], with total_count in the result field. Any missing required key gives the parse-error
	 * msg and no data.
	 */
	public static Msg interactionListJson(String result) {
		Msg msg = new Msg();
		try {
			JSONObject jresult = new JSONObject(result);
			msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
					"true"));
			if (jresult.has("code")) {
				msg.setStatusCode(jresult.getString("code"));
			}
			msg.setMsg(jresult.getString("msg"));
			if (msg.isSuccess()) {
				jresult = jresult.getJSONObject("result");
				msg.setResult(jresult.getString("total_count"));

				Object data[] = new Object[2];
				JSONArray sys_arr = jresult.getJSONArray("notice");
				// comment is always created, so slot 0 holds a Comment even when notice is empty;
				// in that case this method sets none of its fields.
				Comment comment = new Comment();
				if (sys_arr != null && sys_arr.length() > 0) {
					// Only the first notice entry is used. Its content is optional, while title
					// and add_time are required.
					JSONObject jsonSys = sys_arr.getJSONObject(0); // 取出第一条 系统消息
					comment.setName(jsonSys.getString("title")); // 标题
					if (jsonSys.has("content"))
						comment.setContent(jsonSys.getString("content")); // 内容
					comment.setTime(jsonSys.getString("add_time")); // 时间
				}
				List<Comment> list = new ArrayList<Comment>();

				JSONArray arr = jresult.getJSONArray("list");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject objItem = arr.getJSONObject(i);
						Comment obj = new Comment();
						obj.setId(objItem.getString("id"));
						obj.setName(objItem.getString("nick_name")); // 名字

						obj.setContent(objItem.getString("content"));
						obj.setFloor(objItem.getString("floor"));
						String img_url = objItem.getString("img_url");
						// A non-empty avatar path gets NEW_IMG_URL; an empty one stays "".
						obj.setImgUrl(img_url.equals("") ? ""
								: Constants.NEW_IMG_URL + img_url);
						String thumb_img_url = objItem
								.getString("thumb_img_url");

						obj.setThumb_img_url(img_url.equals("") ? ""
								: Constants.NEW_IMG_URL + thumb_img_url);
						obj.setTime(objItem.getString("add_time"));
						// at_user_name is required on every row, so one missing value fails the
						// whole page.
						obj.setAt_user_name(objItem.getString("at_user_name"));

						list.add(obj);
					}
				}

				data[0] = comment;
				data[1] = list;
				msg.setData(data);
			}
		} catch (Exception e) {
			msg.setMsg("数据解析异常");
			e.printStackTrace();
		}
		return msg;

	}

	/**
	 * Parses an advert reply, fresh or cached, into data = [List<News> banners, News notice or
	 * null]. On failure msg becomes the load-failure text.
	 */
	public static Msg adsJson(String value) {
		Msg msg = new Msg();
		try {

			JSONObject jresult = new JSONObject(value);
			msg.setSuccess(jresult.getString("success").equalsIgnoreCase(
					"true"));
			if (jresult.has("code")) {
				msg.setStatusCode(jresult.getString("code"));
			}
			msg.setMsg(jresult.getString("msg"));

			if (msg.isSuccess()) {
				jresult = jresult.getJSONObject("result");
				JSONArray jsonArray = jresult.getJSONArray("advert");
				int count = jsonArray.length();
				List<News> picList = new ArrayList<News>();
				for (int i = 0; i < count; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String img_url = obj.getString("img_url");
					String target_url = obj.getString("target_url");

					// Empty image paths stay "" and all others get NEW_IMG_URL. target_url is
					// stored as given.
					if (!img_url.equals(""))
						img_url = Constants.NEW_IMG_URL + img_url;

					News info = new News();
					info.setBigPictureUrl(img_url);
					info.setTargetURL(target_url);
					picList.add(info);

				}
				// 获取系统公告
				JSONArray jNoticeArr = jresult.getJSONArray("notice");
				News info = null;
				// Only the first notice is kept. Its link is Constants.system_notice_url followed
				// by its id, e.g. id "7" gives system_notice_url + "7".
				if (jNoticeArr.length() > 0) {
					JSONObject objNotice = jNoticeArr.getJSONObject(0);
					info = new News();
					info.setId(objNotice.getString("id"));
					info.setNewsTitle(objNotice.getString("title")); // 公告标题
					info.setTargetURL(Constants.system_notice_url
							+ objNotice.getString("id"));
				}
				Object objs[] = new Object[2];
				objs[0] = picList;
				// objs[1] stays null when there is no notice, so callers must null-check slot 1.
				// Slot 0 is always a list, possibly empty.
				if (info != null)
					objs[1] = info;

				msg.setData(objs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("加载失败");
		}
		return msg;

	}

	/**
	 * 标记某类消息为已读
	 * 
	 * @param type
	 *            消息类型
	 * @return
	 */
	public static Msg user_read_message(String token, String type) {
		// Sends the token and message type. The reply gives only success, code and msg, and data
		// is never set.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("type", type);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg message = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "user_read_message";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject jresult = new JSONObject(result);
				message.setSuccess(jresult.getString("success")
						.equalsIgnoreCase("true"));
				if (jresult.has("code")) {
					message.setStatusCode(jresult.getString("code"));
				}
				message.setMsg(jresult.getString("msg"));
			} catch (Exception e) {
				message.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * get_user_no_read_count
	 */
	public static Msg get_user_no_read_count(String token) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Msg message = new Msg();
		Map<String, String> pairs = new HashMap<String, String>();
		String methodName = "get_user_no_read_count";

		pairs.put("methodName", methodName);
		pairs.put("parames", jsonObj.toString());

		String result = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad",
				pairs);

		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject jresult = new JSONObject(result);

				message.setSuccess(jresult.getString("success")
						.equalsIgnoreCase("true"));
				if (jresult.has("code")) {
					message.setStatusCode(jresult.getString("code"));
				}
				message.setMsg(jresult.getString("msg"));
				if (message.isSuccess()) {
					// The count is read from the first element of the result array under
					// NoReadCount and returned as text. An empty array throws, which leaves data
					// unset and msg set to the parse-error text.
					JSONArray resultArr = jresult.getJSONArray("result");

					String count = resultArr.getJSONObject(0).getString(
							"NoReadCount");
					message.setData(count);
				}
			} catch (Exception e) {
				message.setMsg("数据解析异常");
				e.printStackTrace();
			}
		}
		return message;
	}
}
