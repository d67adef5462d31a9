// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: the options picked, by index.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
