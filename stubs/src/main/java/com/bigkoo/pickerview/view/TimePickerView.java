/*
 * Stand-in of the wheel picker library's TimePickerView (not served by the registry): a working replacement
 * written from the app's callers. Wheels for year, month, day, hour, minute and second (those that setType turns
 * on are shown) start at setDate (now unless set) and stay inside setRangDate (years 1900-2100 unless set); the
 * days follow the chosen month. "确定" calls the OnTimeSelectListener with the chosen date; fields whose wheel is
 * hidden keep their value from the start date.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final int[] mValues = new int[6];
    private final NumberPicker[] mWheels = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            mValues[i] = date.get(FIELDS[i]);
            final int index = i;
            final int shown = shownOffset(i);
            NumberPicker wheel = addWheel();
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (index == 0 ? String.valueOf(value) : String.format("%02d", value)) + LABELS[index];
                }
            });
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    mValues[index] = newVal - shown;
                    refresh();
                }
            });
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            mWheels[i] = wheel;
        }
        refresh();
    }

    /** The wheel shows months as 1-12 for Calendar's 0-11. */
    private static int shownOffset(int index) {
        return index == 1 ? 1 : 0;
    }

    /** Bounds each field by the range (while the fields before it sit on the range's ends) and by the calendar. */
    private void refresh() {
        Calendar start = mOptions.startDate;
        Calendar end = mOptions.endDate;
        boolean atStart = start != null;
        boolean atEnd = end != null;
        for (int i = 0; i < 6; i++) {
            int min = i == 0 ? 1900 : (i == 2 ? 1 : 0);
            int max;
            if (i == 0) {
                max = 2100;
            } else if (i == 1) {
                max = 11;
            } else if (i == 2) {
                max = new GregorianCalendar(mValues[0], mValues[1], 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            } else if (i == 3) {
                max = 23;
            } else {
                max = 59;
            }
            if (atStart) {
                min = start.get(FIELDS[i]);
            }
            if (atEnd) {
                max = end.get(FIELDS[i]);
            }
            mValues[i] = Math.max(min, Math.min(max, mValues[i]));
            atStart = atStart && mValues[i] == start.get(FIELDS[i]);
            atEnd = atEnd && mValues[i] == end.get(FIELDS[i]);
            int shown = shownOffset(i);
            setRange(mWheels[i], min + shown, max + shown);
            mWheels[i].setValue(mValues[i] + shown);
        }
    }

    @Override
    protected void onSubmit(View submitView) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mValues[0], mValues[1], mValues[2], mValues[3], mValues[4], mValues[5]);
        mOptions.timeSelectListener.onTimeSelect(calendar.getTime(), submitView);
    }
}
