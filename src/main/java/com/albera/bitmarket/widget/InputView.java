/*
 * A labelled single-line text field inflated from v_input and configured from the v_input
 * styleable attributes: index 2 is the label, 1 the hint and 0 the maximum length, which defaults
 * to 35 characters. The constructor also turns off IME action handling and the text-selection
 * menu; the accessors read or replace the field's text.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.bitmarket.R;

public class InputView extends LinearLayout {

    EditText editText;
    TextView labelView;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_input, this, true);

        editText = findViewById(R.id.tv_value);
        labelView = findViewById(R.id.market_favorite);

        final TypedArray a = context.obtainStyledAttributes(attrs, com.albera.bitmarket.R.styleable.v_input);
        String txtLabel = a.getString(2);
        String txtPlaceHolder = a.getString(1);
        int maxLength = a.getInt(0, 35);

        labelView.setText(txtLabel);
        editText.setSingleLine();
        editText.setHint(txtPlaceHolder);
        // setFilters replaces any filters the layout set; with the default, typing stops at 35
        // characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // Returning true marks every editor action as handled, so the default handling for the IME
        // action key never runs.
        editText.setOnEditorActionListener((editText, id, keyEvent) -> true);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here aborts the selection action mode, so selected text shows no
                // copy, cut or paste menu.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        a.recycle();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
