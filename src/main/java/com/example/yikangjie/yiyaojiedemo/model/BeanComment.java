/*
 * Holds one comment with a user id, name and icon, its text, creation time, praise value, isPraise
 * flag and twoCount, all as Strings.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanComment {

    private String createTime;
    private String icon;
    private String id;
    /**
     * isPraise is a String flag rather than a boolean, so its values are compared as text.
     */
    private String isPraise;
    private String name;
    /**
     * praise and twoCount are Strings; code needing numbers must parse them and handle null when
     * they were never set.
     */
    private String praise;
    private String text;
    private String twoCount;
    private String userId;

    private String recordId;

    public String getCreateTime() {
        return createTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public String getName() {
        return name;
    }

    public String getPraise() {
        return praise;
    }

    public String getText() {
        return text;
    }

    public String getTwoCount() {
        return twoCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTwoCount(String twoCount) {
        this.twoCount = twoCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
