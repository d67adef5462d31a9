/*
 * A labelled input field whose layout comes from getLayout(), so a subclass can supply its own
 * layout if it keeps the same view ids. The constructor reads the label_eidt attributes for label,
 * hint, input type, length limit and whether a clear button is wired. The clear button is then
 * shown or hidden by a focus listener and, when enabled, by a text watcher. In password mode an
 * eye icon switches between masked and plain text.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.core.widget.FontIconTextView;

public class LableInputView extends ConstraintLayout {

    EditText editText;
    View cleanButton;
    FontIconTextView passwordToggleIcon;
    /**
     * Starts false to match the password input type set in the constructor; each toggle flips it
     * after swapping the transformation.
     */
    private boolean passwordVisible = false;

    public LableInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this, true);

        final TypedArray a = context.obtainStyledAttributes(attrs, com.albera.bitmarket.R.styleable.label_eidt);
        String txtLabel = a.getString(2);
        TextView labelView = findViewById(R.id.t_label);
        labelView.setText(txtLabel);

        editText = findViewById(R.id.edit_value);
        String hint = a.getString(1);
        editText.setHint(hint);

        int inputType = a.getInt(0, 0);
        // Attribute index 0 picks the input type: 1 is email, 2 is password with the visibility
        // toggle, 3 is number; 0 or any other value keeps the layout's type.
        switch (inputType) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                //密码显示隐藏
                passwordToggleIcon = findViewById(R.id.cb_pass_visible);
                passwordToggleIcon.setVisibility(View.VISIBLE);
                passwordToggleIcon.setOnClickListener(v -> togglePasswordVisible(context, v));
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            default:
                break;
        }

        //长度限制
        int maxLength = a.getInt(3, 0);
        // Zero, the default, or a negative value adds no filter and keeps whatever the layout set.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        boolean showClean = a.getBoolean(4, true);
        // The watcher is added only here because it uses cleanButton without a null check. With
        // showClean false, cleanButton stays null, and only the focus listener, which does check
        // for null, touches it.
        if (showClean) {
            cleanButton = findViewById(R.id.btn_clean);
            cleanButton.setOnClickListener(v -> clearText(v));
            editText.addTextChangedListener(getTextWacher());
        }

        editText.setOnFocusChangeListener(getEditFocusListener());

        a.recycle();
    }

    public LableInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLayout() {
        return R.layout.v_edit_with_labell;
    }

    private void updateCleanButton(View focusedView, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus with empty text leaves the button as it was; losing focus always hides
            // it.
            if (!TextUtils.isEmpty(this.editText.getText())) {
                if (null != cleanButton) {
                    cleanButton.setVisibility(VISIBLE);
                }
            }
        } else {
            if (null != cleanButton) {
                cleanButton.setVisibility(GONE);
            }
        }
    }

    @SensorsDataInstrumented
    private void togglePasswordVisible(Context context, View v) {
        // The first click (passwordVisible false) switches to HideReturnsTransformationMethod to
        // show the text and sets the open-eye icon; the next click restores masking. Both branches
        // move the cursor to the end of the text.
        if (passwordVisible) {
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleIcon.setText(context.getString(R.string.assets_icon_eye_off));
            this.editText.setSelection(this.editText.getText().length());
        } else {
            this.editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleIcon.setText(context.getString(R.string.assets_icon_eye));
            this.editText.setSelection(this.editText.getText().length());
        }
        passwordVisible = !passwordVisible;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void clearText(View v) {
        this.editText.setText("");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public OnFocusChangeListener getEditFocusListener() {
        return (v, hasFocus) -> updateCleanButton(v, hasFocus);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextWatcher getTextWacher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here visibility follows only emptiness, not focus, so a programmatic setText on
                // an unfocused field can show the button.
                if (TextUtils.isEmpty(s)) {
                    cleanButton.setVisibility(GONE);
                } else {
                    cleanButton.setVisibility(VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    public String getValue() {
        // editText is null only when the three-argument constructor was used, since it inflates
        // nothing; in that case this returns null and setText does nothing.
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    public void setText(String text) {
        if (editText != null) {
            editText.setText(text);
        }
    }
}
