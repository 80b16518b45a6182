// Stand-in for Android-PickerView 4.1.x (not served by Maven Central): only the members the app calls.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
