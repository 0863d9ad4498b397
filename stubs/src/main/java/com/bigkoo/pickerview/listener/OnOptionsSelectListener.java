/*
 * Stand-in of the wheel picker library's OnOptionsSelectListener (not served by the registry): written from the
 * app's callers. OptionsPickerView calls it on confirm with the chosen index of each column (0 for a column that
 * is not shown or is empty) and the confirm button.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
