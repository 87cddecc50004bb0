/*
 * BaseEntity subclass holding the full state of one record: its text and news items, grab and
 * finish flags, counts, contact and profile strings, sharing and link settings, and a start and
 * end time. It is a pure bean: each setter stores its argument unchanged and each getter returns
 * the field, with no validation and no derived values. Defaults differ by field group, so check
 * which fields can be null before reading them.
 */
package com.belrenix.redenvelope.entity;

import java.util.ArrayList;
import java.util.List;

public class RedDetail extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * The String fields from here through type start as "", with statusCode as "0", and so does
     * hb_type; their getters never return null unless a setter stored null.
     */
    private String grabRecordId = "";

    private String userId = "";
    private String title = "";
    private String content = "";
    private String splitContent = "";
    /**
     * Starts as an empty ArrayList; getNewsList returns this same list, so adding to the result
     * changes this object directly.
     */
    private List<News> newsList = new ArrayList<News>();
    private boolean isHaveGot = false; // 是否已被抢到
    private boolean isFinish = false; // 是否已经抢完
    private String status = "";
    /**
     * Defaults to "0" rather than "", so a fresh object reports a status code of "0" while status
     * itself is still "".
     */
    private String statusCode = "0";
    /**
     * receiveNum and totalNum are independent longs; nothing here keeps receiveNum at or below
     * totalNum, so setReceiveNum(12) with totalNum 10 is accepted as is.
     */
    private long receiveNum = 0; // 领取的人数
    private long totalNum = 0; // 总共的人数
    private boolean isCollected = false; // 是否已经被收藏
    private String unitPrice = ""; // 单价
    private boolean isOpen = false;
    /**
     * Starts at 5 on a fresh object; setDelaySeconds accepts any int, including zero and
     * negatives.
     */
    private int delaySeconds = 5; // 初始化秒数
    private String phone = "";
    private String tel = "";
    private String weiXin = "";
    private String totalSendMoney = ""; // 累计发出金额
    private String secretJson = "";
    private boolean isCompanyV = false;
    private String description = "";
    private String sex = "";
    private String job = "";
    private String QQ = "";
    private String age = "";
    private String type = "";
    /**
     * From here on, every field except hb_type has no initializer: Strings read null, booleans
     * false and ints 0 until set, so null-check these Strings before use.
     */
    private String type_title;
    private String coverLocalPath;
    private String hb_type = "";
    private String cover_img_url;
    private String nick_name;
    /**
     * comment_count holds a count as a String, so callers must parse it and handle null.
     */
    private String comment_count;
    private String is_v;

    private String range;
    private boolean is_danbao;
    /**
     * Backs the getTypes and setTypes overrides, so code calling those methods through a
     * BaseEntity reference reads and writes this field.
     */
    private int types;

    private String current_u_id;
    /**
     * current_u_amount, pre_load_seconds and total_left_count are Strings, while delaySeconds is
     * an int; parse these before arithmetic and expect null when they were never set.
     */
    private String current_u_amount;
    private String can_trans;
    private String invitation_code;
    private String pre_load_seconds;
    private String linkAdShowUrl;
    private boolean enable_reward ;
    private boolean enable_share ;
    private boolean must_share ;
    /**
     * hb_link_num and can_open_linknum are plain ints that default to 0, and nothing here relates
     * one to the other.
     */
    private int hb_link_num;
    private boolean is_repeat;
    private int can_open_linknum;
    private boolean is_allow_repeat;

    /**
     * Shares its name with ShareLimit's share_host, but the two are separate fields; setting one
     * does not change the other.
     */
    private String share_host;

    private String total_left_count;
    private String start_time;
    private String end_time;

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    public void setCoverLocalPath(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    public String getGrabRecordId() {
        return grabRecordId;
    }

    public void setGrabRecordId(String grabRecordId) {
        this.grabRecordId = grabRecordId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public List<News> getNewsList() {
        // Returns the live list, not a copy; after setNewsList(null) this returns null.
        return newsList;
    }

    public void setNewsList(List<News> newsList) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // up here too.
        this.newsList = newsList;
    }

    public boolean isHaveGot() {
        // The setters drop the is prefix (setHaveGot, setFinish, setOpen), so JavaBeans-style
        // mapping sees properties named haveGot, finish and open.
        return isHaveGot;
    }

    public void setHaveGot(boolean isHaveGot) {
        this.isHaveGot = isHaveGot;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public long getReceiveNum() {
        return receiveNum;
    }

    public void setReceiveNum(long receiveNum) {
        this.receiveNum = receiveNum;
    }

    public long getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(long totalNum) {
        this.totalNum = totalNum;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    public void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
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

    public String getTotalSendMoney() {
        return totalSendMoney;
    }

    public void setTotalSendMoney(String totalSendMoney) {
        this.totalSendMoney = totalSendMoney;
    }

    public String getSecretJson() {
        // secretJson is raw text and is not parsed here; a caller that needs its contents must
        // parse it and expect "" on a fresh object.
        return secretJson;
    }

    public void setSecretJson(String secretJson) {
        this.secretJson = secretJson;
    }

    public boolean isCompanyV() {
        return isCompanyV;
    }

    public void setCompanyV(boolean isCompanyV) {
        this.isCompanyV = isCompanyV;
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

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String qQ) {
        QQ = qQ;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getIs_v() {
        return is_v;
    }

    public void setIs_v(String is_v) {
        this.is_v = is_v;
    }

    public String getType_title() {
        return type_title;
    }

    public void setType_title(String type_title) {
        this.type_title = type_title;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public boolean isIs_danbao() {
        return is_danbao;
    }

    public void setIs_danbao(boolean is_danbao) {
        this.is_danbao = is_danbao;
    }

    @Override
    public int getTypes() {
        return types;
    }

    @Override
    public void setTypes(int types) {
        this.types = types;
    }

    public String getCurrent_u_id() {
        return current_u_id;
    }

    public void setCurrent_u_id(String current_u_id) {
        this.current_u_id = current_u_id;
    }

    public String getCurrent_u_amount() {
        return current_u_amount;
    }

    public void setCurrent_u_amount(String current_u_amount) {
        this.current_u_amount = current_u_amount;
    }

    public String getCan_trans() {
        return can_trans;
    }

    public void setCan_trans(String can_trans) {
        this.can_trans = can_trans;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public void setInvitation_code(String invitation_code) {
        this.invitation_code = invitation_code;
    }

    public String getPre_load_seconds() {
        return pre_load_seconds;
    }

    public void setPre_load_seconds(String pre_load_seconds) {
        this.pre_load_seconds = pre_load_seconds;
    }

    public String getLinkAdShowUrl() {
        return linkAdShowUrl;
    }

    public void setLinkAdShowUrl(String linkAdShowUrl) {
        this.linkAdShowUrl = linkAdShowUrl;
    }

    public boolean isEnable_reward() {
        return enable_reward;
    }

    public void setEnable_reward(boolean enable_reward) {
        this.enable_reward = enable_reward;
    }

    public boolean isEnable_share() {
        return enable_share;
    }

    public void setEnable_share(boolean enable_share) {
        this.enable_share = enable_share;
    }

    public boolean isMust_share() {
        return must_share;
    }

    public void setMust_share(boolean must_share) {
        this.must_share = must_share;
    }

    public int getHb_link_num() {
        return hb_link_num;
    }

    public void setHb_link_num(int hb_link_num) {
        this.hb_link_num = hb_link_num;
    }

    public boolean isIs_repeat() {
        return is_repeat;
    }

    public void setIs_repeat(boolean is_repeat) {
        this.is_repeat = is_repeat;
    }

    public int getCan_open_linknum() {
        return can_open_linknum;
    }

    public void setCan_open_linknum(int can_open_linknum) {
        this.can_open_linknum = can_open_linknum;
    }

    public boolean isIs_allow_repeat() {
        return is_allow_repeat;
    }

    public void setIs_allow_repeat(boolean is_allow_repeat) {
        this.is_allow_repeat = is_allow_repeat;
    }

    public String getShare_host() {
        return share_host;
    }

    public void setShare_host(String share_host) {
        this.share_host = share_host;
    }

    public String getTotal_left_count() {
        // This count is a String, unlike receiveNum and totalNum, which are longs, so it needs
        // parsing and a null check.
        return total_left_count;
    }

    public void setTotal_left_count(String total_left_count) {
        this.total_left_count = total_left_count;
    }

    public String getStart_time() {
        // start_time and end_time are free-form Strings; nothing here parses them or checks that
        // start comes before end.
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

    public String getHb_type() {
        // Unlike type_title beside it, hb_type starts as "", so this getter returns "" rather than
        // null on a fresh object.
        return hb_type;
    }

    public void setHb_type(String hb_type) {
        this.hb_type = hb_type;
    }

    public String getSplitContent() {
        // splitContent is stored apart from content; setContent does not fill it, so callers must
        // set both when either changes.
        return splitContent;
    }

    public void setSplitContent(String splitContent) {
        this.splitContent = splitContent;
    }
}
