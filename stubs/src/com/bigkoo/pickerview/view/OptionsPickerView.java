// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: shows the first-level options
// as a list dialog (then the second and third levels of the choice, where given) and reports the indexes picked.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        pick(0, new int[3]);
    }

    private void pick(int level, int[] chosen) {
        List<T> items = level == 0 ? options1
                : level == 1 ? (options2 == null ? null : options2.get(chosen[0]))
                : level == 2 ? (options3 == null ? null : options3.get(chosen[0]).get(chosen[1])) : null;
        if (items == null || items.isEmpty()) {
            if (level > 0) listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], null);
            return;
        }
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        new AlertDialog.Builder(context).setItems(labels, (dialog, which) -> {
            chosen[level] = which;
            pick(level + 1, chosen);
        }).show();
    }
}
