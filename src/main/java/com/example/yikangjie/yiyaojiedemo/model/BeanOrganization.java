/*
 * Holds one organization entry with an id, name, hospital name, icon, fins, ishit and resCount,
 * all as Strings.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanOrganization {

    private String fins;
    private String hospitalName;
    private String icon;
    private String id;
    /**
     * ishit is a String flag, compared as text rather than as a boolean.
     */
    private String ishit;
    private String name;
    /**
     * fins and resCount are Strings; numeric use needs parsing, and unset values read as null.
     */
    private String resCount;


    public String getFins() {
        return fins;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getResCount() {
        return resCount;
    }

    public void setFins(String fins) {
        this.fins = fins;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIshit(String ishit) {
        this.ishit = ishit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResCount(String resCount) {
        this.resCount = resCount;
    }
}
