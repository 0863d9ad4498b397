/*
 * Stand-in of the wheel picker library's OptionsPickerView (not served by the registry): a working replacement
 * written from the app's callers. setPicker takes one list, or three linked lists (the second level per first
 * index, the third per first and second index); each list is a wheel showing its items' getPickerViewText()
 * (IPickerViewData) or toString(). Moving a wheel refills the wheels after it, starting at their first row.
 * "确定" calls the OnOptionsSelectListener with the chosen indexes.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mItems1;
    private List<List<T>> mItems2;
    private List<List<List<T>>> mItems3;
    private NumberPicker mWheel1;
    private NumberPicker mWheel2;
    private NumberPicker mWheel3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mItems1 = options1Items;
        mItems2 = options2Items;
        mItems3 = options3Items;
        mWheelsLayout.removeAllViews();
        mWheel1 = addWheel();
        mWheel2 = options2Items != null ? addWheel() : null;
        mWheel3 = options3Items != null ? addWheel() : null;
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == mWheel1 && mWheel2 != null) {
                    // Refilled wheels go back to their first row; the library keeps their row, cut
                    // to the new list's end, unless isRestoreItem is set.
                    fill(mWheel2, itemsAt(mItems2, mWheel1.getValue()));
                }
                if (mWheel3 != null) {
                    fill(mWheel3, itemsAt(itemsAt(mItems3, mWheel1.getValue()), mWheel2.getValue()));
                }
            }
        };
        fill(mWheel1, mItems1);
        mWheel1.setOnValueChangedListener(listener);
        if (mWheel2 != null) {
            fill(mWheel2, itemsAt(mItems2, 0));
            mWheel2.setOnValueChangedListener(listener);
        }
        if (mWheel3 != null) {
            fill(mWheel3, itemsAt(itemsAt(mItems3, 0), 0));
        }
    }

    private static <E> List<E> itemsAt(List<List<E>> lists, int index) {
        return index < lists.size() ? lists.get(index) : Collections.<E>emptyList();
    }

    private static <E> void fill(NumberPicker wheel, List<E> items) {
        String[] texts = new String[Math.max(items.size(), 1)];
        texts[0] = "";
        for (int i = 0; i < items.size(); i++) {
            E item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        setRange(wheel, 0, texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit(View submitView) {
        mOptions.optionsSelectListener.onOptionsSelect(mWheel1.getValue(),
                mWheel2 != null ? mWheel2.getValue() : 0,
                mWheel3 != null ? mWheel3.getValue() : 0, submitView);
    }
}
