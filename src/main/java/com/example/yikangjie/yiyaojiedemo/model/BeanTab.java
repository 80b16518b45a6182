/*
 * Holds one tab with an id, name, index and officeDetails, and implements IPickerViewData so a
 * picker can list tabs by name.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import com.contrarywind.interfaces.IPickerViewData;

public class BeanTab implements IPickerViewData {

    private String idTab;
    /**
     * index is a primitive int, so it is 0 until setIndex is called.
     */
    private int index;
    private String nameTab;
    private String officeDetails;

    public BeanTab() {

    }

    @Override
    public String getPickerViewText() {
        // The picker text is nameTab, so a tab shows whatever name was set.
        return nameTab;
    }

    public String getIdTab() {
        return idTab;
    }

    public int getIndex() {
        return index;
    }

    public String getNameTab() {
        return nameTab;
    }

    public void setIdTab(String idTab) {
        this.idTab = idTab;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNameTab(String nameTab) {
        this.nameTab = nameTab;
    }

    public void setOfficeDetails(String officeDetails) {
        this.officeDetails = officeDetails;
    }

    public String getOfficeDetails() {
        return officeDetails;
    }
}
