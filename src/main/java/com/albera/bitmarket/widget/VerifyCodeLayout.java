/*
 * Six-box numeric code entry that moves focus from box to box and reports the whole code once the
 * last box is filled. currentIndex marks the single active box. The text watcher advances it after
 * a character is entered, and the key listener moves it back on a delete in an empty box.
 * updateBoxes applies the index by enabling and focusing that box, switching backgrounds and
 * firing OnInputCompleteListener at index 6. With canPaste set, an entry of several characters is
 * spread over the boxes instead of being wiped.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alsavo.bitmarket.R;
import com.albera.core.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeLayout extends LinearLayout implements View.OnKeyListener, TextWatcher, View.OnFocusChangeListener {

    /**
     * The boxes are added first, in the constructor, so positions 0 to 5 in editTexts and in
     * getChildAt refer to the same boxes.
     */
    private final List<EditText> editTexts = new ArrayList<>(6);
    private int currentIndex;
    private OnInputCompleteListener listener;
    boolean canPaste;
    private boolean spreading;

    public VerifyCodeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createBoxes();
    }


    private void createBoxes() {
        for (int i = 0; i < 6; i++) {
            EditText et = new EditText(getContext());
            // Every box shares this layout as its key, focus and text listener. The text callbacks
            // do not say which box changed, so currentIndex alone decides where input goes.
            et.setTag(i);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 10;
            layoutParams.leftMargin = 10;
            layoutParams.weight = 1;
            et.setLayoutParams(layoutParams);
            et.setGravity(Gravity.CENTER);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setTextSize(30);
            et.setOnKeyListener(this);
            et.setOnFocusChangeListener(this);
            et.addTextChangedListener(this);
            editTexts.add(et);
            addView(et);
        }
    }


    private void updateBoxes(boolean del) {
        // A delete in box 0 drives the index to -1. Clamping it back to 0 re-focuses box 0 and
        // clears it.
        if (currentIndex < 0) currentIndex = 0;
        EditText editText = null;

        if (currentIndex < 6) {
            editText = (EditText) getChildAt(currentIndex);
            editText.setEnabled(true);
            setFocused(editText);
        }
        for (int i = 0; i < 6; i++) {
            EditText view = (EditText) getChildAt(i);
            // Only the active box stays enabled, so typing cannot land in an earlier box. Boxes up
            // to and including the active one get the filled background. At index 6 every box is
            // disabled and all six show as filled.
            view.setEnabled(i == currentIndex);
            if (i <= currentIndex) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stroke_asset_bottom_do));
            } else {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stroke_asset_bottom_dis));
            }
        }
        if (currentIndex == 6 && listener != null) {
            listener.onInputComplete(getValue());
        }
        // With del set, the box just returned to is emptied, so backspacing from empty box 2 of
        // "12" leaves "1" with box 1 active. That setText fires the watcher with empty text, which
        // moves nothing.
        if (editText != null && del) {
            editText.setText("");
        }
    }

    public interface OnInputCompleteListener {
        void onInputComplete(String pwd);
    }


    @NonNull
    private String getValue() {
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            EditText view = (EditText) getChildAt(i);
            pwd.append(view.getText().toString());
        }
        return pwd.toString();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on the DEL event whose action is not ACTION_DOWN and checks whether the box is
        // empty at that moment. Returning false lets the EditText's own delete handling run as
        // well.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                if (v instanceof EditText) {
                    EditText currentEt = (EditText) v;
                    if (TextUtils.isEmpty(currentEt.getText().toString())) {
                        currentIndex--;
                        updateBoxes(true);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (spreading) return;
        if (!canPaste) {
            //不可粘贴
            if (s.toString().length() != 0) {
                currentIndex++;
            }
        } else {
            //粘贴
            if (s.toString().length() <= 1) {
                if (s.toString().length() != 0) {
                    currentIndex++;
                }
            } else {
                // A multi-character paste spreads one character per box starting from the first;
                // characters past the sixth are dropped. Each setText re-enters this watcher,
                // which ignores it while spreading.
                int size = editTexts.size();
                int length = s.length();
                spreading = true;
                for (int i = 0; i < size; i++) {
                    if (i < s.toString().length()) {
                        ((EditText) getChildAt(i)).setText(String.valueOf(s.charAt(i)));
                    }
                }
                spreading = false;
                // The index lands just after the last filled box: pasting "123" activates box 3,
                // while eight characters cap it at 6 and complete the code.
                currentIndex = Math.min(length, size);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (spreading) return;
        if (!canPaste) {
            //不可粘贴
            if (s.length() > 1) {
                s.delete(0, s.length());
            }
        }

        // Only a box still holding text (one character, or a spread paste) moves focus forward.
        if (s.toString().length() != 0) {
            updateBoxes(false);
        }
    }

    public void clearBoxFocus() {
        getChildAt(0).clearFocus();
    }


    /**
     * Clearing each box fires the watcher with empty text, which leaves currentIndex at 0. Box 0
     * then stays the only enabled box with the filled background, and the keyboard is shown.
     */
    public void reset() {
        currentIndex = 0;
        setFocused((EditText) getChildAt(currentIndex));
        for (int i = 5; i >= 0; i--) {
            EditText view = (EditText) getChildAt(i);
            view.setText("");
            if (i != currentIndex) view.setEnabled(false);
            if (i <= currentIndex) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stroke_asset_bottom_do));
            } else {
                view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stroke_asset_bottom_dis));
            }
        }
        KeyboardUtils.showKeyboard(getContext());
    }


    /**
     * 把焦点设置到输入框的最后一位
     */
    private void setFocused(final EditText editTextLast) {
        // Focusability is switched on for touch mode as well, so requestFocus can succeed, and the
        // cursor is placed after any existing text.
        editTextLast.setEnabled(true);
        editTextLast.setFocusable(true);
        editTextLast.setFocusableInTouchMode(true);
        editTextLast.requestFocus();
        editTextLast.setSelection(editTextLast.getText().length());
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs when the layout is inflated from XML. It focuses box currentIndex, which is 0
        // at that point, and opens the keyboard.
        setFocused((EditText) getChildAt(currentIndex));
        KeyboardUtils.showKeyboard(getContext());
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    public void setCanPaste(boolean canPaste) {
        this.canPaste = canPaste;
    }

    public void setListener(OnInputCompleteListener listener) {
        this.listener = listener;
    }
}
