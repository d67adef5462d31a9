/*
 * Connects the bind form's title text, email and phone inputs to the fragment's fields, and sends
 * clicks on the back, submit and country code views to the fragment's single onViewClicked
 * handler. Each clickable view is kept in a field so unbind can remove its listener later.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.widget.LableInputView;
import com.albera.bitmarket.widget.LableInputViewWithUnCode;

public class BindPhoneEmailFragment_ViewBinding implements Unbinder {
    private BindPhoneEmailFragment target;

    /**
     * Held only so unbind can detach the click listener from this view.
     */
    private View viewBtnBack;

    private View viewBtnSubmit;

    private View viewUnCode;

    @UiThread
    public BindPhoneEmailFragment_ViewBinding(final BindPhoneEmailFragment target, View source) {
        this.target = target;

        target.tvBindType = Utils.findRequiredViewAsType(source, R.id.tv_bind_type, "field 'tvBindType'", TextView.class);
        target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", LableInputView.class);
        target.inputPhone = Utils.findRequiredViewAsType(source, R.id.input_phone, "field 'inputPhone'", LableInputViewWithUnCode.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        viewBtnBack = view;
        // The debouncing listener drops a quick repeat click, so a double tap on back or submit
        // does not reach onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
        viewBtnSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.un_code, "method 'onViewClicked'");
        viewUnCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BindPhoneEmailFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBindType = null;
        target.inputEmail = null;
        target.inputPhone = null;

        // Removing the listeners stops the views from calling into a fragment that has already
        // unbound.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnSubmit.setOnClickListener(null);
        viewBtnSubmit = null;
        viewUnCode.setOnClickListener(null);
        viewUnCode = null;
    }
}
