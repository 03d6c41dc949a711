// Stand-in for Android-PickerView's item interface (com.contrarywind.interfaces), not served here:
// only the member this app uses.
package com.contrarywind.interfaces;

/** An option item that supplies the text the picker shows for it. */
public interface IPickerViewData {
    String getPickerViewText();
}
