/*
 * Extends LableInputView with a tappable country calling code, shown as "+N", beside a single-line
 * text field. The two-argument constructor reads the label, hint, input type and maximum length
 * from the label_eidt styleable. It then wires taps on the code view to onCodeClick and seeds the
 * code from the app locale. setCountryCode later replaces the code and falls back to the same
 * locale rule when the given value is empty. getValue returns the typed text.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.biz.account.countryselect.item.CountryCode;

/**
 * 带有国家身份区号LableInputView
 */

@Deprecated
public class LableInputViewWithUnCode extends LableInputView {
    TextView codeView;
    EditText editText2;

    public interface OnCodeClickListener {
        void onClick();
    }

    private OnCodeClickListener countryCodeClickListener;

    /**
     * Forwards the tap to the registered listener, if one is set, and then reports the click to
     * the analytics auto-track helper whether or not a listener exists.
     */
    @SensorsDataInstrumented
    private void onCodeClick(View v) {
        if (countryCodeClickListener != null)
            countryCodeClickListener.onClick();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    CountryCode countryCode;

    public CountryCode getCountryCode() {
        return countryCode;
    }

    /**
     * Returns null when editText2 was never assigned, as with the three-argument constructor,
     * which skips all field setup.
     */
    @Override
    public String getValue() {
        if (editText2 != null)
            return editText2.getText().toString();
        return null;
    }

    /**
     * The argument must be non-null because its value is read at once. An empty value is swapped
     * for a fresh CountryCode chosen by locale prefix: a locale string starting with "vi" gives
     * "+84", and anything not starting with "zh" or "vi" gives "+1".
     */
    public void setCountryCode(CountryCode countryCode) {
        this.countryCode = countryCode;
        if (TextUtils.isEmpty(countryCode.getValue())) {
            this.countryCode = new CountryCode();
            // 初始化为当前国家
            String lang = MyApplication.getInstance().getLocal();
            if (lang.startsWith("zh")) {
                this.countryCode.setValue("86");
            } else if (lang.startsWith("vi")) {
                this.countryCode.setValue("84");
            } else if (lang.startsWith("en")) {
                this.countryCode.setValue("1");
            } else {
                this.countryCode.setValue("1");
            }
        }
        codeView.setText("+" + this.countryCode.getValue());
    }


    @Override
    public int getLayout() {
        return R.layout.v_edit_un_codel;
    }

    public LableInputViewWithUnCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LableInputViewWithUnCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable entries are read by position: 0 is the input type, 1 the hint, 2 the label and
        // 3 the maximum length. An absent input type or length reads as 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.albera.bitmarket.R.styleable.label_eidt);
        String label = ta.getString(2);
        String hint = ta.getString(1);
        int inputType = ta.getInt(0, 0);
        int maxLenght = ta.getInt(3, 0);

        TextView tv;
        tv = (TextView) findViewById(R.id.t_label);
        tv.setText(label);

        editText2 = (EditText) findViewById(R.id.edit_value);
        editText2.setSingleLine();
        editText2.setHint(hint);
        // A length of 0 or less adds no LengthFilter, so input length is not limited.
        if (maxLenght > 0) {
            editText2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenght)});
        }
        // Any input type other than 1, 2 or 3 leaves the field's existing input type in place.
        switch (inputType) {

            case 2:
                editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 3:
                editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 1:
                editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_TEXT_VARIATION_NORMAL);
                break;
        }
        codeView = (TextView) findViewById(R.id.un_code);
        codeView.setOnClickListener(this::onCodeClick);
        countryCode = new CountryCode();
        // 初始化为当前国家region
        String lang = MyApplication.getInstance().getLocal();
        if (lang.startsWith("zh")) {
            countryCode.setValue("86");
        } else if (lang.startsWith("vi")) {
            countryCode.setValue("84");
        } else if (lang.startsWith("en")) {
            countryCode.setValue("1");
        } else {
            countryCode.setValue("1");
        }

        codeView.setText("+" + countryCode.getValue());
        ta.recycle();
    }

    public void setCountryCodeClickListener(OnCodeClickListener countryCodeClickListener) {
        this.countryCodeClickListener = countryCodeClickListener;
    }
}
