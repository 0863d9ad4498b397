/*
 * Stand-in of the wheel picker library's OnTimeSelectListener (not served by the registry): written from the app's
 * callers. TimePickerView calls it on confirm with the chosen date and the confirm button.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
