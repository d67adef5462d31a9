/*
 * Connects an AddCoinAdrActivity to its layout. The constructor looks up views by id in source,
 * puts three edit fields and two buttons into the activity's fields, and gives three views click
 * listeners that all call target.onViewClicked. unbind undoes this: it clears those fields and
 * detaches the listeners, and it may run only once per instance. A second call throws
 * IllegalStateException.
 */
package com.albera.bitmarket.ui.assects.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;
import com.albera.core.widget.FontIconTextView;

public class AddCoinAdrActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as already cleared.
   */
  private AddCoinAdrActivity target;

  /**
   * Kept only so that unbind can detach the listener.
   */
  private View memoScanView;

  private View submitView;

  private View scanView;

  @UiThread
  public AddCoinAdrActivity_ViewBinding(final AddCoinAdrActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name if the id is absent from source or the view is of another
    // type.
    target.edAddr = Utils.findRequiredViewAsType(source, R.id.ed_addr, "field 'edAddr'", AppCompatEditText.class);
    target.edRemark = Utils.findRequiredViewAsType(source, R.id.ed_remark, "field 'edRemark'", AppCompatEditText.class);
    target.edMemo = Utils.findRequiredViewAsType(source, R.id.ed_memo, "field 'edMemo'", AppCompatEditText.class);
    // The quoted text names both the field and the method, so a lookup failure says which binding
    // needed the view.
    view = Utils.findRequiredView(source, R.id.btn_scan_memo, "field 'mMemoScan' and method 'onViewClicked'");
    target.mMemoScan = Utils.castView(view, R.id.btn_scan_memo, "field 'mMemoScan'", FontIconTextView.class);
    memoScanView = view;
    // The debouncing listener suppresses rapid repeated clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view gets a click listener but no field on the activity.
    view = Utils.findRequiredView(source, R.id.btn_scan, "method 'onViewClicked'");
    scanView = view;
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
    AddCoinAdrActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that later calls hit the guard above.
    this.target = null;

    target.edAddr = null;
    target.edRemark = null;
    target.edMemo = null;
    target.mMemoScan = null;
    target.btnSubmit = null;

    // Removing the listener drops the anonymous class, and with it its reference to the activity.
    memoScanView.setOnClickListener(null);
    memoScanView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    scanView.setOnClickListener(null);
    scanView = null;
  }
}
