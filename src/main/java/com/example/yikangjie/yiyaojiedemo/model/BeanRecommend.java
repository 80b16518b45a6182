/*
 * Holds one recommended entry with title, brief, text, icon image, files, type, look and praise
 * values, flags and a creation time, all Strings; extra aliases let other pages read and write the
 * same fields under their own names.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanRecommend {

    /**
     * Brief, Look and Title start with capitals unlike the other fields, but their accessors use
     * the usual getBrief, getLook and getTitle names.
     */
    private String Brief;
    private String files;
    private String iconImage;
    private String id;
    private String isPass;
    private String Look;
    private String praise;
    private String text;
    private String Title;
    private String type;
    private String isPraise;
    private String isCollect;
    private String createTime;

    public void setBrief(String Brief) {
        this.Brief = Brief;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPass(String isPass) {
        this.isPass = isPass;
    }

    public void setLook(String Look) {
        this.Look = Look;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrief() {
        return Brief;
    }

    public String getFiles() {
        return files;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getId() {
        return id;
    }

    public String getIsPass() {
        return isPass;
    }

    public String getLook() {
        return Look;
    }

    public String getPraise() {
        return praise;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return type;
    }
    // 其他页面使用的名称：content = brief，readCount = look，likeCount = praise，image = iconImage，state = isPass
    public void setContent(String content) { this.Brief = content; }
    /**
     * setContent and setBrief write the same Brief field, so the last call wins; getContent and
     * getBrief return that one value.
     */
    public String getContent() { return Brief; }
    public String getReadCount() { return Look; }
    public String getLikeCount() { return praise; }
    public String getImage() { return iconImage; }
    public String getImageUrl() { return iconImage; }
    /**
     * setImageUrl and setIconImage overwrite each other, and getImage, getImageUrl and
     * getIconImage all return that single iconImage value.
     */
    public void setImageUrl(String imageUrl) { this.iconImage = imageUrl; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    /**
     * createTime is read back only through getTime.
     */
    public String getTime() { return createTime; }
    public String getState() { return isPass; }
}
