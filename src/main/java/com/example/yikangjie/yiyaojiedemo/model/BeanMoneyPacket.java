/*
 * Holds one packet entry with an id, money, number, numberGifts and sore, all kept as Strings.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanMoneyPacket {

    private String id;
    /**
     * money, number and numberGifts are Strings; code doing arithmetic must parse them and handle
     * null when unset.
     */
    private String money;
    private String number;
    private String numberGifts;
    private String sore;

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getNumber() {
        return number;
    }

    public String getNumberGifts() {
        return numberGifts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setNumberGifts(String numberGifts) {
        this.numberGifts = numberGifts;
    }

    public void setSore(String sore) {
        this.sore = sore;
    }
}
