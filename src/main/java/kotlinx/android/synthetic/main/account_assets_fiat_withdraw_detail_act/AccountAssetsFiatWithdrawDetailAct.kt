// The views of layout account_assets_fiat_withdraw_detail_act that FiatWithdrawDetailActivity
// reaches by id, as the Android Extensions plugin made them.
package kotlinx.android.synthetic.main.account_assets_fiat_withdraw_detail_act

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsavo.bitmarket.R

/**
 * Each getter searches the activity's content view again on every read, so it works only after
 * setContentView has inflated this layout; if the id is missing, the read fails because the
 * declared type is non-null, and a view of another class under the id fails the cast.
 */
val Activity.trading_withdraw_toolbar: Toolbar get() = findViewById(R.id.trading_withdraw_toolbar)
/**
 * A SwipeRefreshLayout, so callers can set a refresh listener and the refreshing state on it
 * directly.
 */
val Activity.pull_refresh: SwipeRefreshLayout get() = findViewById(R.id.pull_refresh)
val Activity.tv_auth: TextView get() = findViewById(R.id.tv_auth)
/**
 * Typed as plain View, so without a cast callers get only View members such as click listeners and
 * visibility, whatever widget the layout puts under the id.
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
val Activity.line1: View get() = findViewById(R.id.line1)
val Activity.line2: View get() = findViewById(R.id.line2)
val Activity.lyt_remark: View get() = findViewById(R.id.lyt_remark)
/**
 * All trading_tv_* getters are TextViews, so callers set their text directly; each read repeats
 * the search, so filling many fields costs one lookup per access.
 */
val Activity.trading_tv_trade_symbol: TextView get() = findViewById(R.id.trading_tv_trade_symbol)
val Activity.trading_tv_amount_suc: TextView get() = findViewById(R.id.trading_tv_amount_suc)
val Activity.trading_tv_real_channel: TextView get() = findViewById(R.id.trading_tv_real_channel)
val Activity.trading_tv_transaction_type_value: TextView get() = findViewById(R.id.trading_tv_transaction_type_value)
val Activity.trading_tv_crypto_amount_value: TextView get() = findViewById(R.id.trading_tv_crypto_amount_value)
val Activity.trading_tv_fees: TextView get() = findViewById(R.id.trading_tv_fees)
val Activity.trading_tv_flow_id: TextView get() = findViewById(R.id.trading_tv_flow_id)
val Activity.trading_tv_create_time: TextView get() = findViewById(R.id.trading_tv_create_time)
val Activity.trading_tv_deal_time: TextView get() = findViewById(R.id.trading_tv_deal_time)
val Activity.trading_tv_price_in_detail_value: TextView get() = findViewById(R.id.trading_tv_price_in_detail_value)
val Activity.trading_tv_fiat_amount_value: TextView get() = findViewById(R.id.trading_tv_fiat_amount_value)
val Activity.trading_tv_status_value: TextView get() = findViewById(R.id.trading_tv_status_value)
val Activity.trading_tv_txid: TextView get() = findViewById(R.id.trading_tv_txid)
