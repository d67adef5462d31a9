/*
 * Adds BindIdentityBFragment's own bindings on top of those made for BindIdentityUploadFragment:
 * the two tip TextViews, plus back, submit and upload clicks routed to onViewClicked. The
 * superclass binding is created first and released last.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindIdentityBFragment_ViewBinding extends BindIdentityUploadFragment_ViewBinding {
  private BindIdentityBFragment target;

  private View backView;
  private View submitView;
  private View uploadView;

  @UiThread
  public BindIdentityBFragment_ViewBinding(BindIdentityBFragment target, View source) {
    // Lets the superclass bind its fields before this class adds its own.
    super(target, source);

    // Held here with the subclass type, so the subclass's fields can be set and later cleared.
    this.target = target;

    target.tipShort = Utils.findRequiredViewAsType(source, R.id.tip_short, "field 'tipShort'", TextView.class);
    target.tipDesc = Utils.findRequiredViewAsType(source, R.id.tip_desc, "field 'tipDesc'", TextView.class);
    View view;
    // These three ids get only a click binding. Each click reaches onViewClicked, which switches
    // on the id.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.b_upload, "method 'onViewClicked'");
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindIdentityBFragment target = this.target;
    // Throws on a second call before touching anything, so the superclass unbind is not reached
    // twice from here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipShort = null;
    target.tipDesc = null;

    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    uploadView.setOnClickListener(null);
    uploadView = null;

    // Runs last, after this class has released its own views, the reverse of the constructor's
    // order.
    super.unbind();
  }
}
