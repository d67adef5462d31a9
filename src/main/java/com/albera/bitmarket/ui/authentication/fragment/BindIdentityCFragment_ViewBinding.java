/*
 * Binds a BindIdentityCFragment to its inflated view. The constructor runs the parent binding
 * first, then fills the two tip text fields and hooks up the back, submit and upload buttons. A
 * click on any of the three buttons reaches the fragment's single onViewClicked(View), which tells
 * them apart by id. unbind reverses all of this and calls the parent last, so teardown mirrors
 * setup, and a second unbind throws.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindIdentityCFragment_ViewBinding extends BindIdentityUploadFragment_ViewBinding {
  private BindIdentityCFragment target;

  private View btnBackView;

  private View btnSubmitView;

  private View uploadButtonView;

  @UiThread
  public BindIdentityCFragment_ViewBinding(final BindIdentityCFragment target, View source) {
    // The parent binding runs before anything here, which matches unbind, where the parent is
    // cleared only after this class's own fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field if the layout
    // lacks the id or the view has a different type, so a layout change fails here at bind time.
    target.tipShort = Utils.findRequiredViewAsType(source, R.id.tip_short, "field 'tipShort'", TextView.class);
    target.tipDesc = Utils.findRequiredViewAsType(source, R.id.tip_desc, "field 'tipDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    btnBackView = view;
    // The debouncing listener ignores a second click delivered before the main thread has moved
    // on, so a quick double tap reaches onViewClicked once.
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
    BindIdentityCFragment target = this.target;
    // Nulling target before anything else makes a repeated unbind fail fast instead of touching
    // the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipShort = null;
    target.tipDesc = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so the view
    // tree no longer holds it.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    uploadButtonView.setOnClickListener(null);
    uploadButtonView = null;

    super.unbind();
  }
}
