/*
 * Static client calls for the red-envelope backend. Each method builds request parameters, posts
 * them through HttpUtils_2.connect, and turns the JSON reply into a Msg carrying a success flag,
 * an optional code, a message and a typed payload. Most calls wrap their arguments as a JSON
 * string under "parames", name the server operation in "methodName", and post to NEW_URL +
 * "CaseMethad"; a few post flat form fields to named endpoints instead. Replies are read the same
 * way: "success" is compared to "true" ignoring case, "code" is read only if present, "msg" is
 * always read, and the payload is usually read only on success. A null or blank reply returns the
 * Msg as constructed, and a parse exception replaces the message with the fixed parse-error text
 * while keeping fields already set; the only state outside a call is the Preferences cache that
 * hb_pool_v1_2 writes.
 */
package com.belrenix.redenvelope.manager;

import android.content.Context;
import android.text.TextUtils;

import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.AtInfo;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.entity.CouponDetail;
import com.belrenix.redenvelope.entity.LuckGrabEntity;
import com.belrenix.redenvelope.entity.LuckRedMealEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.News;
import com.belrenix.redenvelope.entity.RedDetail;
import com.belrenix.redenvelope.entity.RedRecordClassify;
import com.belrenix.redenvelope.entity.ShareLimit;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.AppUtil;
import com.belrenix.redenvelope.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, so calls share no state and each one returns its own new Msg. The
 * methods only differ in the parameters they send and in how they map the reply onto entity
 * objects.
 */
public class RedManager {

	/**
	 * 红包池列表接口
	 * 
	 * @return
	 */
	public static Msg hb_pool(String token, String type, String province,
			String city, String longitude, String latitude, int page_index) {
		// Unlike most methods here, this one posts flat form fields straight to the hb_pool
		// endpoint rather than a methodName and parames pair. Location and type filters go in as
		// given, with no substitution for empty strings.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type);
		params.put("province", province);
		params.put("city", city);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("page_index", String.valueOf(page_index));
		// The page size is not a parameter: it always comes from Constants.loadDataSize, so
		// callers choose only which page to load.
		params.put("page_size", String.valueOf(Constants.loadDataSize));
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "hb_pool", params);
		// A null or whitespace-only reply skips parsing entirely and the Msg is returned exactly
		// as its constructor made it, with no message set here and no data.
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				// success is true only when the field's text equals "true" ignoring case, so
				// "True" and "TRUE" pass; a JSON boolean true also passes because getString
				// renders it as the text "true".
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				// code is optional and keeps the Msg default when absent. msg, by contrast, is
				// required: a reply without it throws, and the catch below replaces the message
				// with the parse-error text.
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					// On success result must be an object holding total_count and a pool array.
					// total_count is kept as the Msg result string, separate from the list stored
					// as data.
					rootObject = rootObject.getJSONObject("result");
					msg.setResult(rootObject.getString("total_count"));
					List<RedDetail> list = new ArrayList<RedDetail>();
					JSONArray array = rootObject.getJSONArray("pool");
					int count = array.length();
					JSONObject rootObject1;
					RedDetail red;
					// Every entry must carry id, title, content, payable_amount, hb_status,
					// grab_status and begin_time; a single entry missing one of them aborts the
					// loop and no list is attached at all.
					for (int i = 0; i < count; i++) {
						rootObject1 = array.getJSONObject(i);
						red = new RedDetail();
						red.setId(rootObject1.getString("id"));
						red.setTitle(rootObject1.getString("title"));
						red.setContent(rootObject1.getString("content"));
						red.setPrice(rootObject1.getString("payable_amount"));
						// isFinish is the inverse of hb_status here: "True" in any case means not
						// finished, and any other value, including "False" or an empty string,
						// marks the envelope finished.
						red.setFinish(!rootObject1.getString("hb_status")
								.equalsIgnoreCase("True"));
						red.setHaveGot(rootObject1.getString("grab_status")
								.equalsIgnoreCase("True"));
						red.setTime(rootObject1.getString("begin_time"));
						// range is optional per entry; when it is absent the description is set to
						// an empty string so it is never left at its default.
						if (rootObject1.has("range")) {
							red.setDescription(rootObject1.getString("range"));
						} else {
							red.setDescription("");
						}
						list.add(red);
					}
					// An empty pool array still produces an empty list as data, so on success the
					// data is never null.
					msg.setData(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 红包池列表接口，第一页数据同时缓存到本地
	 * 
	 * @return
	 */
	public static Msg hb_pool_v1_2(String token, String type, String province,
			String city, String longitude, String latitude, int page_index,int order_type,String keywords,String ids_str,Context context) {
		// The request body is built as a JSON object, sent as a string under parames, with
		// hb_get_pool_list_v1_7 naming the server operation.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("type", type);
			jsonObject.put("province", province);
			jsonObject.put("city", city);
			// longitude and latitude must not be null, since equals is called on them and only
			// JSONException is caught here. An empty string is sent as "0", so a missing location
			// becomes longitude 0 and latitude 0.
			jsonObject.put("longitude", longitude.equals("") ? "0"
					: longitude);
			jsonObject
					.put("latitude", latitude.equals("") ? "0" : latitude);
			jsonObject.put("page_index", String.valueOf(page_index));
			jsonObject.put("page_size", String.valueOf(Constants.loadDataSize));
			jsonObject.put("order_type", order_type);
			jsonObject.put("keywords", keywords);
			// ids_str is sent as the fixed list 1,2,3,4 when order_type is 4 and as an empty
			// string for every other order_type.
			jsonObject.put("ids_str", order_type == 4 ? "1,2,3,4" : "");
			// context must be usable both here, for the app version sent with the request, and
			// below, where it opens the Preferences cache.
			jsonObject.put("app_version", AppUtil.getVersion(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_get_pool_list_v1_7");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			// Caching happens before parsing and stores the raw reply text, so a failure reply on
			// page one is cached as well. Only the first page is stored, and the stored string has
			// the format that poolJson parses.
			Preferences pre = new Preferences(context);
			if (page_index == 1) {
				// The cache slot depends on type and order: type "5" with order_type 8 goes to the
				// task cache, type "-1" to the red-detail list cache, type "7" to the circle list
				// cache. Any other combination, for example type "5" with order_type 1, is not
				// cached.
				if ("5".equals(type) && order_type == 8) {
					pre.setTaskData(result);
				} else if ("-1".equals(type)) {
					pre.setRedDetailListData(result);
				} else if ("7".equals(type)) {
					pre.setCircleListData(result);
				}
			}
			// msg is replaced by the parsed result; on a blank reply the Msg constructed above is
			// returned unchanged instead.
			msg = poolJson(result);
		}
		return msg;
	}

	/**
	 * Parses a pool-list reply string, in the format hb_pool_v1_2 fetches and caches, into a Msg
	 * whose result is total_count and whose data is a list of RedDetail. It does not check for
	 * null or blank input: either one throws inside the try and yields the parse-error message.
	 */
	public static Msg poolJson(String result) {
		Msg msg = new Msg();
		try {
			JSONObject rootObject = new JSONObject(result);
			msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
					"true"));
			if (rootObject.has("code")) {
				msg.setStatusCode(rootObject.getString("code"));
			}
			msg.setMsg(rootObject.getString("msg"));
			if (msg.isSuccess()) {
				rootObject = rootObject.getJSONObject("result");
				// total_count is stored as the Msg result text, separate from the list, so callers
				// can compare it with the number of items loaded so far.
				msg.setResult(rootObject.getString("total_count"));
				List<RedDetail> list = new ArrayList<RedDetail>();
				JSONArray array = rootObject.getJSONArray("pool");
				int count = array.length();
				JSONObject rootObject1;
				RedDetail red;
				for (int i = 0; i < count; i++) {
					rootObject1 = array.getJSONObject(i);
					red = new RedDetail();
					red.setId(rootObject1.getString("id"));
					red.setTitle(rootObject1.getString("title"));
					red.setContent(rootObject1.getString("content"));
					red.setPrice(rootObject1.getString("payable_amount"));
					// hb_status is read with getBoolean, which accepts a JSON boolean or the
					// strings true and false in any case, and its value is used directly as
					// isFinish. Any other value throws and loses the whole page.
					red.setFinish(rootObject1.getBoolean("hb_status"));
					red.setHaveGot(rootObject1.getString("grab_status")
							.equalsIgnoreCase("True"));
					red.setTime(rootObject1.getString("begin_time"));
					red.setCover_img_url((rootObject1
							.getString("cover_img_url")));
					red.setNick_name(rootObject1.getString("nick_name"));
					red.setComment_count(rootObject1.getString("comment_count"));
					red.setIs_v(rootObject1.getString("is_v"));
					red.setType(rootObject1.getString("type"));
					// Types "3" and "6" take their description from RangeString and every other
					// type from TypeName; each entry must contain the key its branch reads or the
					// page fails to parse.
					if ("3".equals(red.getType()) 
							|| "6".equals(red.getType())) {
						red.setDescription(rootObject1
								.getString("RangeString"));
					} else {
						red.setDescription(rootObject1.getString("TypeName"));
					}

					list.add(red);
				}
				// An empty pool array still yields an empty list, so a successful call always
				// carries a list as data.
				msg.setData(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.setMsg("数据解析异常");
		}
		return msg;
	}

	/**
	 * 红包详情
	 * 
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg hb_detail(String token, String hb_id) {
		// Fetches one envelope's full detail through hb_get_detail_v1_2; on success data is a
		// single RedDetail and there is no result string.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_get_detail_v1_2");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					// All detail fields live under result.detail and nearly all are required, so a
					// reply missing any one of them ends in the parse-error message with no data
					// attached.
					JSONObject objRed = rootObject.getJSONObject("detail");
					RedDetail red = new RedDetail();
					red.setId(objRed.getString("id"));
					red.setTitle(objRed.getString("title"));
					red.setContent(objRed.getString("content"));
					red.setPrice(objRed.getString("total_amount"));
					red.setUnitPrice(objRed.getString("price"));
					red.setCollected(objRed.getString("favorite_status")
							.equalsIgnoreCase("True"));
					// Counts arrive as strings. An empty string leaves the field at its default; a
					// non-numeric value such as "12a" throws NumberFormatException and fails the
					// parse. For example total_count "20" gives totalNum 20.
					String tempStr = objRed.getString("total_count");
					if (!tempStr.equals("")) {
						red.setTotalNum(Long.parseLong(tempStr));
					}
					tempStr = objRed.getString("has_open_count");
					if (!tempStr.equals("")) {
						red.setReceiveNum(Long.parseLong(tempStr));
					}
					tempStr = objRed.getString("delay_seconds");
					if (!tempStr.equals("")) {
						red.setDelaySeconds(Integer.parseInt(tempStr));
					}
					red.setStatusCode(objRed.getString("status"));
					red.setStatus(objRed.getString("status_title"));
					// Same inverse reading as in hb_pool: hb_status "True" in any case means not
					// finished, anything else means finished.
					red.setFinish(!objRed.getString("hb_status").equalsIgnoreCase(
							"True"));
					red.setHaveGot(objRed.getString("grab_status")
							.equalsIgnoreCase("True"));
					red.setOpen(objRed.getString("is_open")
							.equalsIgnoreCase("True"));
					// The id of the caller's grab record, hg_id, is kept on the RedDetail so that
					// a later open call can be made from it.
					red.setGrabRecordId(objRed.getString("hg_id"));
					red.setType_title(objRed.getString("type_title"));
					red.setRange(objRed.getString("range"));
					// is_danbao and the boolean flags below go through getBoolean, which accepts
					// JSON booleans or true and false strings; an empty string throws and fails
					// the whole detail.
					red.setIs_danbao(objRed.getBoolean("is_danbao"));
					red.setTotal_left_count(objRed.getString("total_left_count"));
					red.setCover_img_url(objRed.getString("cover_img_url"));
					red.setComment_count(objRed.getString("comment_count"));
					
					red.setUserId(objRed.getString("user_id"));
						
					red.setTime(objRed.getString("send_time"));
					red.setName(objRed.getString("nick_name"));
					red.setTotalSendMoney(objRed.getString("has_send_amount"));
					red.setPhone(objRed.getString("mobile"));
					red.setTel(objRed.getString("telphone"));
					red.setWeiXin(objRed.getString("weixin"));
					red.setDescription(objRed.getString("remark"));
					red.setCompanyV(objRed.getString("is_v").equalsIgnoreCase(
							"True"));
					red.setSecretJson(objRed.getString("private_json"));
					
					red.setSex(objRed.getString("sex"));
					red.setAge(objRed.getString("age"));
					red.setJob(objRed.getString("job"));
					red.setQQ(objRed.getString("qq"));
					
					red.setCurrent_u_id(objRed.getString("current_u_id"));
					red.setCurrent_u_amount(objRed.getString("current_u_amount"));
					
					red.setCan_trans(objRed.getString("can_trans"));
					red.setInvitation_code(objRed.getString("invitation_code"));
					red.setPre_load_seconds(objRed.getString("pre_load_seconds"));
					red.setEnable_reward(objRed.getBoolean("enable_reward"));
					red.setEnable_share(objRed.getBoolean("enable_share"));
					red.setMust_share(objRed.getBoolean("must_share"));
					// hb_link_num and can_open_linknum go through getInt, which accepts JSON
					// numbers and numeric strings but throws on an empty string.
					red.setHb_link_num(objRed.getInt("hb_link_num"));
					red.setIs_repeat(objRed.getBoolean("is_repeat"));
					red.setCan_open_linknum(objRed.getInt("can_open_linknum"));
					red.setIs_allow_repeat(objRed.getBoolean("is_allow_repeat"));
					red.setShare_host(objRed.getString("share_host"));
					red.setStart_time(objRed.getString("start_time"));
					red.setEnd_time(objRed.getString("end_time"));
					
					// cover_img_url is set a second time, now prefixed with share_host, so the
					// value kept is share_host followed by the raw path and the earlier assignment
					// does not survive. It must stay after the share_host setter because it reads
					// that value back.
					red.setCover_img_url(red.getShare_host()+objRed.getString("cover_img_url"));
					red.setType(objRed.getString("type"));
					
					red.setHb_type(objRed.getString("hb_type"));
					
					String u_img_url = objRed.getString("u_img_url");
					// An empty avatar path stays empty rather than becoming the bare image base
					// URL, so callers can test for an empty string.
					red.setImgUrl(u_img_url.equals("") ? "" : Constants.NEW_IMG_URL + u_img_url);
					
					// 图片地址以","分隔，每项取"|"前的部分
					String img_urls = objRed.getString("img_url");
					List<News> newsList = new ArrayList<News>();
					// For img_url "a.jpg|s.jpg,,b.jpg" the loop yields two items, NEW_IMG_URL +
					// "a.jpg" and NEW_IMG_URL + "b.jpg", and the empty middle piece is skipped. An
					// empty img_url gives an empty list, never null.
					if(!StringUtil.isStringEmpty(img_urls)){
						String[] imgUrl = img_urls.split(",");
						if(imgUrl != null && imgUrl.length > 0){
							for (String str : imgUrl) {
								if(!StringUtil.isStringEmpty(str)){
									// A piece that is only "|" splits into an empty array because
									// split drops trailing empty strings, so the length check
									// skips it; a piece like "|x" keeps an empty first part and
									// adds an item with an empty URL.
									String[] imgs = str.split("\\|");
									if(imgs != null && imgs.length > 0){
										News item = new News();
										item.setBigPictureUrl(imgs[0].equals("") ? "" : Constants.NEW_IMG_URL + imgs[0]);
										newsList.add(item);
									}
								}
								
							}
						}
					}
					// The image list is attached on every successful parse, possibly empty, so the
					// detail's news list is not left unset.
					red.setNewsList(newsList);
					msg.setData(red);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 当前红包的抢红包记录
	 * 
	 * @param hb_id
	 * @param page_index
	 * @param page_size
	 * @return
	 */
	public static Msg hb_grab_records(String hb_id, String page_index,String page_size) {
		// Pages the grab records of one envelope; page_index and page_size are passed through as
		// strings exactly as the caller gives them.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("hb_id", hb_id);
			jsonObject.put("page_index", page_index);
			jsonObject.put("page_size", page_size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_this_grab_records_list");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					JSONObject jsonObject2 = rootObject.getJSONObject("result");
					String total = jsonObject2.getString("total_count");
					// share_min_amount is read once per page and copied into every record's value,
					// so each BaseEntity carries the same threshold; a missing or non-numeric
					// value fails the whole page.
					double min = jsonObject2.getDouble("share_min_amount");
					JSONArray arrayRecord = jsonObject2.getJSONArray("records");
					List<BaseEntity> list = new ArrayList<BaseEntity>();
					JSONObject itemObj;
					BaseEntity obj;
					// An empty records array yields an empty list with the total, not an error.
					if(arrayRecord != null && arrayRecord.length() > 0){
						for (int i = 0; i < arrayRecord.length(); i++) {
							itemObj = arrayRecord.getJSONObject(i);
							obj = new BaseEntity();
							obj.setId(itemObj.getString("id"));
							String imgUrl = itemObj.getString("img_url");
							if (!StringUtil.isStringEmpty(imgUrl)) {
								// Records with an empty img_url keep the entity's default image
								// URL instead of the bare base URL.
								obj.setImgUrl(Constants.NEW_IMG_URL + imgUrl);
							}
							obj.setName(itemObj.getString("nick_name"));
							obj.setPrice(itemObj.getString("price"));
							obj.setTime(itemObj.getString("grab_time"));
							obj.setValue(min);
							list.add(obj);
						}
					}
					// Data is an Object array of {total_count string, record list}; callers must
					// cast by position. user_hongbao_log and user_get_hongbao_log_bytype use the
					// reverse order.
					Object[] resultData = new Object[2];
					resultData[0] = total;
					resultData[1] = list;
					msg.setData(resultData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 领取红包
	 * 
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg hb_grab(String token, String hb_id) {
		// Grabs an envelope through hb_user_grab_bytoken and returns only success, code and
		// message; no data is attached even on success.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_grab_bytoken");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 红包评论
	 * 
	 * @param token
	 * @return
	 */
	public static Msg hb_comment(String token, String hb_id, String content,
			String at_user_id) {
		// Posts a comment through hb_user_comment. A null at_user_id leaves that key out of the
		// JSON, because org.json removes a mapping when put is given null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
			jsonObject.put("content", content);
			jsonObject.put("at_user_id", at_user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_comment");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 当前红包评论接口
	 * 
	 * @param hb_id
	 * @param page_index
	 * @param page_size
	 * @return
	 */
	public static Msg hb_comment_list(String hb_id,String page_index,String page_size) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("hb_id", hb_id);
			jsonObject.put("page_index", page_index);
			// The page_size sent in the body is Constants.loadDataSize, as a JSON number rather
			// than a string.
			jsonObject.put("page_size", Constants.loadDataSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_this_comment_list_v1_2");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					List<Comment> list = new ArrayList<Comment>();
					JSONObject jsonObject2 = rootObject.getJSONObject("result");
					String total = jsonObject2.getString("total_count");
					JSONArray array = jsonObject2.getJSONArray("list");
					JSONObject objItem;
					Comment obj;
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							objItem = array.getJSONObject(i);
							obj = new Comment();
							obj.setId(objItem.getString("id"));
							obj.setName(objItem.getString("nick_name"));
							obj.setContent(objItem.getString("content"));
							// floor is optional per comment; without it the comment keeps its
							// default floor.
							if(objItem.has("floor")){
								obj.setFloor(objItem.getString("floor"));
							}
							String imgUrl = objItem.getString("thumb_img_url");
							// An empty thumbnail path stays empty instead of becoming the bare
							// image base URL.
							obj.setImgUrl(imgUrl
									.equals("") ? "" : Constants.NEW_IMG_URL
									+ imgUrl);
							obj.setTime(objItem.getString("add_time"));
							obj.setAt_user_name(objItem.getString("at_user_name"));
							list.add(obj);
						}
					}
					// Data is {total_count string, comment list}, the same order as
					// hb_grab_records.
					Object[] obj1 = { total, list };
					msg.setData(obj1);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 收藏红包
	 * 
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg hb_favorite(String token, String hb_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_favorite");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					// The result text becomes a Boolean: "True" in any case gives true, while an
					// empty string or any other text gives false.
					boolean isCollect = false;
					String resultData = rootObject.getString("result");
					if (!resultData.equals("")) {
						if (resultData.equalsIgnoreCase("True")) {
							isCollect = true;
						} else {
							isCollect = false;
						}
					}
					// On success data is always a Boolean, never null, so callers can unbox it
					// without a null check.
					msg.setData((Boolean) isCollect);

				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 抢到红包后，用户点击开红包操作
	 * 
	 * @param token
	 * @param grab_id
	 * @param shareType 分享类型
	 * @return
	 */
	public static Msg hb_open(String token, String grab_id,String shareType) {
		// This variant also sends the share type under the key type and calls
		// hb_user_open_take_money_v1_1; the two-argument overload below calls
		// hb_user_open_take_money without it. Both return status and message only.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("grab_id", grab_id);
			jsonObject.put("type", shareType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_open_take_money_v1_1");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}
	/**
	 * Same request as the three-argument overload minus the share type, against the older server
	 * method name.
	 */
	public static Msg hb_open(String token, String grab_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("grab_id", grab_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_open_take_money");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 红包举报
	 * 
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg hb_report(String token, String hb_id, String reason) {
		// Sends a report with a free-text reason through hb_report; only status and message come
		// back.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
			jsonObject.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_report");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 个人中心--我的收藏列表
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_favorite(String token) {
		// Loads the caller's favourites through user_fav_hb_list, keyed only by token, with no
		// paging parameters.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_fav_hb_list");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					List<RedDetail> list = new ArrayList<RedDetail>();
					// Here result is itself the array, with no total_count or paging, so the whole
					// favourites list arrives in one reply.
					JSONArray arrayRecord = rootObject.getJSONArray("result");
					int count = arrayRecord.length();
					JSONObject rootObject1;
					RedDetail red;
					for (int i = 0; i < count; i++) {
						rootObject1 = arrayRecord.getJSONObject(i);
						red = new RedDetail();
						red.setId(rootObject1.getString("id"));
						red.setTitle(rootObject1.getString("title"));
						red.setContent(rootObject1.getString("content"));
						red.setPrice(rootObject1.getString("payable_amount"));
						red.setTime(rootObject1.getString("send_time"));
						red.setType_title(rootObject1.getString("type_title"));
						red.setNick_name(rootObject1.getString("nick_name"));
						red.setComment_count(rootObject1
								.getString("comment_count"));
						red.setDescription(rootObject1.getString("range"));
						red.setStatus(rootObject1.getString("status_title"));
						red.setCover_img_url(rootObject1.getString("cover_img_url"));

						// isFinish is true only when status_title is exactly the literal "未抢空";
						// any other title, including an empty one, gives false, so the flag
						// depends on that exact wording.
						red.setFinish(rootObject1.getString("status_title")
								.equals("未抢空"));
						
						red.setType(rootObject1.getString("type"));

						list.add(red);
					}
					msg.setData(list);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 个人中心--我的领取列表
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_unreceive(String token) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_unreceive_hb_list_bytoken");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					List<RedDetail> list = new ArrayList<RedDetail>();
					JSONArray arrayRecord = rootObject.getJSONArray("result");
					int count = arrayRecord.length();
					JSONObject rootObject1;
					RedDetail red;
					for (int i = 0; i < count; i++) {
						rootObject1 = arrayRecord.getJSONObject(i);
						red = new RedDetail();
						red.setId(rootObject1.getString("id"));
						red.setTitle(rootObject1.getString("title"));
						red.setContent(rootObject1.getString("content"));
						red.setPrice(rootObject1.getString("payable_amount"));
						// The numeric status goes to statusCode and its display text to status, so
						// callers can branch on the code rather than the title.
						red.setStatusCode(rootObject1.getString("status"));
						red.setTime(rootObject1.getString("grab_time"));
						red.setStatus(rootObject1.getString("status_title"));
						red.setType_title(rootObject1.getString("type_title"));
						red.setNick_name(rootObject1.getString("nick_name"));
						red.setComment_count(rootObject1
								.getString("comment_count"));
						red.setDescription(rootObject1.getString("range"));
						red.setCover_img_url(rootObject1
								.getString("cover_img_url"));

						// isFinish is true only when status_title is exactly "待领取", the same
						// exact-match rule user_favorite uses with its own literal.
						red.setFinish(rootObject1.getString("status_title")
								.equals("待领取"));

						red.setType(rootObject1.getString("type"));

						list.add(red);

					}
					msg.setData(list);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 个人中心--抢红包记录
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_grab(String token) {
		// Loads the caller's grab history through user_grab_list_cs; data on success is a list of
		// BaseEntity carrying price, raw time and a day label.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_grab_list_cs");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					List<BaseEntity> list = new ArrayList<BaseEntity>();
					JSONArray arrayRecord = rootObject.getJSONArray("result");
					int count = arrayRecord.length();
					JSONObject rootObject1;
					BaseEntity red;
					for (int i = 0; i < count; i++) {
						rootObject1 = arrayRecord.getJSONObject(i);
						red = new BaseEntity();
						// The id is the row's position in this reply, "0", "1" and so on, so it is
						// not a server id and is unique only within one call.
						red.setId(i + "");
						red.setPrice(rootObject1.getString("price"));

						String time = rootObject1.getString("grab_time");
						red.setTime(time);
						if (!time.equals("")) {
							// The Date(String) constructor parses grab_time and the name becomes
							// its day as yyyy-MM-dd in the default locale and time zone. An
							// unparsable string throws IllegalArgumentException, which the catch
							// turns into the parse-error message with no list.
							Date strDate = new Date(time);
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.getDefault());
							red.setName(formatter.format(strDate));
						}

						list.add(red);
					}
					msg.setData(list);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 发红包
	 * 
	 * @param token
	 * @return
	 */
	public static Msg hb_create(String token, String type, String title,
			String content, String img_byte_str1, String img_byte_str2,
			String img_byte_str3, String province, String city, String range,
			String longitude, String latitude, String price,
			String everyday_count, String day_count,
			String delay_seconds_rate_id, String time, String is_need_receipt,
			String receipt_title, String bank_name, String bank_no,
			String tax_no) {
		// Three image strings plus location, pricing and receipt fields are wrapped in parames for
		// hb_user_create_before_v1_2. The overload further down sends eight images and extra
		// fields as flat form fields to a separate endpoint.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("type", type);
			jsonObject.put("title", title);
			jsonObject.put("content", content);
			jsonObject.put("img_byte_str1", img_byte_str1);
			jsonObject.put("img_byte_str2", img_byte_str2);
			jsonObject.put("img_byte_str3", img_byte_str3);
			jsonObject.put("province", province);
			jsonObject.put("city", city);
			jsonObject.put("range", range);
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("price", price);
			jsonObject.put("everyday_count", everyday_count);
			jsonObject.put("day_count", day_count);
			jsonObject.put("delay_seconds_rate_id", delay_seconds_rate_id);
			jsonObject.put("time", time);
			jsonObject.put("is_need_receipt", is_need_receipt);
			jsonObject.put("receipt_title", receipt_title);
			jsonObject.put("bank_name", bank_name);
			jsonObject.put("bank_no", bank_no);
			jsonObject.put("tax_no", tax_no);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_create_before_v1_2");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					// On success data is the new envelope's id string from result.id, the value
					// later calls such as hb_zhifu_by_balance take as hb_id.
					msg.setData(rootObject.getString("id"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 余额支付
	 * 
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg hb_zhifu_by_balance(String token, String hb_id) {
		// Pays for an envelope from the account balance by its id; only success, code and message
		// come back.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_zhifu_by_balance");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 我的发送--红包记录
	 * 
	 * @param type
	 *            状态类型
	 * @return
	 */
	public static Msg user_hongbao_log(String token, String type,
			String page_index, String page_size) {
		// Pages the caller's sent envelopes filtered by a status type; on success data is {list,
		// total_count}.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("type", type);
			jsonObject.put("page_index", page_index);
			jsonObject.put("page_size", page_size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_get_hongbao_log_bytype");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					List<RedDetail> list = new ArrayList<RedDetail>();
					JSONObject record = rootObject.getJSONObject("result");
					String total = record.getString("total_count");
					JSONArray arrayRecord = record.getJSONArray("logs");
					for (int i = 0; i < arrayRecord.length(); i++) {
						JSONObject rootObject1 = arrayRecord.getJSONObject(i);
						RedDetail red = new RedDetail();
						red.setId(rootObject1.getString("id"));
						red.setTitle(rootObject1.getString("title"));
						red.setContent(rootObject1.getString("content"));
						String time = rootObject1.getString("add_time");
						red.setStatusCode(rootObject1.getString("status"));
						red.setStatus(rootObject1.getString("status_title"));
						// receiveNum holds total_left_count and totalNum holds total_count; both
						// go through getInt, so numeric strings pass while an empty string throws
						// and fails the page.
						red.setReceiveNum(rootObject1.getInt("total_left_count"));
						red.setTotalNum(rootObject1.getInt("total_count"));
						// With an empty add_time, time and name keep their defaults. Otherwise one
						// parsed Date feeds two formats: time gets HH:mm and name gets yyyy-MM-dd,
						// so a row added at a quarter past two in the afternoon shows 14:15.
						if (!time.equals("")) {
							Date strDate = new Date(time);
							SimpleDateFormat formatter = new SimpleDateFormat(
									"HH:mm", Locale.getDefault());
							red.setTime(formatter.format(strDate));
							SimpleDateFormat formatClassify = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.getDefault());
							red.setName(formatClassify.format(strDate));
						}
						red.setType_title(rootObject1.getString("type_title"));
						// Every row gets types 1, a fixed marker the list consumer can test
						// without reading the server fields.
						red.setTypes(1);
						list.add(red);
					}
					// Order here is {list, total}, the reverse of hb_grab_records and
					// hb_comment_list, so callers must cast element 0 to the list.
					Object[] objs = { list, total };
					msg.setData(objs);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * Fetches the bill breakdown for an envelope via hb_send_amount_bill_detail. On success data
	 * is Object[4]: a BigDecimal[7] of amounts, the id, the order_no and the enable_unionpay
	 * Boolean.
	 */
	public static Msg hb_amount_detail(String token, String hb_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_send_amount_bill_detail");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					Object[] returnData = new Object[4];
					// Slots map fixed keys: 0 payable_amount, 1 delay_amount, 2 receipt_fee, 3
					// poundage, 4 receipt_express_fee, 5 total_amount, 6 amount. An empty string
					// leaves its slot null, so callers must null-check each one.
					BigDecimal[] value = new BigDecimal[7];
					rootObject = rootObject.getJSONObject("result");
					String tempStr = rootObject.getString("payable_amount");
					if (!tempStr.equals("")) {
						// BigDecimal keeps the decimal text exactly, so "10.50" stays 10.50 with
						// scale 2; a non-numeric string throws NumberFormatException and fails the
						// whole call.
						value[0] = new BigDecimal(tempStr);

					}
					tempStr = rootObject.getString("delay_amount");
					if (!tempStr.equals("")) {
						value[1] = new BigDecimal(tempStr);
					}
					tempStr = rootObject.getString("receipt_fee");
					if (!tempStr.equals("")) {
						value[2] = new BigDecimal(tempStr);
					}
					tempStr = rootObject.getString("poundage");
					if (!tempStr.equals("")) {
						value[3] = new BigDecimal(tempStr);
					}
					tempStr = rootObject.getString("receipt_express_fee");
					if (!tempStr.equals("")) {
						value[4] = new BigDecimal(tempStr);
					}
					tempStr = rootObject.getString("total_amount");
					if (!tempStr.equals("")) {
						value[5] = new BigDecimal(tempStr);
					}
					tempStr = rootObject.getString("amount");
					if (!tempStr.equals("")) {
						value[6] = new BigDecimal(tempStr);
					}
					returnData[0] = value;
					returnData[1] = rootObject.getString("id");
					returnData[2] = rootObject.getString("order_no");
					// enable_unionpay goes through getBoolean, so it accepts a JSON boolean or a
					// true or false string and lands in the array as a Boolean.
					returnData[3] = rootObject.getBoolean("enable_unionpay");
					msg.setData(returnData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * Reloads an existing envelope's fields via hb_user_superaddition_new. On success data is
	 * Object[4]: six basic strings, the image URL array, six pricing strings and the raw result
	 * JSON as text.
	 */
	public static Msg hb_superaddition(String hb_id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_superaddition_new");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				if (msg.isSuccess()) {
					Object[] returnData = new Object[4];
					// Both arrays start filled with empty strings and every slot is then
					// overwritten. value holds type, province, city, range, title, content in
					// indices 0 to 5.
					String[] value = { "", "", "", "", "", "" };
					String[] valueTwoStep = { "", "", "", "", "", "" };
					rootObject = rootObject.getJSONObject("result");
					value[0] = rootObject.getString("type");
					value[1] = rootObject.getString("province");
					value[2] = rootObject.getString("city");
					value[3] = rootObject.getString("range");
					value[4] = rootObject.getString("title");
					value[5] = rootObject.getString("content");
					
					// splitStr stays null when img_url is empty, so returnData[1] can be null.
					// Otherwise each non-empty piece is prefixed with NEW_IMG_URL in place and
					// empty pieces stay empty; "a.jpg,b.jpg" becomes two full URLs. Unlike
					// hb_detail, pieces are not split on "|".
					String[] splitStr = null;
					String imgUrls = rootObject.getString("img_url");
					if (!imgUrls.equals("")) {
						splitStr = imgUrls.split(",");
						if (splitStr != null && splitStr.length > 0) {
							for (int i = 0; i < splitStr.length; i++) {
								if (!splitStr[i].equals("")) {
									splitStr[i] = Constants.NEW_IMG_URL
										+ splitStr[i];
								}
							}
						}
					}					
					// valueTwoStep holds price, everyday_count, day_count, delay_seconds, time and
					// is_need_receipt in indices 0 to 5.
					valueTwoStep[0] = rootObject.getString("price");
					valueTwoStep[1] = rootObject.getString("everyday_count");
					valueTwoStep[2] = rootObject.getString("day_count");
					valueTwoStep[3] = rootObject.getString("delay_seconds");
					valueTwoStep[4] = rootObject.getString("time");
					valueTwoStep[5] = rootObject.getString("is_need_receipt");
					returnData[0] = value;
					returnData[1] = splitStr;
					returnData[2] = valueTwoStep;
					// The whole result object is kept as text so that any field not copied into
					// the arrays remains reachable by the caller.
					returnData[3] = rootObject.toString();
					msg.setData(returnData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 延迟秒数,最小金额 接口:send_delay_seconds_to_rate 描述:拉取延迟秒数列表、每个红包的最小开红包额
	 * 
	 * @return
	 */
	public static Msg delay_seconds_rate() {
		// The call needs no arguments, so parames is sent as an empty string.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "send_delay_seconds_to_rate");
		params.put("parames", "");
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// returndata is attached even when success is false, so a failed call still
				// carries a three-slot array whose slots are all null.
				Object[] returndata = new Object[3];

				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					List<BaseEntity> showTimeList = new ArrayList<BaseEntity>();
					returndata[0] = rootObject.getString("hb_min_price");// 最小塞的钱数
					returndata[1] = rootObject.getString("hb_min_amount");// 最小红包总金额
					// delay_seconds_rate may be an empty string instead of an array, which leaves
					// the option list empty. Any other non-array value throws and fails the call.
					if (!rootObject.getString("delay_seconds_rate").equals("")) {
						JSONArray array = rootObject
								.getJSONArray("delay_seconds_rate");
						BaseEntity item ;
						JSONObject objInfo;
						if(array != null && array.length() > 0){
							for (int i = 0; i < array.length(); i++) {
								objInfo = array.getJSONObject(i);
								item = new BaseEntity();
								item.setId(objInfo.getString("id"));
								// Each option shows its seconds with the 秒 suffix, so
								// delay_seconds "5" gives name "5秒" and time "5", while id keeps
								// the option's own id.
								item.setName(objInfo.getString("delay_seconds")
										+ "秒");
								item.setTime(objInfo.getString("delay_seconds"));
								showTimeList.add(item);
							}
						} 
						
					}
					// The option list is set only on success, so on failure returndata[2] stays
					// null rather than empty.
					returndata[2] = showTimeList;
				}
				msg.setData(returndata);

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 分享条件
	 * 
	 * @param token
	 * @return
	 */
	public static Msg share_limit(String token) {
		// Reads the caller's share conditions through user_share_limit_condition, keyed only by
		// token.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_share_limit_condition");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));

				// The ShareLimit is created before the success check and attached either way, so a
				// failed call returns a default ShareLimit rather than no data.
				ShareLimit limit = new ShareLimit();
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					// Each platform flag is true only for the string "True" in any case and is
					// paired with a count string; the four pairs are wf, wc, qz and sw.
					limit.setWf(rootObject.getString("wf").equalsIgnoreCase(
							"True"));
					limit.setWf_count(rootObject.getString("wf_count"));
					limit.setWc(rootObject.getString("wc").equalsIgnoreCase(
							"True"));
					limit.setWc_count(rootObject.getString("wc_count"));
					limit.setQz(rootObject.getString("qz").equalsIgnoreCase(
							"True"));
					limit.setQz_count(rootObject.getString("qz_count"));
					limit.setSw(rootObject.getString("sw").equalsIgnoreCase(
							"True"));
					limit.setSw_count(rootObject.getString("sw_count"));
					limit.setShare_min_amount(rootObject
							.getString("share_min_amount"));

					limit.setShare_host(rootObject.getString("share_host"));
				}
				msg.setData(limit);

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 发红包接口(第四步)
	 * 
	 * @param token
	 * @return
	 */
	public static Msg hb_create(String token, String type, String title,
			String content, String cover_img_byte_str, String img_byte_str1,
			String img_byte_str2, String img_byte_str3, String img_byte_str4,
			String img_byte_str5, String img_byte_str6, String img_byte_str7,
			String img_byte_str8, String province, String city, String range,
			String longitude, String latitude, String price,
			String everyday_count, String day_count,
			String delay_seconds_rate_id, String time, String is_need_receipt,
			String receipt_title, String bank_name, String bank_no,
			String tax_no, String forwarding_packages_id,
			String formula_multiple, String start_time, String end_time) {
		// This overload posts every field as a flat form parameter to the hb_create_v1_2_9
		// endpoint instead of wrapping them in parames, so values travel exactly as given,
		// including empty image strings.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type);
		params.put("title", title);
		params.put("content", content);
		params.put("cover_img_byte_str", cover_img_byte_str);
		params.put("img_byte_str1", img_byte_str1);
		params.put("img_byte_str2", img_byte_str2);
		params.put("img_byte_str3", img_byte_str3);
		params.put("img_byte_str4", img_byte_str4);
		params.put("img_byte_str5", img_byte_str5);
		params.put("img_byte_str6", img_byte_str6);
		params.put("img_byte_str7", img_byte_str7);
		params.put("img_byte_str8", img_byte_str8);
		params.put("province", province);
		params.put("city", city);
		params.put("range", range);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("price", price);
		params.put("everyday_count", everyday_count);
		params.put("day_count", day_count);
		params.put("delay_seconds_rate_id", delay_seconds_rate_id);
		params.put("time", time);
		params.put("is_need_receipt", is_need_receipt);
		params.put("receipt_title", receipt_title);
		params.put("bank_name", bank_name);
		params.put("bank_no", bank_no);
		params.put("tax_no", tax_no);
		params.put("forwarding_packages_id", forwarding_packages_id);
		//定单价格计算公式
		params.put("formula_multiple", formula_multiple);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		String result = com.belrenix.redenvelope.util.HttpUtils_2.connect(
				Constants.NEW_URL + "hb_create_v1_2_9", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					msg.setData(rootObject.getString("id"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 个人中心--我的发红包
	 * 
	 * @param token
	 * @return
	 */
	public static Msg user_hongbao(String token) {
		// Fetches per-status counts of the caller's sent envelopes through
		// user_send_hongbao_list_v_1_2.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_send_hongbao_list_v_1_2");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					// All six counts stay as strings in one RedRecordClassify, and all six keys
					// must exist or the parse fails with no data.
					RedRecordClassify item = new RedRecordClassify();
					item.setDzf_count(rootObject.getString("dzf_count"));
					item.setShz_count(rootObject.getString("shz_count"));
					item.setYfb_count(rootObject.getString("yfb_count"));
					item.setYqw_count(rootObject.getString("yqw_count"));
					item.setWtg_count(rootObject.getString("wtg_count"));
					item.setYdj_count(rootObject.getString("ydj_count"));

					msg.setData(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 个人中心--删除红包
	 * 
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg user_hongbao_del(String token, String hb_id) {
		// Deletes one of the caller's envelopes by id through user_hongbao_delete; status and
		// message only.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_hongbao_delete");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				msg.isSuccess();

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 充值
	 * 
	 * @param token
	 * @param type
	 * @param amount
	 * @return
	 */
	public static Msg user_recharge(String token, String type, String amount) {
		// Starts a balance top-up; type and amount are sent as given and on success data carries
		// the resulting order.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("type", type);
			jsonObject.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_recharge_to_own_amount");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					// BaseEntity is reused as a carrier: id holds order_no and price holds amount.
					BaseEntity item = new BaseEntity();
					item.setId(rootObject.getString("order_no"));
					item.setPrice(rootObject.getString("amount"));
					msg.setData(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 获取转发红包的套餐列表
	 * 
	 * @return
	 */
	public static Msg get_hb_forwarding_packages() {
		// Loads forwarding packages; the call takes no input, so parames is an empty string.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "get_hb_forwarding_packages");
		params.put("parames", "");
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					JSONArray jsonArray = rootObject.getJSONArray("result");
					List<BaseEntity> list = new ArrayList<BaseEntity>();
					JSONObject obj;
					BaseEntity entity;
					for (int i = 0; i < jsonArray.length(); i++) {
						obj = jsonArray.getJSONObject(i);
						entity = new BaseEntity();
						entity.setId(obj.getString("id"));
						entity.setPrice(obj.getString("price"));
						// index holds number_of_copies as an int; a non-numeric value throws and
						// the whole package list is lost.
						entity.setIndex(obj.getInt("number_of_copies"));
						list.add(entity);
					}
					msg.setData(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 分享后将转发信息同步到到服务器
	 * 
	 * @return 分享链接
	 */
	public static Msg hb_forward_by_user(String token, String hb_id,
			String platform, String is_valid) {
		// Reports a share to the server with the platform and an is_valid flag, both sent as the
		// given strings.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
			jsonObject.put("platform", platform);
			jsonObject.put("is_valid", is_valid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_forward_by_user");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					// On success data is the share_url string taken from the result object.
					String url = rootObject.getJSONObject("result").getString(
							"share_url");
					msg.setData(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
		}
		return msg;
	}

	/**
	 * 验证使用
	 * 
	 * @param sellerToken
	 * @param code
	 * @return
	 */
	public static Msg use_belrenix_ticket(String sellerToken, String code) {
		// Uses a seller token under the key sellerToken, together with the ticket code; only
		// status and message come back.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sellerToken", sellerToken);
			jsonObject.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "use_belrenix_ticket");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				msg.isSuccess();

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 扫码查询
	 * 
	 * @param sellerToken
	 * @param code
	 * @return
	 */
	public static Msg get_ticket_info_for_seller(String sellerToken, String code) {
		// Looks a ticket up by code for a seller; on success data is a CouponDetail with an image
		// list.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sellerToken", sellerToken);
			jsonObject.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "get_ticket_info_for_seller");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");

					CouponDetail detail = new CouponDetail();
					// Keys in this reply are capitalised, unlike the snake_case keys elsewhere;
					// every key read here must be present or the parse fails.
					detail.setId(rootObject.getString("Id"));
					detail.setCode(rootObject.getString("Code"));
					detail.setHbId(rootObject.getString("HbId"));
					detail.setUserId(rootObject.getString("UserId"));
					detail.setAddTime(rootObject.getString("AddTime"));
					detail.setStartTime(rootObject.getString("StartTime"));
					detail.setEndTime(rootObject.getString("EndTime"));
					detail.setStatus(rootObject.getString("Status"));
					detail.setValid(rootObject.getBoolean("IsValid"));
					detail.setUserName(rootObject.getString("UserName"));
					detail.setTitle(rootObject.getString("Title"));
					detail.setSellerName(rootObject.getString("SellerName"));
					detail.setHbAddTime(rootObject.getString("HbAddTime"));
					detail.setAddUserId(rootObject.getString("AddUserId"));
					detail.setCoverImgUrl(rootObject.getString("CoverImgUrl"));
					detail.setImgUrl(rootObject.getString("ImgUrl"));
					detail.setContent(rootObject.getString("Content"));
					detail.setHeadImg(rootObject.getString("HeadImg"));
					detail.setV(rootObject.getBoolean("IsV"));
					detail.setStartTimeStr(rootObject.getString("StartTimeStr"));
					detail.setEndTimeStr(rootObject.getString("EndTimeStr"));
					detail.setAddTimeStr(rootObject.getString("AddTimeStr"));
					detail.setHbAddTimeStr(rootObject.getString("HbAddTimeStr"));

					List<News> newsList = new ArrayList<News>();
					// ImgUrl is split the same way as the detail images in hb_detail, with
					// TextUtils.isEmpty as the emptiness test for the whole string and for each
					// piece.
					if (!TextUtils.isEmpty(detail.getImgUrl())) {
						String[] imgUrl = detail.getImgUrl().split(",");
						if (imgUrl != null && imgUrl.length > 0) {
							for (String str : imgUrl) {
								if (!TextUtils.isEmpty(str)) {
									String[] imgs = str.split("\\|");
									if (imgs != null && imgs.length > 0) {
										News item = new News();
										item.setBigPictureUrl(imgs[0]
												.equals("") ? ""
												: Constants.NEW_IMG_URL
														+ imgs[0]);
										newsList.add(item);
									}
								}

							}
						}
					}

					// The cover image is appended last, after the ImgUrl images, even when
					// CoverImgUrl is empty; then the final item has an empty URL, and the list
					// always has at least one entry.
					News item = new News();
					item.setBigPictureUrl(
							detail.getCoverImgUrl().equals("") ? ""
									: Constants.NEW_IMG_URL
											+ detail.getCoverImgUrl());
					newsList.add(item);
					detail.setNewsList(newsList);

					msg.setData(detail);
				} else {
					// On failure the status code is read from code again, this time with no has
					// check, so this branch expects the failure reply to carry code.
					msg.setStatusCode(rootObject.getString("code"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 车圈 红包发布接口
	 */
	public static Msg hb_create_circle(String token, String type, String title,
			String content, String province, String city,
			String range, String longitude, String latitude,
			String cover_img_byte_str, String img_byte_str1,
			String img_byte_str2, String img_byte_str3, String img_byte_str4,
			String img_byte_str5, String img_byte_str6, String img_byte_str7,
			String img_byte_str8
			) {
		// Posts flat form fields to hb_create_circle; there are no price or count fields, only
		// text, location and up to nine image strings, the cover plus eight more.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type);
		params.put("title", title);
		params.put("content", content);
		params.put("province", province);
		params.put("city", city);
		params.put("range", range);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		params.put("cover_img_byte_str", cover_img_byte_str);
		params.put("img_byte_str1", img_byte_str1);
		params.put("img_byte_str2", img_byte_str2);
		params.put("img_byte_str3", img_byte_str3);
		params.put("img_byte_str4", img_byte_str4);
		params.put("img_byte_str5", img_byte_str5);
		params.put("img_byte_str6", img_byte_str6);
		params.put("img_byte_str7", img_byte_str7);
		params.put("img_byte_str8", img_byte_str8);
	
		String result = com.belrenix.redenvelope.util.HttpUtils_2.connect(
				Constants.NEW_URL + "hb_create_circle", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					BaseEntity entity = new BaseEntity();
					entity.setId(rootObject.getString("id"));
					// share_host is optional; when present it is carried in the BaseEntity's
					// imgUrl, otherwise imgUrl keeps its default, while id is always set on
					// success.
					boolean isHas = rootObject.has("share_host");
					if(isHas){
						entity.setImgUrl(rootObject.getString("share_host"));
					}
					msg.setData(entity);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 
	 * @param token
	 * @param type
	 * @param page_index
	 * @param page_size
	 * @return
	 */
	
	public static Msg user_get_hongbao_log_bytype(String token, String type,
			String page_index, String page_size) {
		// Calls the same server method as user_hongbao_log but maps rows differently: type and
		// status fields are kept, and the count fields are not read.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("type", type);
			jsonObject.put("page_index", page_index);
			jsonObject.put("page_size", page_size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_get_hongbao_log_bytype");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					List<RedDetail> list = new ArrayList<RedDetail>();
					JSONObject record = rootObject.getJSONObject("result");
					String total = record.getString("total_count");
					JSONArray arrayRecord = record.getJSONArray("logs");
					// Both formatters are created once per page and reused across rows, rather
					// than once per row as in user_hongbao_log.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"HH:mm", Locale.getDefault());
					SimpleDateFormat formatClassify = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					for (int i = 0; i < arrayRecord.length(); i++) {
						JSONObject rootObject1 = arrayRecord.getJSONObject(i);
						RedDetail red = new RedDetail();
						red.setId(rootObject1.getString("id"));
						red.setTitle(rootObject1.getString("title"));
						red.setContent(rootObject1.getString("content"));
						String time = rootObject1.getString("add_time");
						// An empty add_time leaves both time and name unset, as in
						// user_hongbao_log. An unparsable time throws IllegalArgumentException,
						// and the whole page is then reported as a parse failure with no data.
						if (!time.equals("")) {
							Date strDate = new Date(time);
							red.setTime(formatter.format(strDate));
							red.setName(formatClassify.format(strDate));
						}
						red.setType(rootObject1.getString("type"));
						
						// status is set twice: typeName first, then status_name, so only
						// status_name survives; both keys must still be present for the row to
						// parse.
						red.setStatus(rootObject1.getString("typeName"));
						red.setType_title(rootObject1.getString("type_title"));
						red.setStatusCode(rootObject1.getString("status"));
						red.setStatus(rootObject1.getString("status_name"));
						red.setTypes(1);
						list.add(red);
					}
					// Order is {list, total}, matching user_hongbao_log.
					Object[] objs = { list, total };
					msg.setData(objs);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}

	/**
	 * 删除车圈
	 * @param token
	 * @param hb_id
	 * @return
	 */
	public static Msg circle_delete_by_token(String token, String hb_id) {
		// Deletes a circle post by id through circle_delete_by_token; status and message only.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "circle_delete_by_token");
		params.put("parames", jsonObject.toString());
		
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				msg.isSuccess();

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}
	
	//上传经纬度信息
	public static Msg user_operate_circle(String token,
			String province, String city, String longitude,
			String latitude,int operate_type,String hb_id) {
		// operate_type goes into the JSON as a number while the location fields go as strings;
		// location is sent as given, with no empty-to-"0" substitution as in hb_pool_v1_2.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("province", province);
			jsonObject.put("city", city);
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
			jsonObject.put("operate_type", operate_type);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "user_operate_circle");
		params.put("parames", jsonObject.toString());
		
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				msg.isSuccess();

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}
	
	/**
	 * 拉取at列表
	 * @param token
	 * @param page_index
	 * @return
	 */
	public static Msg get_user_no_read_message(String token,int page_index) {
		// page_index goes in as a JSON number while page_size goes as the string form of
		// Constants.loadDataSize.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("page_index", page_index);
			jsonObject.put("page_size",String.valueOf(Constants.loadDataSize));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "related_to_me_message");
		params.put("parames", jsonObject.toString());
		
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()){
					List<AtInfo> list = new ArrayList<AtInfo>();
					// result is a bare array with capitalised keys and no total; each key listed
					// must exist on every item or the whole page fails.
					JSONArray jsonArray = rootObject.getJSONArray("result");
					JSONObject object;
					AtInfo info;
					for (int i = 0; i < jsonArray.length(); i++) {
						info = new AtInfo();
						object = jsonArray.getJSONObject(i);
						info.setId(object.getString("Id"));
						info.setUserId(object.getString("UserId"));
						info.setCommentId(object.getString("CommentId"));
						info.setIsRead(object.getString("IsRead"));
						info.setIsSystem(object.getString("IsSystem"));
						info.setAddUser(object.getString("AddUser"));
						info.setAddTime(object.getString("AddTime"));
						info.setIsValid(object.getString("IsValid"));
						info.setType(object.getString("Type"));
						info.setInteractionId(object.getString("InteractionId"));
						info.setRowNum(object.getString("RowNum"));
						info.setContent(object.getString("Content"));
						info.setTitle(object.getString("Title"));
						info.setCoverImgThumb(object.getString("CoverImgThumb"));
						info.setNickName(object.getString("NickName"));
						info.setImgUrl(object.getString("ImgUrl"));
						info.setTypeName(object.getString("TypeName"));
						info.setNoReadCount(object.getString("NoReadCount"));
						info.setHbType(object.getString("HbType"));
						info.setCity(object.getString("City"));
						info.setHbId(object.getString("HbId"));
						list.add(info);
					}
					msg.setData(list);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
			
		}
		return msg;
	}
	
	/**
	 * 获取光波包列表
	 * @return
	 */
	public static Msg get_fight_luck_package_list() {
		
		// Loads the package list; the call takes no input, so parames is an empty string.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "get_fight_luck_package_list");
		params.put("parames", "");
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()){
					List<LuckRedMealEntity> list = new ArrayList<LuckRedMealEntity>();
					JSONArray jsonArray = rootObject.getJSONArray("result");
					JSONObject object;
					LuckRedMealEntity entity ;
					for (int i = 0; i < jsonArray.length(); i++) {
						entity = new LuckRedMealEntity();
						object = jsonArray.getJSONObject(i);
						entity.setId(object.getString("Id"));
						entity.setPrice(object.getString("Price"));
						entity.setForwardTimes(object.getString("ForwardTimes"));
						entity.setReadTimes(object.getString("ReadTimes"));
						entity.setPotentialReadTimes(object.getString("PotentialReadTimes"));
						entity.setAddTime(object.getString("AddTime"));
						// IsValid is the only field read with getBoolean; every other field stays
						// a string, including the ready-formatted PriceStr and PoundageStr.
						entity.setValid(object.getBoolean("IsValid"));
						entity.setDeleteTime(object.getString("DeleteTime"));
						entity.setPoundage(object.getString("Poundage"));
						entity.setPriceStr(object.getString("PriceStr"));
						entity.setPoundageStr(object.getString("PoundageStr"));
						list.add(entity);
					}
					msg.setData(list);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
			
		}
		return msg;
	}
	
	/**
	 * 车圈 光波（幸运抢）红包
	 * 
	 * @param fight_packages_id 光波套餐id
	 * @param fight_multiple 定单价格计算公式
	 * @return
	 */
	public static Msg hb_create_fight(String token, String type, String title,
			String content, String cover_img_byte_str, String img_byte_str1,
			String img_byte_str2, String img_byte_str3, String img_byte_str4,
			String img_byte_str5, String img_byte_str6, String img_byte_str7,
			String img_byte_str8, String province, String city, String range,
			String longitude, String latitude,String everyday_count,
			String day_count, String time, String fight_packages_id,String fight_multiple) {
		// Posts flat form fields to hb_create_fight. Compared with the hb_create overloads it
		// sends fight_packages_id and fight_multiple and no price, receipt or delay fields; on
		// success data is the new id.
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", type);
		params.put("title", title);
		params.put("content", content);
		params.put("cover_img_byte_str", cover_img_byte_str);
		params.put("img_byte_str1", img_byte_str1);
		params.put("img_byte_str2", img_byte_str2);
		params.put("img_byte_str3", img_byte_str3);
		params.put("img_byte_str4", img_byte_str4);
		params.put("img_byte_str5", img_byte_str5);
		params.put("img_byte_str6", img_byte_str6);
		params.put("img_byte_str7", img_byte_str7);
		params.put("img_byte_str8", img_byte_str8);
		params.put("province", province);
		params.put("city", city);
		params.put("range", range);
		params.put("longitude", longitude);
		params.put("latitude", latitude);

		params.put("everyday_count", everyday_count);
		params.put("day_count", day_count);
		params.put("time", time);
		params.put("fight_packages_id", fight_packages_id);
		params.put("fight_multiple", fight_multiple);
		
		String result = com.belrenix.redenvelope.util.HttpUtils_2.connect(
				Constants.NEW_URL + "hb_create_fight", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if (msg.isSuccess()) {
					rootObject = rootObject.getJSONObject("result");
					msg.setData(rootObject.getString("id"));
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}
	
	/**
	 * 领取红包，返回红包价格、领取状态及分享限制
	 * @param token
	 * @param hb_id：红包id
	 * @return
	 */
	public static Msg hb_user_grab_bytoken_v_1_3_1(String token, String hb_id) {
		// Grabs an envelope through hb_user_grab_bytoken_v_1_3_1 and returns a LuckGrabEntity that
		// bundles the grab outcome with share conditions.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("hb_id", hb_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "hb_user_grab_bytoken_v_1_3_1");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				// result is read whether or not success is true, and the success flag and message
				// are copied into the entity, so callers can decide from the entity alone; a reply
				// with no result object ends in the parse-error message.
				JSONObject object = rootObject.getJSONObject("result");
				LuckGrabEntity entity = new LuckGrabEntity();
				entity.setHb_price(object.getString("hb_price"));
				entity.setHas_grab(object.getBoolean("has_grab"));
				entity.setIs_upper_limit(object.getBoolean("is_upper_limit"));
				entity.setHb_grab_id(object.getString("hb_grab_id"));
				entity.setMust_share(object.getBoolean("must_share"));
				entity.setMsg(msg.getMsg());
				entity.setSuccess(msg.isSuccess());
				
				// The share_limit flags here use getBoolean, which accepts JSON booleans and true
				// or false strings in any case, unlike share_limit, which compares the text to
				// "True".
				JSONObject share=object.getJSONObject("share_limit");
				ShareLimit limit = new ShareLimit();
				limit.setShare_min_amount(share.getString("share_min_amount"));
				limit.setWf_count(share.getString("wf_count"));
				limit.setWc_count(share.getString("wc_count"));
				limit.setQz_count(share.getString("qz_count"));
				limit.setSw_count(share.getString("sw_count"));
				limit.setWf(share.getBoolean("wf"));
				limit.setWc(share.getBoolean("wc"));
				limit.setQz(share.getBoolean("qz"));
				limit.setSw(share.getBoolean("sw"));
				limit.setShare_host(share.getString("share_host"));
				//分享限制
				entity.setShare_limit(limit);
				msg.setData(entity);
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}

		}
		return msg;
	}
	
	/**
	 * 获取优惠券信息
	 * @param token
	 * @param grab_id
	 * @return
	 */
	public static Msg create_belrenix_ticket(String token, String grab_id) {
		// Requests a ticket for a grab record through create_belrenix_ticket; success, code and
		// message are returned and no data is attached.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("grab_id", grab_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Msg msg = new Msg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("methodName", "create_belrenix_ticket");
		params.put("parames", jsonObject.toString());
		String result = com.belrenix.redenvelope.util.HttpUtils_2
				.connect(Constants.NEW_URL + "CaseMethad", params);
		if (result != null && result.trim().length() != 0) {
			try {
				JSONObject rootObject = new JSONObject(result);
				msg.setSuccess(rootObject.getString("success").equalsIgnoreCase(
						"true"));
				if (rootObject.has("code")) {
					msg.setStatusCode(rootObject.getString("code"));
				}
				msg.setMsg(rootObject.getString("msg"));
				if(msg.isSuccess()){
					rootObject.getJSONObject("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.setMsg("数据解析异常");
			}
			
		}
		return msg;
	}
	

}
