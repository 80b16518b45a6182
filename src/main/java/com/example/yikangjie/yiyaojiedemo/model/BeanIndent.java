/*
 * Holds one item with an image, title, video id and type, a live icon, an integral value, two
 * money values and an isopen flag, all as Strings set and read without conversion.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanIndent {

    private String id;
    private String imageUrl;
    private String integral;
    /**
     * isopen is a String flag, not a boolean; callers compare its text.
     */
    private String isopen;

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public String getIsopen() {
        return isopen;
    }

    private String liveIcon;
    /**
     * sjMoney and yjMoney are Strings, so no rounding, currency handling or numeric checks happen
     * in this class.
     */
    private String sjMoney;
    private String title;
    private String videoId;
    /**
     * videoType is stored as given; its allowed values are not checked here.
     */
    private String videoType;
    private String yjMoney;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIntegral() {
        return integral;
    }

    public String getLiveIcon() {
        return liveIcon;
    }

    public String getSjMoney() {
        return sjMoney;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getYjMoney() {
        return yjMoney;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setLiveIcon(String liveIcon) {
        this.liveIcon = liveIcon;
    }

    public void setSjMoney(String sjMoney) {
        this.sjMoney = sjMoney;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setYjMoney(String yjMoney) {
        this.yjMoney = yjMoney;
    }
}
