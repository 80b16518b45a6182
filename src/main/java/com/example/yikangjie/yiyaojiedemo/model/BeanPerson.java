/*
 * Holds one person entry with an icon, a name, an id and a separate userId; the two ids are
 * independent Strings, and nothing here keeps them in step.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanPerson {

    private String icon;
    private String id;
    private String name;
    private String userId;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
