/*
 * Connects a BindIdentityDFragment to its view. After the parent binding has done its part, the
 * constructor fills tipShort and tipDesc and sends debounced clicks from the back, submit and
 * upload buttons to onViewClicked(View). The fragment then branches on the view id. unbind clears
 * the fields and listeners before handing teardown back to the parent, and it throws if called
 * twice.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindIdentityDFragment_ViewBinding extends BindIdentityUploadFragment_ViewBinding {
  private BindIdentityDFragment target;

  private View btnBackView;

  private View btnSubmitView;

  private View uploadButtonView;

  @UiThread
  public BindIdentityDFragment_ViewBinding(final BindIdentityDFragment target, View source) {
    // Setup starts with the parent binding, the reverse of unbind, which finishes with the parent.
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a view that is not a TextView throws at bind time, and the message names the
    // quoted field.
    target.tipShort = Utils.findRequiredViewAsType(source, R.id.tip_short, "field 'tipShort'", TextView.class);
    target.tipDesc = Utils.findRequiredViewAsType(source, R.id.tip_desc, "field 'tipDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    // The debouncing wrapper ignores a click that arrives before the previous one has been
    // handled, so repeated taps on submit do not send twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.b_upload, "method 'onViewClicked'");
    uploadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindIdentityDFragment target = this.target;
    // Clearing target first turns a second unbind into an immediate IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipShort = null;
    target.tipDesc = null;

    // Detaching the listeners releases their hold on the fragment before the view references are
    // dropped.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    uploadButtonView.setOnClickListener(null);
    uploadButtonView = null;

    super.unbind();
  }
}
