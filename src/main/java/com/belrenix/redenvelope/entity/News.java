/*
 * Serializable record of one news item: id, title, body, two picture URLs, author, date and a
 * target URL. Every field starts as an empty string, so a fresh item returns "" from each getter.
 * Setters accept any value, null included. Accessor names do not always match the fields, for
 * example getNewsTitle reads mTitle while getId reads mId.
 */
package com.belrenix.redenvelope.entity;

import java.io.Serializable;

public class News implements Serializable {

    /**
     * The empty-string defaults let callers use length() or isEmpty() on a fresh instance without
     * a null check; a setter given null removes that guarantee for its field.
     */
    private String mId = ""; // 新闻ID
    private String mTitle = ""; // 新闻标题
    private String mContent = ""; // 新闻类容
    private String mSmallPictureUrl = ""; // 新闻小图
    private String mBigPictureUrl = ""; // 新闻滚动条大图
    private String mNewsAuthor = ""; // 作者
    private String mNewsDate = ""; // 发布日期
    private String mTargetURL = ""; // 跳转的目标URL


    /** *//**
     * 设置新闻ID
     *
     * @param id
     */

    public void setId(String id) {
        // Stored as given, with no trimming or validation; an id set to "" cannot be told apart
        // from one never set.
        mId = id;
    }

    /** *//**
     * 获得新闻ID
     */

    public String getId() {
        return mId;
    }

    /** *//**
     * 设置新闻的标题
     *
     * @param title
     */

    public void setNewsTitle(String title) {
        // The title, content, author and date setters store the reference directly, so passing
        // null makes the matching getter return null.
        mTitle = title;
    }

    /** *//**
     * 获得新闻的标题
     *
     * @return
     */

    public String getNewsTitle() {
        return mTitle;
    }

    /** *//**
     * 设置新闻的内容
     *
     * @param content
     */

    public void setNewsContent(String content) {
        mContent = content;
    }

    /** *//**
     * 获得新闻的内容
     *
     * @return
     */

    public String getNewsContent() {
        return mContent;
    }

    /** *//**
     * 设置新闻小图片连接地址
     *
     * @param Url
     */

    public void setSmallPictureUrl(String Url) {
        // The URL is kept as plain text and is not parsed or checked here, so a malformed address
        // only fails where it is used.
        this.mSmallPictureUrl = Url;
    }

    /** *//**
     * 获得新闻小图片连接地址
     *
     * @return
     */

    public String getSmallPictureUrl() {
        return mSmallPictureUrl;
    }

    /** *//**
     * 设置新闻大图片连接地址
     *
     * @param Url
     */

    public void setBigPictureUrl(String Url) {
        this.mBigPictureUrl = Url;
    }

    /** *//**
     * 获得新闻大图片连接地址
     *
     * @return
     */

    public String getBigPictureUrl() {
        return mBigPictureUrl;
    }

    /** *//**
     * 设置新闻作者
     *
     * @param author
     */

    public void setNewsAuthor(String author) {
        mNewsAuthor = author;
    }

    /** *//**
     * 获得新闻作者
     *
     * @return
     */

    public String getNewsAuthor() {
        return mNewsAuthor;
    }

    /** *//**
     * 设置新闻发布日期
     *
     * @param date
     */

    public void setNewsDate(String date) {
        // The date is free-form text with no enforced format, so any ordering or comparison by
        // date must parse it first.
        mNewsDate = date;
    }

    /** *//**
     * 获得新闻发布日期
     *
     * @return
     */
    public String getNewsDate() {
        return mNewsDate;
    }

    /** *//**
     * 获得新闻跳转目标URL
     *
     * @return
     */
    public String getTargetURL() {
        // Returns "" for a fresh item, so isEmpty() tells whether a target was ever set.
        return mTargetURL;
    }

    /** *//**
     * 设置新闻跳转目标URL
     *
     * @param targetURL
     */

    public void setTargetURL(String targetURL) {
        mTargetURL = targetURL;
    }
}
