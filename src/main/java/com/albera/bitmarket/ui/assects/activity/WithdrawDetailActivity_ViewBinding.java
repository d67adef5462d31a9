/*
 * Connects a WithdrawDetailActivity to its layout. The constructor looks up 21 views by id in
 * source and assigns them to the activity's fields. It gives the copy and check views debouncing
 * click listeners that both call target.onClick, which tells the two apart by view id. unbind
 * clears the same 21 fields and detaches both listeners; it may run only once per instance.
 */
package com.albera.bitmarket.ui.assects.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alsavo.bitmarket.R;

public class WithdrawDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null here means the bindings are already cleared.
   */
  private WithdrawDetailActivity target;

  /**
   * Both views are kept only so that unbind can detach their listeners.
   */
  private View detailCopyView;

  private View detailCheckView;

  @UiThread
  public WithdrawDetailActivity_ViewBinding(final WithdrawDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field name if the id is missing or the view has another
    // type.
    target.tvTradeSymbol = Utils.findRequiredViewAsType(source, R.id.tv_trade_symbol, "field 'tvTradeSymbol'", TextView.class);
    target.tvTxid = Utils.findRequiredViewAsType(source, R.id.tv_txid, "field 'tvTxid'", TextView.class);
    target.tvId = Utils.findRequiredViewAsType(source, R.id.tv_flow_id, "field 'tvId'", TextView.class);
    target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tvCreateTime'", TextView.class);
    target.tvPrceSuc = Utils.findRequiredViewAsType(source, R.id.tv_amount_suc, "field 'tvPrceSuc'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.address_manage_address, "field 'tvAddress'", TextView.class);
    target.tvFees = Utils.findRequiredViewAsType(source, R.id.tv_fees, "field 'tvFees'", TextView.class);
    target.tvRealAmount = Utils.findRequiredViewAsType(source, R.id.tv_real_amount, "field 'tvRealAmount'", TextView.class);
    target.tvDealTime = Utils.findRequiredViewAsType(source, R.id.tv_deal_time, "field 'tvDealTime'", TextView.class);
    // The toolbar goes into the activity's tvTitle field, which is why the activity sets titles
    // through that name.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'tvTitle'", Toolbar.class);
    target.tv_auth = Utils.findRequiredViewAsType(source, R.id.tv_auth, "field 'tv_auth'", TextView.class);
    target.pullToRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh, "field 'pullToRefreshLayout'", SwipeRefreshLayout.class);
    target.rA = Utils.findRequiredViewAsType(source, R.id.r_a, "field 'rA'", TextView.class);
    target.tvA = Utils.findRequiredViewAsType(source, R.id.tv_a, "field 'tvA'", TextView.class);
    target.rB = Utils.findRequiredViewAsType(source, R.id.r_b, "field 'rB'", TextView.class);
    target.tvB = Utils.findRequiredViewAsType(source, R.id.tv_b, "field 'tvB'", TextView.class);
    target.rC = Utils.findRequiredViewAsType(source, R.id.r_c, "field 'rC'", TextView.class);
    target.tvC = Utils.findRequiredViewAsType(source, R.id.tv_c, "field 'tvC'", TextView.class);
    // Bound as plain View, since these three are only shown, hidden or recolored.
    target.lytRemark = Utils.findRequiredView(source, R.id.lyt_remark, "field 'lytRemark'");
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
    // No field is assigned for this view; it only receives a listener that routes to onClick.
    view = Utils.findRequiredView(source, R.id.detail_copy, "method 'onClick'");
    detailCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Shares the same onClick as the copy view, so the activity's switch on view id has to cover
    // both ids.
    view = Utils.findRequiredView(source, R.id.detail_check, "method 'onClick'");
    detailCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawDetailActivity target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call meets the guard above.
    this.target = null;

    // Nulls every field that the constructor set, dropping the references to the views.
    target.tvTradeSymbol = null;
    target.tvTxid = null;
    target.tvId = null;
    target.tvCreateTime = null;
    target.tvPrceSuc = null;
    target.tvAddress = null;
    target.tvFees = null;
    target.tvRealAmount = null;
    target.tvDealTime = null;
    target.tvTitle = null;
    target.tv_auth = null;
    target.pullToRefreshLayout = null;
    target.rA = null;
    target.tvA = null;
    target.rB = null;
    target.tvB = null;
    target.rC = null;
    target.tvC = null;
    target.lytRemark = null;
    target.line1 = null;
    target.line2 = null;

    // Detaching the listeners drops the anonymous classes, and with them their references to the
    // activity.
    detailCopyView.setOnClickListener(null);
    detailCopyView = null;
    detailCheckView.setOnClickListener(null);
    detailCheckView = null;
  }
}
