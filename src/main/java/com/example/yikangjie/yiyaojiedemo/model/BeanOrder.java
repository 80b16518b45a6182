/*
 * Holds one order with patient name, phone, icon and sex, area, source type, money values, several
 * time fields, a state and text, every value a String stored without conversion.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanOrder {

    private String area;
    private String fromType;
    private String id;
    /**
     * money and realityMoney are separate Strings; neither is derived from the other here, and no
     * numeric check is done.
     */
    private String money;
    /**
     * The time fields are plain text, so comparing or formatting them needs parsing by the caller.
     */
    private String makeTime;
    private String patientIcon;
    private String patientName;
    private String patientPhone;
    private String realityMoney;
    /**
     * sex is held as text, so callers compare its String value.
     */
    private String sex;
    private String payTime;
    private String accomplishTime;
    private String returnTime;
    /**
     * state and fromType are Strings; their allowed values are not enforced in this class.
     */
    private String state;
    private String text;

    public String getArea() {
        return area;
    }

    public String getFromType() {
        return fromType;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getPatientIcon() {
        return patientIcon;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public String getSex() {
        return sex;
    }

    public String getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPatientIcon(String patientIcon) {
        this.patientIcon = patientIcon;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public void setRealityMoney(String realityMoney) {
        this.realityMoney = realityMoney;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }
}
