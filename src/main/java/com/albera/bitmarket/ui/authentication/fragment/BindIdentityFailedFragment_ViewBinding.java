/*
 * Connects BindIdentityFailedFragment to its view. The constructor fills lytReasons and routes
 * debounced clicks on the submit button to onViewClicked(), and unbind clears both. This class has
 * no parent binding, and calling unbind twice throws.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindIdentityFailedFragment_ViewBinding implements Unbinder {
  private BindIdentityFailedFragment target;

  private View btnSubmitView;

  @UiThread
  public BindIdentityFailedFragment_ViewBinding(final BindIdentityFailedFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws at bind time, naming the field, if lyt_reasons is missing or is not a LinearLayout.
    target.lytReasons = Utils.findRequiredViewAsType(source, R.id.lyt_reasons, "field 'lytReasons'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindIdentityFailedFragment target = this.target;
    // A second unbind reaches this check after target was nulled and fails instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lytReasons = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
