/*
 * Binds the bind result fragment's icon, tip, number text, change button and toolbar. The button
 * and toolbar also route clicks to onViewClicked, and unbind clears the bound fields and listeners
 * so the fragment releases its views.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindResultFragment_ViewBinding implements Unbinder {
    private BindResultFragment target;

    private View viewTitleLayout;

    private View viewBtnSubmit;

    @UiThread
    public BindResultFragment_ViewBinding(final BindResultFragment target, View source) {
        this.target = target;

        target.imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field 'imgType'", ImageView.class);
        target.tv_bind_number = Utils.findRequiredViewAsType(source, R.id.tv_bind_number, "field 'tv_bind_number'", TextView.class);
        target.tv_bind_tip = Utils.findRequiredViewAsType(source, R.id.tv_bind_tip, "field 'tv_bind_tip'", TextView.class);
        View view;
        // A single required lookup gives both the field and the click target, so a missing view
        // fails in one place.
        view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onViewClicked'");
        target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", TextView.class);
        viewBtnSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The toolbar is bound as a field for setupViews and as a click source that finishes the
        // flow.
        view = Utils.findRequiredView(source, R.id.title_layout, "field 'title_layout' and method 'onViewClicked'");
        target.title_layout = Utils.castView(view, R.id.title_layout, "field 'title_layout'", Toolbar.class);
        viewTitleLayout = view;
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
        BindResultFragment target = this.target;
        // Calling unbind a second time throws, since target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgType = null;
        target.tv_bind_number = null;
        target.tv_bind_tip = null;
        target.btn_submit = null;
        target.title_layout = null;

        // Listeners are removed before the view references are dropped; clearing the fields alone
        // would leave the views still calling onViewClicked on the fragment.
        viewBtnSubmit.setOnClickListener(null);
        viewBtnSubmit = null;
        viewTitleLayout.setOnClickListener(null);
        viewTitleLayout = null;
    }
}
