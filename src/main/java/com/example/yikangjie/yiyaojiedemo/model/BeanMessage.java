/*
 * Holds one message between a doctor and a patient, with both sides' ids, names and icons, the
 * text, two image fields, a type and a nolook value, all as Strings.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanMessage {

    private String createTime;
    private String doctorIcon;
    private String doctorId;
    private String doctorName;
    /**
     * nolook is a String, so any count or flag it holds must be parsed or compared as text by
     * callers.
     */
    private String nolook;
    private String patientIcon;
    private String patientId;
    private String patientName;
    private String text;
    private String textImage;
    private String textImageYS;
    /**
     * type is a String; which values it takes is not checked here.
     */
    private String type;

    public String getCreateTime() {
        return createTime;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getNolook() {
        return nolook;
    }

    public String getPatientIcon() {
        return patientIcon;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getText() {
        return text;
    }

    public String getTextImage() {
        return textImage;
    }

    public String getTextImageYS() {
        return textImageYS;
    }

    public String getType() {
        return type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDoctorIcon(String doctorIcon) {
        this.doctorIcon = doctorIcon;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setNolook(String nolook) {
        this.nolook = nolook;
    }

    public void setPatientIcon(String patientIcon) {
        this.patientIcon = patientIcon;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextImage(String textImage) {
        this.textImage = textImage;
    }

    /**
     * Alias of setTextImage: input naming the value img fills textImage, and whichever of the two
     * setters runs last wins.
     */
    public void setImg(String img) { this.textImage = img; }

    /**
     * Alias of setTextImageYS for imgSuo; as with setImg, a later call to either setter overwrites
     * the earlier value.
     */
    public void setImgSuo(String imgSuo) { this.textImageYS = imgSuo; }

    public void setTextImageYS(String textImageYS) {
        this.textImageYS = textImageYS;
    }

    public void setType(String type) {
        this.type = type;
    }
}
