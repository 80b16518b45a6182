/*
 * Holds one list row with doctor details, a title, text, icon, files and several is-flags; every
 * value is a String kept exactly as set, with no parsing or defaults.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanAttList {

    /**
     * createTime is plain text; no date parsing or ordering happens in this class.
     */
    private String createTime;
    private String doctorId;
    private String doctorName;
    private String icon;
    /**
     * files is a single String rather than a collection.
     */
    private String files;
    private String id;
    /**
     * isCollect, isPraise, isLook and isAnn are Strings, not booleans: callers must compare their
     * text, and null means the setter was never called.
     */
    private String isCollect;
    private String isPraise;
    private String isLook;
    private String officeDetailName;
    private String text;
    private String title;
    private String isAnn;

    public void setFiles(String files) {
        this.files = files;
    }

    public void setIsAnn(String isAnn) {
        this.isAnn = isAnn;
    }

    public void setIsLook(String isLook) {
        this.isLook = isLook;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getIcon() {
        return icon;
    }


    public String getId() {
        return id;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public String getOfficeDetailName() {
        return officeDetailName;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public void setOfficeDetailName(String officeDetailName) {
        this.officeDetailName = officeDetailName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
