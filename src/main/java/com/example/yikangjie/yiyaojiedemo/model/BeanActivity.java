/*
 * Plain holder for an entry's code, id and image Strings; nothing is validated or defaulted, so an
 * unset field stays null.
 */
package com.example.yikangjie.yiyaojiedemo.model;

public class BeanActivity {
    private String code;
    private String id;
    private String image;


    public String getCode() {
        return code;
    }

    public String getImage() {
        return image;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
