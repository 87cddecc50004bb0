/*
 * Collects the app's shared values as static fields of one class: server and web page addresses,
 * message IDs, activity request codes, broadcast action strings, bundle keys and fixed display
 * texts. The base host comes from the system property redenvelope.host, which is read once when
 * the class initializes. Several URLs are then built from it by string concatenation, in the order
 * the fields are declared. Fields marked final with literal values are compile-time constants
 * copied into every class that uses them, while the plain static fields can be reassigned and are
 * read at run time.
 */
package com.belrenix.redenvelope.constant;

public class Constants {

	/**
	 * System.getProperty returns the default when the property is unset. The value is read only
	 * during class initialization, so setting the property afterwards changes neither this field
	 * nor anything derived from it.
	 */
	public static String HOST_URL = System.getProperty("redenvelope.host", "http://service.example");//线上

	/**
	 * HOST takes HOST_URL's value at initialization. A later assignment to HOST_URL does not reach
	 * HOST, NEW_URL, NEW_IMG_URL or the other concatenated URLs, because each of those strings was
	 * built once and stored.
	 */
	public static String HOST = HOST_URL;
	/**
	 * The ID is held as a String, so any check against it must compare strings with equals, not
	 * numbers.
	 */
	public static String SYSTEM_USER_ID = "22292";//系统客服ID
	public static String ZHIFU_NOTIFY_URL = "http://admin.service.example/api/payment/alipay/notify_url_mobile.aspx";//支付宝支付回调URL

	public static String NEW_URL = HOST_URL + "/service.asmx/";
	/**
	 * Built from HOST rather than HOST_URL, but both hold the same value after initialization.
	 */
	public static String NEW_IMG_URL = HOST;
	
	public static String CHANNEL_PACKAGE_NAME = "test";
	/**
	 * Not final, so it can be switched at run time. Unlike the final flags, reads of it are not
	 * inlined at compile time.
	 */
	public static boolean isUseUmengFlag = false;//是否开启友盟，默认关闭
	public static String register_service_protocol = "http://www.site.example/registe/RegistrationAgreement.html";//注册服务协议

	public static String system_notice_url = HOST_URL + "/pages/notice/index.aspx?id=";//系统消息url

	/**
	 * Unlike the URLs above, this one has no host and no leading slash, so whatever joins it to a
	 * base must supply the separator.
	 */
	public static String SHARE_RED_URL = "pages/share/index.aspx?grab_id=";//分享红包连接

	public static String CIRCLE_SHARE_URL = "pages/circle/index.html?hbId=";//圈子分享
	
	/**
	 * An order number is appended after "order_no=". For order 123 and the default host this
	 * yields ".../api/payment/unionpay/index.aspx?order_no=123".
	 */
	public static String BACK_PAY_URL = HOST_URL+"/api/payment/unionpay/index.aspx?order_no=";//银联支付跳转URL

	public static String BACK_RECHARGE_URL = HOST_URL+"/api/payment/unionpay/notify_url.aspx?order_no=";//银联回调URL
	
	public static String send_red_instruction_url = "http://www.site.example/hbexplain/hbshuoming.html";// 发红包说明
	
	public static String novice_guidelines_url = "http://www.site.example/Help/Nav";// 新手指引
	
	public static String send_red_agreement_url = "http://site.example/agreement/sendadAgreement.html";// 发红包协议
	
	/**
	 * This value ends in "?", so the first parameter appended to it must not begin with "&".
	 */
	public static String red_agreement_statistics_url = "pages/ticket/dateCount.html?";// 按日期统计
	
	public static String repeat_send_red_instruction_url = "http://www.site.example/hbexplain/forwardshuoming.html";// 转发说明
	
	public static String send_guarantee_url = "http://www.site.example/danbao/db.html";// 担保机制
	
	public static String about_us_url = "http://site.example/aboutus/aboutus.html";//关于我们
	
	public static String SEND_PRICE_EXPLAIN_URL = "http://site.example/hbhelp/price/dj.html";//发红包价格说明
	
	/** 升级地址 */
	public static String upgradeUrl = HOST_URL + "/apk_update_json.txt";
	
	/**
	 * The five MESSAGE_EXTRA keys have distinct values, so up to five separate extras can travel
	 * in one bundle without overwriting each other.
	 */
	public static final String MESSAGE_EXTRA = "message_extra";

	public static final String MESSAGE_EXTRA2 = "message_extra2";

	public static final String MESSAGE_EXTRA3 = "message_extra3";
	
	public static final String MESSAGE_EXTRA4 = "message_extra4";
	
	public static final String MESSAGE_EXTRA5 = "message_extra5";
	
	public static String BELRENIX_IMAGE_FILE_PATH = "/RedApp/image/";//图片缓存目录

	/**
	 * Groups build-time switches. Because the class is a static nested class, its fields are
	 * reached as Constants.Config without any instance.
	 */
	public static class Config {
		/**
		 * This is a compile-time constant. Code guarded by it is treated as dead and dropped, and
		 * changing it only takes effect once the classes that read it are recompiled.
		 */
		public final static boolean DEVELOPER_MODE = false;
	}

	/**
	 * The value is inlined into the classes that read it, so bumping it requires rebuilding those
	 * classes too.
	 */
	public static final int database_version = 1; //数据库版本

	/**
	 * This user-facing text is not final and could be replaced at run time.
	 */
	public static String LOGIN_NOT_NORMAL = "用户信息已失效";//登陆状态异常
	
	public static String APP_START_PAGE_FILE_NAME = "start.png";
	
	public static final String INTENT_BUNDLE_KEY_START_MODE = "intent_bundle_key_start_mode";
	
	public static String NETWORK_IS_NOT_ENOUGH = "网络出错啦";
	
	/**
	 * This is a plain count of 30 items.
	 */
	public static final int loadDataSize=30;//预加载数据量
	
	public static final int GET_CHECK_SMS_TIME=60;//获取验证码时间

	public static final int CYCLE_TIME = 1;//周期时间

	/**
	 * Message IDs are matched by value, so each must differ from the rest. The declared values
	 * cover 1000 to 1035 plus a 10xxx group (10002, 10003, 10211, 10231, 10301 to 10303), with no
	 * repeats.
	 */
	public static final int MESSAGE_ID_REFRESH_UI = 1000;//刷新界面

	/**公用MessageID*/
    public static final int MESSAGE_ID_REFRESH_UI2 = 10002;
    public static final int MESSAGE_ID_REFRESH_UI3 = 10003;

    /**首次安装引导页*/
	public static final int MESSAGE_ID_LOAD_FIRST_INSTALL_PAGES = 1001;
	/**登录*/
	public static final int MESSAGE_ID_DENG_LU = 1002;
	/**登录发送短信*/
	public static final int MESSAGE_ID_LOGIN_SEND_CODE = 1003;
	public static final int MESSAGE_ID_LOGIN_GET_CODE_TIME = 1004;
	/**更新个人头像*/
	public static final int MESSAGE_ID_UPDATE_PERSONAL_IMG = 1005;
	public static final int MESSAGE_ID_GET_IMG = 1006;
	/**自动轮播*/
	public static final int MESSAGE_ID_AUTO_ROLLING = 1007;
	public static final int MESSAGE_ID_GET_ROLLING_IMG = 1008;
	public static final int MESSAGE_ID_INIT_GAME_DETAIL_IMAGES = 1009;
	public static final int MESSAGE_ID_LOGIN_OUT = 1010;
	/** 广告获取 */
	public static final int MESSAGE_ID_GET_AD_LIST = 1011;
	/** 获取普通红包 */
	public static final int MESSAGE_ID_GET_RED_ENVELOPE = 1012;
	/** 评论红包 */
	public static final int MESSAGE_ID_COMMENT_RED_ENVELOPE = 1013;
	/** 领取红包 */
	public static final int MESSAGE_ID_COLLECT_RED_ENVELOPE = 1014;
	/** 发红包（签名） */
	public static final int MESSAGE_ID_SEND_NEW_RED_ENVELOPE = 1015;
	/** 新接口全额发红包 */
	public static final int MESSAGE_ID_PAY_NEW_RED_ENVELOPE = 1016;
	/** 清除缓存 */
	public static final int MESSAGE_ID_CLEAR_CACHE = 1017;
	/** 设置加密参数 */
	public static final int MESSAGE_ID_SET_SECRET_INFO = 1018;
	/** 获取加成红包信息 */
	public static final int MESSAGE_ID_GET_SUPERADDITION_RED_INFO = 1019;
	/** 支付宝支付 */
	public static final int MESSAGE_ID_PAY_BY_ZHIFUBAO = 1020;
	/** 验证验证码 */
	public static final int MESSAGE_ID_CHECK_VERIFY_CODE = 1021;
	/**定时处理数据相关标签*/
	public static final int MESSAGE_ID_TIMER = 1022;
    public static final int MESSAGE_ID_GET_COMMENT_LIST = 1023;
    /**性别修改*/
	public static final int MESSAGE_ID_UPDATE_PERSONAL_SEX = 1024;
    public static final int MESSAGE_ID_UPDATE_PERSONAL_BIRTHDAY = 1025;
    public static final int MESSAGE_ID_UPDATE_PERSONAL_JOB = 1026;
	/** 获取分享限制条件信息 */
	public static final int MESSAGE_ID_GET_SHARE_LIMIT_CONDITION = 1027;
	/** 打开红包 */
	public static final int MESSAGE_ID_OPEN_RED = 1028;
	/** 未分享时打开红包 */
	public static final int MESSAGE_ID_NO_SHARE_OPEN_RED = 1029;
	/** 删除红包 */
	public static final int MESSAGE_ID_DEL_RED = 1030;
	/** 获取用户手机运营商信息 */
	public static final int MESSAGE_ID_GET_MOBILE_OPERATOR_INFO = 1031;
	/** 读取消息 */
	public static final int MESSAGE_ID_READ_MESSAGE = 1032;
	/** 用户未读数 */
	public static final int MESSAGE_ID_USER_NO_READ_COUNT = 1033;
	/** 凭token领取 */
	public static final int MESSAGE_ID_GRAB_BYTOKEN = 1034;
	/** 创建券 */
	public static final int MESSAGE_ID_CREATE_CHUNSUAN_TICKET = 1035;
	/** 获取用户信息 */
	public static final int MESSAGE_ID_GET_USER_INFO = 10302;
    /**
     * Declared after MESSAGE_ID_GET_USER_INFO but numbered one lower, which does not matter
     * because only the values are compared.
     */
    public static final int MESSAGE_ID_TRANS = 10301;
	/** 验证优惠券 */
	public static final int MESSAGE_ID_VALIDATE_COUPON = 10303;
	/** 后台校验邀请码 */
	public static final int MESSAGE_ID_CHECK_INVITE_CODE = 10211;
    public static final int MESSAGE_ID_GET_RECORD_LIST = 10231;

	/**页面请求码*/
	public static final int  REQUEST_CODE_BELRENIX = 4002;
	/**
	 * The page request codes run from 4001 to 4016 with no gaps or repeats. They also stay clear
	 * of the 2000 to 2002 image codes below, so one result handler can tell them all apart.
	 */
	public static final int  REQUEST_CODE_NAME = 4001;// 我的-修改昵称
	public static final int  REQUEST_CODE_PHONE = 4003;// 我的-修改手机
	public static final int  REQUEST_CODE_TEL = 4004;// 我的-修改座机
	public static final int  REQUEST_CODE_WEIXIN = 4005;// 我的-关联微信
	public static final int  REQUEST_CODE_ZHIFUBAO = 4006;// 我的-关联支付宝
	public static final int  REQUEST_CODE_IDENTIFYCODE = 4007;// 我的-验证码
	public static final int  REQUEST_CODE_DESCRIPTION = 4008;// 我的-个性签名
	public static final int  REQUEST_CODE_AUTHENTICATION = 4009;// 我的-资质认证
	public static final int  REQUEST_CODE_FRAGMENT_LIFE = 4010;//生活页面编辑
	public static final int  REQUEST_CODE_FRAGMENT_ENTERPRISE = 4011;// 企业－编辑信息
	public static final int  REQUEST_CODE_FRAGMENT_NEAR = 4012;//周边－编辑信息
	public static final int  REQUEST_CODE_COMPLAINT = 4013;//吐槽－编辑吐槽内容
	public static final int REQUEST_CODE_QQ = 4014;//账户安全处关联QQ
	public static final int REQUEST_CODE_ALBUM = 4015;// 相册取图片
	public static final int REQUEST_CODE_IMAGE_CUT= 4016;// 图片裁剪
	

	/**图片相关请求码*/
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 2000;// 相机
	/**
	 * The image request codes are kept in a separate 2000 range so they cannot collide with the
	 * 4000 range page codes.
	 */
	public static final int REQUEST_CODE_GET_LOCAL_IMAGE = 2001;// 图库
	public static final int REQUEST_CODE_RESULT_IMAGE = 2002;// 裁剪后的图片
	
	// 短信接收监听intentfilter标签
	public static final String INTENT_FILTER_STRING_NEW_SMS_RECEIVED = "intent_filter_string_new_sms_received";
	// 用户登录监听intentfilter标签
	public static final String INTENT_FILTER_STRING_AFTER_LOGIN_SUCCESS = "intent_filter_string_after_login_success";
	// 用户登出监听intentfilter标签
	public static final String INTENT_FILTER_STRING_AFTER_LOGOUT = "intent_filter_string_after_logout";
	// 选择信息后监听intentfilter标签
	public static final String INTENT_FILTER_STRING_AFTER_SELECT_INFO = "intent_filter_string_after_select_info";
	// 抢红包成功后监听intentfilter标签
	public static final String INTENT_FILTER_STRING_AFTER_OPEN_RED = "intent_filter_string_after_open_red";
	// 支付成功后监听intentfilter标签
	public static final String INTENT_FILTER_STRING_AFTER_PAY_FOR_REFRESH = "intent_filter_string_after_pay_for_refresh";
	// 获取用户信息后刷新标签
	public static final String INTENT_FILTER_STRING_AFTER_GET_USER_INFO_FOR_REFRESH = "intent_filter_string_after_get_user_info_for_refresh";
	// 提交订单后刷新标签
	public static final String INTENT_FILTER_STRING_AFTER_COMMIT_ORDER_FOR_REFRESH = "intent_filter_string_after_commit_order_for_refresh";
	// 提现后更新标签
	public static final String INTENT_FILTER_STRING_AFTER_WITHDRAWAL = "intent_filter_string_after_withdrawal";
	// 退出页面监听intentfilter标签
	public static final String INTENT_FILTER_STRING_EXIT_ACTIVITY = "intent_filter_string_exit_activity";
	// 获取裁剪后的图片标签
	public static final String INTENT_FILTER_STRING_AFTER_GET_CUT_IMAGE = "intent_filter_string_get_cut_image";
	// intent中传递网页地址标签
	public static final String INTENT_BUNDLE_KEY_COMMON_WEB_VIEW_URL = "intent_bundle_key_common_web_view_url";
	// intent中传递网页标题标签
	public static final String INTENT_BUNDLE_KEY_COMMON_WEB_VIEW_TITLE = "intent_bundle_key_common_web_view_title";
	// intent中传递网页内容标签
	public static final String INTENT_BUNDLE_KEY_COMMON_WEB_VIEW_CONTENT = "intent_bundle_key_common_web_view_content";
	// intent中选择的电话类型
	public static final String INTENT_BUNDLE_KEY_SELECT_PHONE_TYPE = "intent_bundle_key_select_phone_type";
	// 添加联系人时的选择类型
	public static final int ADD_CONTACT_SELECT_ADDRESS_TYPE = 2;// 地址类型
	/**
	 * The three selection types are 0, 1 and 2, and any new type needs a value outside these.
	 */
	public static final int ADD_CONTACT_SELECT_PHONE_TYPE = 1;// 电话类型
	public static final int ADD_CONTACT_SELECT_GROUP = 0;// 联系人分组

	// 追加红包广播
	public static final String INTENT_FILTER_STRING_FOR_SUPERADDITION_RED = "intent_filter_string_for_superaddition_red";
	// 刷新评论列表
	public static final String INTENT_FILTER_STRING_REFRESH_COMMENT_LIST = "intent_filter_string_refresh_comment_list";
	// 刷新评论后标签
	public static final String INTENT_FILTER_STRING_AFTER_REFRESH_COMMENT = "intent_filter_string_after_refresh_comment";
	// 创建圈子成功后标签
	public static final String INTENT_FILTER_STRING_AFTER_CREATE_CIRCLE_SUCCESS = "intent_filter_string_after_create_circle_success";
	// 快速登录
	public static final String INTENT_FILTER_STRING_AFTER_QUICK_LOGIN = "intent_filter_string_after_quick_login";
	// 修改完用户信息更新标签
	public static final String INTENT_FILTER_STRING_AFTER_EDIT_USER_INFO = "intent_filter_string_after_edit_user_info";
	// 关闭用户信息页面之前刷新标签
	public static final String INTENT_FILTER_STRING_AFTER_CLOSE_USER_INFO = "intent_filter_string_after_close_user_info";
	// 用户未读数广播过滤
	public static final String INTENT_FILTER_STRING_USER_NO_READ_COUNT = "intent_filter_string_user_no_read_count";
	// 计算未读数广播过滤
	public static final String INTENT_FILTER_STRING_CALC_USER_NO_READ_COUNT = "intent_filter_string_calc_user_no_read_count";
	// 找回密码完成后标签
	public static final String INTENT_FILTER_STRING_AFTER_FIND_PWD = "intent_filter_string_after_find_pwd";
	// 领取红包退出页面
	public static final String INTENT_FILTER_STRING_AFTER_COLLECT_RED = "intent_filter_string_after_collect_red";

	/**
	 * Both of these fixed texts are final literals, inlined wherever they are used.
	 */
	public final static String NOT_SET_MANAGER_NAME = "未命名";

	public final static String MANAGER = "管理员";

	/** 消息返回通用验证status */
	public static final String MSG_STATUS_CODE_KEY = "code";
	/** 异地登入用户 */
	public static final String MSG_STATUS_CODE_REMOTE_LOGIN = "-1";
	
	/**
	 * These are capitalized, unlike the output of Boolean.toString or String.valueOf(boolean),
	 * which give "true" and "false". An exact equals against those results will not match; only
	 * equalsIgnoreCase would.
	 */
	public static final String FALSE = "False";

	public static final String TRUE = "True";
	
	/**
	 * This is a final literal, so its text is copied into the callers at compile time.
	 */
	public static final String TEXT_HELP_CENTER = "帮助中心";

	/**
	 * The six keys from YDJ to SHZ all use the "_count" suffix. Lookups must use these exact
	 * strings, since a differently spelled key would simply find nothing.
	 */
	public static final String YDJ = "ydj_count";
	
	public static final String DZF = "dzf_count";
	
	public static final String YFB = "yfb_count";
	
	public static final String WTG = "wtg_count";
	
	public static final String YQW = "yqw_count";
	
	public static final String SHZ = "shz_count";
	
	/**
	 * Unlike the final texts above, this one is a mutable static and is read at run time.
	 */
	public static String SMS_CHECK_INDEX = "红包通";
	
	/**  证件标识 */
	public static final String CARD_IDENTIFY_FLAG = "my_card_id";

}
