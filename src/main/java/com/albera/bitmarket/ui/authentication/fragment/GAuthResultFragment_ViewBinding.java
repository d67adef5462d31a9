/*
 * Connects GAuthResultFragment to its layout. It assigns imgG, tvTip and btnSubmit, and sends
 * clicks on btn_submit and v_title to onViewClicked through debouncing listeners. The submit view
 * is both a field and a click source, so it is found once and then cast. unbind sets the three
 * fields to null, detaches both listeners and throws if the bindings were already cleared.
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

public class GAuthResultFragment_ViewBinding implements Unbinder {
  private GAuthResultFragment target;

  private View viewSubmit;

  private View viewTitle;

  @UiThread
  public GAuthResultFragment_ViewBinding(final GAuthResultFragment target, View source) {
    this.target = target;

    View view;
    target.imgG = Utils.findRequiredViewAsType(source, R.id.img_g, "field 'imgG'", ImageView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    // The message names both the field and the method, so a missing view reports both uses at
    // once.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    // castView checks that the found view is a TextView; any other widget type under this id fails
    // here.
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // v_title is the toolbar; only its click is bound here, and onViewCreated looks it up
    // separately for setupToolbar.
    view = Utils.findRequiredView(source, R.id.v_title, "method 'onViewClicked'");
    viewTitle = view;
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
    GAuthResultFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgG = null;
    target.tvTip = null;
    target.btnSubmit = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;
  }
}
