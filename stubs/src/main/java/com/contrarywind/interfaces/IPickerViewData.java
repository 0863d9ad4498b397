/*
 * Stand-in of the wheel picker library's IPickerViewData (not served by the registry): written from the
 * app's callers. An item that a picker shows gives the text of its row.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
