/*
 * Holds one live entry with an icon, id, start time, title, type and returnLookUrl, all as
 * Strings.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanLive {

    private String icon;
    private String id;
    /**
     * startTime is text, not a date type; parsing and time zones are left to callers.
     */
    private String startTime;
    private String returnLookUrl;
    private String title;
    /**
     * type is a String with no checked set of values.
     */
    private String type;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
