/*
 * Supplies the authenticator-code variant of the base auth dialog: a code is valid only when it is
 * exactly six characters. It returns its error text, submit type and layout, and it turns the
 * customer service text into a colored link that opens a help page in a web view, in Chinese or
 * English depending on the app's locale.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.MyApplication;
import com.albera.core.ui.common.web.WebInfoActivity;

public class GAuthDialogFragment extends BaseAuthDialogFragment {

    private static final int SUBMIT_TYPE_G = 3;

    @Override
    boolean validateInput(String input) {
        // For example, "123456" passes, while "12345" and an empty or null input fail.
        return !TextUtils.isEmpty(input) && input.length() == 6;
    }

    @Override
    String getErrorMessage() {
        return getString(R.string.tip_g_input);
    }

    @Override
    public void initViews(View view){
        TextView tvContact = view.findViewById(R.id.contact_service);
        String text = getString(R.string.customer_service);
        SpannableString spannableString = new SpannableString(text);
        // Both the color and the click span cover the whole string, so the full text is colored
        // and can be tapped.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Any locale string that contains "cn", compared in lower case, gets the Chinese
                // article; all others get the English one.
                if (MyApplication.getInstance().getLocal().toLowerCase().contains("cn")) {
                    WebInfoActivity.Companion.start(
                            getActivity(),
                            getString(R.string.g_title),
                            "https://support.exchange.example/hc/zh-cn/articles/360001861413");
                } else {
                    WebInfoActivity.Companion.start(
                            getActivity(),
                            getString(R.string.g_title),
                            "https://support.exchange.example/hc/en-us/articles/360001861413");
                }
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContact.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link would do nothing.
        tvContact.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    int getSubmitType() {
        // A fixed code that marks this submit as an authenticator-code check.
        return SUBMIT_TYPE_G;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_safe_auth_g;
    }
}
