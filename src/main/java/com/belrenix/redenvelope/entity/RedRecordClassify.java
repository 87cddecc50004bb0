/*
 * Holds six count values as Strings, each with a plain getter and setter. No field has an
 * initializer, so a fresh object returns null for every count; callers must handle null and parse
 * the text before doing arithmetic.
 */
package com.belrenix.redenvelope.entity;

public class RedRecordClassify {

    /**
     * No total is kept here; a caller summing the six counts must parse each one, so "3" and "2"
     * give 5 only after Integer.parseInt.
     */
    private String dzf_count;
    private String shz_count;
    private String yfb_count;
    private String yqw_count;
    private String wtg_count;
    private String ydj_count;

    public String getDzf_count() {
        return dzf_count;
    }

    public void setDzf_count(String dzf_count) {
        this.dzf_count = dzf_count;
    }

    public String getShz_count() {
        return shz_count;
    }

    public void setShz_count(String shz_count) {
        this.shz_count = shz_count;
    }

    public String getYfb_count() {
        return yfb_count;
    }

    public void setYfb_count(String yfb_count) {
        this.yfb_count = yfb_count;
    }

    public String getYqw_count() {
        return yqw_count;
    }

    public void setYqw_count(String yqw_count) {
        this.yqw_count = yqw_count;
    }

    public String getWtg_count() {
        return wtg_count;
    }

    public void setWtg_count(String wtg_count) {
        this.wtg_count = wtg_count;
    }

    public String getYdj_count() {
        return ydj_count;
    }

    public void setYdj_count(String ydj_count) {
        this.ydj_count = ydj_count;
    }
}
