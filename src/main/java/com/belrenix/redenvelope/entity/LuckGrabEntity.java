/*
 * Result of a grab call: an id, a price, a message, several boolean outcome flags and an optional
 * ShareLimit. Only hb_grab_id has a default; the other strings and share_limit stay null, and
 * every boolean stays false, until set. Each setter stores its argument unchanged.
 */
package com.belrenix.redenvelope.entity;

public class LuckGrabEntity {
    /**
     * Defaults to "0" rather than null, so a caller reading it before any set still gets a string
     * it can compare or parse without a null check.
     */
    private String hb_grab_id = "0";
    private boolean must_share;
    private String hb_price;
    private boolean has_grab;
    /**
     * Nested object that stays null unless set; check for null before reading its flags and
     * counts.
     */
    private ShareLimit share_limit;
    private boolean success;
    private boolean is_upper_limit;
    private String msg;

    public String getHb_grab_id() {
        return hb_grab_id;
    }

    public void setHb_grab_id(String hb_grab_id) {
        this.hb_grab_id = hb_grab_id;
    }

    public boolean isMust_share() {
        return must_share;
    }

    public void setMust_share(boolean must_share) {
        this.must_share = must_share;
    }

    public String getHb_price() {
        return hb_price;
    }

    public void setHb_price(String hb_price) {
        this.hb_price = hb_price;
    }

    public boolean isHas_grab() {
        return has_grab;
    }

    public void setHas_grab(boolean has_grab) {
        this.has_grab = has_grab;
    }

    public boolean isIs_upper_limit() {
        return is_upper_limit;
    }

    public void setIs_upper_limit(boolean is_upper_limit) {
        this.is_upper_limit = is_upper_limit;
    }

    public ShareLimit getShare_limit() {
        return share_limit;
    }

    public void setShare_limit(ShareLimit share_limit) {
        this.share_limit = share_limit;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
