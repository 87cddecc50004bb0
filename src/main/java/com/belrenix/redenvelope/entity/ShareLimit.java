/*
 * Sharing settings held by LuckGrabEntity: four boolean flags, each paired with a count stored as
 * a String, plus a share host, a minimum amount and a flag about the invitation code. Every field
 * starts null or false, so a fresh object reports all flags off and all counts null.
 */
package com.belrenix.redenvelope.entity;

public class ShareLimit {
    private boolean qz;
    private boolean sw;
    private boolean wc;
    private boolean wf;
    /**
     * Each count pairs with the flag of the same prefix, qz with qz_count and so on, but nothing
     * links them; a flag may be false while its count is set, and the other way round.
     */
    private String qz_count;
    private String sw_count;
    private String wc_count;
    private String wf_count;
    private String share_host;
    /**
     * Held as a String; parse it before comparing it with an amount, and expect null if it was
     * never set.
     */
    private String share_min_amount;
    /**
     * The accessors are isShareInvitedCode and setShareInvitedCode, so JavaBeans-style mapping
     * sees a property named shareInvitedCode.
     */
    private boolean isShareInvitedCode;//领红包时，分享的是不是邀请码

    public String getShare_min_amount() {
        return share_min_amount;
    }

    public void setShare_min_amount(String share_min_amount) {
        this.share_min_amount = share_min_amount;
    }

    public String getWf_count() {
        return wf_count;
    }

    public void setWf_count(String wf_count) {
        this.wf_count = wf_count;
    }

    public String getWc_count() {
        return wc_count;
    }

    public void setWc_count(String wc_count) {
        this.wc_count = wc_count;
    }

    public String getQz_count() {
        return qz_count;
    }

    public void setQz_count(String qz_count) {
        this.qz_count = qz_count;
    }

    public String getSw_count() {
        return sw_count;
    }

    public void setSw_count(String sw_count) {
        this.sw_count = sw_count;
    }

    public boolean isWf() {
        return wf;
    }

    public void setWf(boolean wf) {
        this.wf = wf;
    }

    public boolean isWc() {
        return wc;
    }

    public void setWc(boolean wc) {
        this.wc = wc;
    }

    public boolean isQz() {
        return qz;
    }

    public void setQz(boolean qz) {
        this.qz = qz;
    }

    public boolean isSw() {
        return sw;
    }

    public void setSw(boolean sw) {
        this.sw = sw;
    }

    public String getShare_host() {
        return share_host;
    }

    public void setShare_host(String share_host) {
        this.share_host = share_host;
    }

    public boolean isShareInvitedCode() {
        return isShareInvitedCode;
    }

    public void setShareInvitedCode(boolean shareInvitedCode) {
        isShareInvitedCode = shareInvitedCode;
    }
}
