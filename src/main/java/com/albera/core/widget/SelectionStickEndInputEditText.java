package com.albera.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Class <code>SelectionStickEndInputEditText</code> provides a {@link android.widget.EditText} implementation which
 * doesn't allow to move the cursor within the input text.
 */
public class SelectionStickEndInputEditText extends AppCompatEditText {

    public SelectionStickEndInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionStickEndInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Only a collapsed caret is pushed to the end of the text. A range selection, for example
        // a select-all, is left alone.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
