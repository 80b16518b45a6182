/*
 * Holds one related-list entry read from a server response; only doctorName, icon, id, look and
 * name have getters, and the other fields have no accessor in this class.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class RelatedListItemResponse {
private String createTime;
private String doctorName;
private String doctorReferral;
private String icon;
private String id;
private String shareIcon;
private String url;

private String vedioReferral;
private int look;
private double money;
private String name;
private String officeDetailName;

public String getDoctorName() {
    return doctorName;
}

public String getIcon() {
    return icon;
}

public String getId() {
    return id;
}

public int getLook() {
    return look;
}

public String getName() {
    return name;
}
}
