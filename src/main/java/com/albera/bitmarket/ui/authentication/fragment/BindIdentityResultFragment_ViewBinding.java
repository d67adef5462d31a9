/*
 * Connects BindIdentityResultFragment to its inflated view. The constructor fills the icon and the
 * two text fields, and binds btn_submit both as the btnSubmit field and as a click source.
 * Debounced clicks on that button and on title_layout go to onViewClicked(View). unbind clears
 * every field and listener, and a second call throws.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class BindIdentityResultFragment_ViewBinding implements Unbinder {
  private BindIdentityResultFragment target;

  private View titleLayoutView;

  private View btnSubmitView;

  @UiThread
  public BindIdentityResultFragment_ViewBinding(final BindIdentityResultFragment target,
      View source) {
    this.target = target;

    View view;
    target.imgType = Utils.findRequiredViewAsType(source, R.id.img_type, "field 'imgType'", ImageView.class);
    target.tvBindTip = Utils.findRequiredViewAsType(source, R.id.tv_bind_tip, "field 'tvBindTip'", TextView.class);
    target.tvBindNumber = Utils.findRequiredViewAsType(source, R.id.tv_bind_number, "field 'tvBindNumber'", TextView.class);
    // A single lookup serves both the field and the listener. castView then checks that the view
    // is a TextView and throws, naming btnSubmit, if it is not.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_layout, "method 'onViewClicked'");
    titleLayoutView = view;
    // The listener sits on the toolbar view itself, so a tap anywhere on it reaches onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindIdentityResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeated unbind throws instead of clearing the views again.
    this.target = null;

    target.imgType = null;
    target.tvBindTip = null;
    target.tvBindNumber = null;
    target.btnSubmit = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    titleLayoutView.setOnClickListener(null);
    titleLayoutView = null;
  }
}
