/*
 * Connects GAuthKeyFragment to its layout. It finds tv_s_key and the back and submit buttons,
 * failing if any is missing, and sends both clicks to onViewClicked through debouncing listeners.
 * unbind sets the field to null and removes the listeners, so a key reply that arrives late sees
 * tv_s_key as null. A second unbind throws.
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

public class GAuthKeyFragment_ViewBinding implements Unbinder {
  private GAuthKeyFragment target;

  private View viewBack;

  private View viewSubmit;

  @UiThread
  public GAuthKeyFragment_ViewBinding(final GAuthKeyFragment target, View source) {
    this.target = target;

    View view;
    target.tv_s_key = Utils.findRequiredViewAsType(source, R.id.tv_s_key, "field 'tv_s_key'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The same local is reused for each button, and each view is kept in its own field so unbind
    // can detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GAuthKeyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_s_key = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
