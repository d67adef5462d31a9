// The views of layout account_assets_crypto_withdraw_detail_act that CryptoWithdrawDetailActivity
// reaches by id, as the Android Extensions plugin made them.
package kotlinx.android.synthetic.main.account_assets_crypto_withdraw_detail_act

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsavo.bitmarket.R

/**
 * Each getter calls findViewById on every access and caches nothing, so a view used often is
 * better kept in a local; the lookup runs against the activity's current content view.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * The view type is inferred into findViewById, so a view of another class under this id fails with
 * a ClassCastException at the call.
 */
val Activity.pull_refresh: SwipeRefreshLayout get() = findViewById(R.id.pull_refresh)
val Activity.tv_auth: TextView get() = findViewById(R.id.tv_auth)
/**
 * These are typed as View, so only View members are reachable without a cast.
 */
val Activity.detail_copy: View get() = findViewById(R.id.detail_copy)
val Activity.detail_check: View get() = findViewById(R.id.detail_check)
val Activity.detail_txid: View get() = findViewById(R.id.detail_txid)
val Activity.dw_channel_container: View get() = findViewById(R.id.dw_channel_container)
val Activity.tv_a: TextView get() = findViewById(R.id.tv_a)
val Activity.tv_b: TextView get() = findViewById(R.id.tv_b)
val Activity.tv_c: TextView get() = findViewById(R.id.tv_c)
val Activity.r_b: TextView get() = findViewById(R.id.r_b)
val Activity.r_c: TextView get() = findViewById(R.id.r_c)
/**
 * An id missing from the current layout makes findViewById return null, and the getter then throws
 * because its type is non-null.
 */
val Activity.line1: View get() = findViewById(R.id.line1)
val Activity.line2: View get() = findViewById(R.id.line2)
val Activity.lyt_remark: View get() = findViewById(R.id.lyt_remark)
val Activity.tv_trade_symbol: TextView get() = findViewById(R.id.tv_trade_symbol)
val Activity.tv_amount_suc: TextView get() = findViewById(R.id.tv_amount_suc)
val Activity.tv_real_channel: TextView get() = findViewById(R.id.tv_real_channel)
val Activity.address_manage_address: TextView get() = findViewById(R.id.address_manage_address)
val Activity.tv_real_amount_title: TextView get() = findViewById(R.id.tv_real_amount_title)
val Activity.tv_real_amount: TextView get() = findViewById(R.id.tv_real_amount)
val Activity.tv_fees_title: TextView get() = findViewById(R.id.tv_fees_title)
val Activity.tv_fees: TextView get() = findViewById(R.id.tv_fees)
val Activity.tv_txid: TextView get() = findViewById(R.id.tv_txid)
val Activity.tv_flow_id: TextView get() = findViewById(R.id.tv_flow_id)
val Activity.tv_create_time: TextView get() = findViewById(R.id.tv_create_time)
val Activity.tv_deal_time: TextView get() = findViewById(R.id.tv_deal_time)
/**
 * Where several views share an id, findViewById returns the first match in the view tree.
 */
val Activity.lyt_address: View get() = findViewById(R.id.lyt_address)
