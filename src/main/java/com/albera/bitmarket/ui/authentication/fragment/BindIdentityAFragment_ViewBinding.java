/*
 * Wires BindIdentityAFragment's annotated fields and click handler to the views in its layout, and
 * is what ButterKnife.bind creates for that fragment. The constructor looks up each view by id,
 * assigns it to the fragment, and sends clicks on six views to the single onViewClicked method,
 * which switches on the view id. Views that carry a listener are kept in fields so unbind can
 * remove the listeners and drop every reference. unbind works only once per binding.
 */
package com.albera.bitmarket.ui.authentication.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.widget.InputView;

public class BindIdentityAFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as finished.
   */
  private BindIdentityAFragment target;

  /**
   * Kept only so unbind can detach their click listeners.
   */
  private View genderView;
  private View areaView;
  private View backView;
  private View submitView;
  private View birthView;
  private View cardTypeView;

  @UiThread
  public BindIdentityAFragment_ViewBinding(BindIdentityAFragment target, View source) {
    this.target = target;

    // Required lookups throw if the id is absent from the layout, so a broken layout fails at bind
    // time rather than on first use.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", InputView.class);
    View view;
    // tv_gender is both a field and a click target, so it is found once, cast for the field and
    // then given a listener.
    view = Utils.findRequiredView(source, R.id.tv_gender, "field 'tvGender' and method 'onViewClicked'");
    target.tvGender = Utils.castView(view, R.id.tv_gender, "field 'tvGender'", TextView.class);
    genderView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not open two
    // pickers or submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvBirth = Utils.findRequiredViewAsType(source, R.id.tv_birth, "field 'tvBirth'", TextView.class);
    target.tvCardType = Utils.findRequiredViewAsType(source, R.id.tv_card_type, "field 'tvCardType'", TextView.class);
    target.tv_ID_NO = Utils.findRequiredViewAsType(source, R.id.tv_id_no, "field 'tv_ID_NO'", InputView.class);
    target.tvCardNo = Utils.findRequiredViewAsType(source, R.id.tv_card_no, "field 'tvCardNo'", InputView.class);
    target.lytOther = Utils.findRequiredViewAsType(source, R.id.lyt_other, "field 'lytOther'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_area, "field 'btnArea' and method 'onViewClicked'");
    target.btnArea = Utils.castView(view, R.id.btn_area, "field 'btnArea'", TextView.class);
    areaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // btn_back, btn_submit, lyt_birth and lyt_card_type get only a click binding and no field.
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
    view = Utils.findRequiredView(source, R.id.lyt_birth, "method 'onViewClicked'");
    birthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lyt_card_type, "method 'onViewClicked'");
    cardTypeView = view;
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
    BindIdentityAFragment target = this.target;
    // A second call throws here instead of failing later on views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any repeated call is caught by the check above.
    this.target = null;

    target.tvName = null;
    target.tvGender = null;
    target.tvBirth = null;
    target.tvCardType = null;
    target.tv_ID_NO = null;
    target.tvCardNo = null;
    target.lytOther = null;
    target.btnArea = null;

    // Removing each listener stops late clicks from reaching a fragment whose view is gone.
    genderView.setOnClickListener(null);
    genderView = null;
    areaView.setOnClickListener(null);
    areaView = null;
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    birthView.setOnClickListener(null);
    birthView = null;
    cardTypeView.setOnClickListener(null);
    cardTypeView = null;
  }
}
