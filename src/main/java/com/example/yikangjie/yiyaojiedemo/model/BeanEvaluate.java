/*
 * Holds one evaluation that links a doctor and a patient, with text, a flag, a creation time and a
 * numeric score.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanEvaluate {

    private String createTime;
    private String doctorIcon;
    private String doctorId;
    private String doctorName;
    private String doctorOffice;
    private String doctorOrg;
    /**
     * flag is a String; no set of allowed values is enforced here.
     */
    private String flag;
    private String id;
    private String patientIcon;
    private String patientId;
    private String patientName;
    private String patientOrderId;
    /**
     * score is a boxed Float, so it is null until setScore runs, and unboxing it to a float before
     * then throws NullPointerException.
     */
    private Float score;
    private String text;

    public String getCreateTime() {
        return createTime;
    }

    public String getFlag() {
        return flag;
    }

    public String getPatientIcon() {
        return patientIcon;
    }

    public String getPatientName() {
        return patientName;
    }

    public Float getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPatientIcon(String patientIcon) {
        this.patientIcon = patientIcon;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setText(String text) {
        this.text = text;
    }
}
