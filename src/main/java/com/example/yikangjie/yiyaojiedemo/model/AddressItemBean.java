/*
 * Holds one address entry as three Strings: an id, a display name and pid, the parent entry's id,
 * which links entries into a hierarchy.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class AddressItemBean {

    /**
     * id  id
     * name  名称
     * pid   父id
     */
    private String id, name, pid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
