/*
 * Binds GAuthInputCodeFragment to its layout. It assigns vcodeLyt, which must be a
 * VerifyCodeLayout, and sends clicks on the back button to onViewClicked through a debouncing
 * listener. Only the back button is wired, matching the single id in the fragment's @OnClick.
 * unbind clears both and throws if it is called a second time.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.widget.VerifyCodeLayout;

public class GAuthInputCodeFragment_ViewBinding implements Unbinder {
  private GAuthInputCodeFragment target;

  private View viewBack;

  @UiThread
  public GAuthInputCodeFragment_ViewBinding(final GAuthInputCodeFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not a VerifyCodeLayout, and names the field in the
    // message.
    target.vcodeLyt = Utils.findRequiredViewAsType(source, R.id.lyt_vcode, "field 'vcodeLyt'", VerifyCodeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
    viewBack = view;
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
    GAuthInputCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vcodeLyt = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
