// Stand-in for Android-PickerView's item interface (com.contrarywind.interfaces.IPickerViewData): the text an
// OptionsPickerView shows for an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
