/*
 * Shows the details of one fiat withdrawal bill, whose id and type come from the launching intent.
 * onCreate reads the extras, builds the presenter, wires the views and asks for the detail. The
 * presenter answers through showWithdrawDetail or showError, and both stop the pull-to-refresh
 * spinner. A successful answer stores the receipt URL for the check button, maps paymentState onto
 * a three-step progress indicator and fills the labels. Pulling to refresh repeats the same
 * request for the same billId.
 */
package com.albera.bitmarket.biz.trading.history

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.biz.trading.history.bean.WithdrawDetail
import com.albera.bitmarket.callback.WithdrawDetailPresenter
import com.albera.bitmarket.common.CameraUtils
import com.albera.bitmarket.ui.home.activity.BaseActivity
import com.albera.core.model.BaseRespondModel
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import kotlinx.android.synthetic.main.account_assets_fiat_withdraw_detail_act.*

class FiatWithdrawDetailActivity : BaseActivity(), WithdrawDetailPresenter.WithdrawDetailView {

    // Stays 0 when the intent carries no extras, and the request is then sent with 0.
    private var billId: Long = 0
    // Used only to decide whether the channel container is shown, for types 11 and 12.
    private var billType: Int = 0
    // Replaced by each successful response and read when detail_check is tapped.
    private var receiptUrl: String? = null

    // Assigned in onCreate before initViews, because the refresh listener and loadDetail both call
    // it.
    lateinit var mPresenter: WithdrawDetailPresenter

    companion object {
        /**
         * The extra keys must match the ones onCreate reads, or the activity falls back to the 0
         * defaults.
         */
        fun createIntent(context: Context, billId: Long, billType: Int): Intent {
            val intent = Intent(context, FiatWithdrawDetailActivity::class.java)
            intent.putExtra("billId", billId)
            intent.putExtra("billType", billType)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.account_assets_fiat_withdraw_detail_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            billId = extras.getLong("billId")
            billType = extras.getInt("billType")
        }
        // Must run before initViews and loadDetail, since both reach mPresenter.
        mPresenter = WithdrawDetailPresenter(this)
        initViews()
        loadDetail()
    }

    // Any localState outside the five listed values gives an empty label.
    private fun getLocalStateLabel(billBean: WithdrawDetail): String {
        when (billBean.localState) {
            "initiated" -> return getString(R.string.trading_withdraw_local_state_initiated)
            "pending" -> return getString(R.string.trading_withdraw_local_state_pending)
            "success" -> return getString(R.string.trading_withdraw_local_state_success)
            "fail" -> return getString(R.string.trading_withdraw_local_state_fail)
            "cancel" -> return getString(R.string.trading_withdraw_local_state_cancel)
            else -> return ""
        }
    }

    // Any businessType other than buy or sell gives an empty label.
    private fun getBusinessTypeLabel(billBean: WithdrawDetail): String {
        when (billBean.businessType) {
            "buy-crypto" -> return getString(R.string.trading_withdraw_buy_coin)
            "sell-crypto" -> return getString(R.string.trading_withdraw_sell_coin)
            else -> return ""
        }
    }

    private fun setupAuthPrompt() {
        val first = getString(R.string.withdraw_sns)
        val second = getString(R.string.open_now)
        // The two strings are joined with a space, and both spans run from first.length to the
        // end, so the space and the second string are clickable; for a 10-char first and 8-char
        // second the text is 19 long and the span covers 10..19.
        val text = SpannableString("$first $second")
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                this@FiatWithdrawDetailActivity.startActivity(PhoneAuthActivity.createIntent(this@FiatWithdrawDetailActivity))
            }
        }, first.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_primary)), first.length, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tv_auth.movementMethod = LinkMovementMethod.getInstance()
        tv_auth.text = text
    }

    private fun initViews() {
        setupToolbar(trading_withdraw_toolbar)
        pull_refresh.setOnRefreshListener { loadDetail() }
        // detail txid
        detail_copy.setAntiShakeClickListener {
            // Copies whatever the txid view shows, which is the "--" placeholder when there is no
            // hash.
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.text = trading_tv_txid.text.toString()
            Toast.makeText(this, R.string.spot_cou_suc, Toast.LENGTH_SHORT).show()
        }
        // detail check
        detail_check.setAntiShakeClickListener {
            // A null or empty URL makes the tap do nothing.
            receiptUrl?.let {
                if (it.isNotEmpty()) {
                    WebInfoActivity.start(this, "", it)
                }
            }
        }
    }

    private fun showCreatingStep() {
        tv_a.setText(R.string.creating)
    }

    @SuppressLint("SetTextI18n")
    private fun updateProcessingStep(light: Boolean) {
        if (light) {
            // step header
            tv_b.text = "${getString(R.string.in_process)}"
            tv_b.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            r_b.setText(R.string.kyc_icon_success)
            r_b.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            line1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            r_b.setText(R.string.kyc_icon_circle)
            r_b.setTextColor(ContextCompat.getColor(this, R.color.color_border))
            tv_b.setTextColor(ContextCompat.getColor(this, R.color.color_prompt))

        }
    }

    // light=true fills line2, shows reason in the accent colour and picks a check icon for
    // success; on failure it uses the failed icon, disables r_c and reveals the remark layout.
    // light=false only shows an empty circle.
    private fun updateResultStep(light: Boolean, success: Boolean, reason: String) {
        // step result
        if (light) {
            line2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            tv_c.text = reason
            tv_c.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            r_c.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            if (success) {
                r_c.setText(R.string.kyc_icon_success)
            } else {
                r_c.setText(R.string.kyc_icon_failed)
                r_c.isEnabled = false
                lyt_remark.visibility = View.VISIBLE
            }
        } else {
            r_c.setText(R.string.kyc_icon_circle)
        }
    }

    private fun loadDetail() {
        mPresenter.loadWithdrawDetail(billId)
    }

    private fun updatePaymentState(billBean: WithdrawDetail) {
        // Maps the state onto the steps: "initiated" lights only the first step, "submitted" and
        // "processing" light the second, "approved" completes with success, and "declined",
        // "cancelled" and "refunded" complete with failure and their own text. Any other state
        // leaves the step views as they were.
        when (billBean.paymentState) {
            "initiated" -> {
                showCreatingStep()
                updateProcessingStep(false)
                updateResultStep(false, false, "")
            }
            "submitted", "processing" -> {
                showCreatingStep()
                updateProcessingStep(true)
                updateResultStep(false, false, "")
            }
            "approved" -> {
                showCreatingStep()
                updateProcessingStep(true)
                val resultContent = getString(R.string.trading_withdraw_payment_state_approved)
                updateResultStep(true, true, resultContent)
            }
            "declined" -> {
                showCreatingStep()
                updateProcessingStep(true)
                val resultContent = getString(R.string.trading_withdraw_payment_state_declined)
                updateResultStep(true, false, resultContent)
            }
            "cancelled" -> {
                showCreatingStep()
                updateProcessingStep(true)
                val resultContent = getString(R.string.trading_withdraw_payment_state_cancelled)
                updateResultStep(true, false, resultContent)
            }
            "refunded" -> {
                showCreatingStep()
                updateProcessingStep(true)
                val resultContent = getString(R.string.trading_withdraw_payment_state_refunded)
                updateResultStep(true, false, resultContent)
            }
        }
    }

    override fun showWithdrawDetail(resp: BaseRespondModel<WithdrawDetail>) {
        // Stopped first, so the spinner ends even when the response is unsuccessful.
        pull_refresh.isRefreshing = false
        // The prompt appears when there is no user or clickable is not true, and it is rebuilt on
        // every response.
        if (UserSessionManager.getUser()?.clickable != true) {
            tv_auth.visibility = View.VISIBLE
            setupAuthPrompt()
        }

        // An unsuccessful response updates nothing else, so earlier values stay on screen.
        if (!resp.success) {
            return
        }
        resp.data?.let {
            receiptUrl = it.txReceiptUrl

            updatePaymentState(it)

            // transaction info
            trading_tv_trade_symbol.text = it.coinName
            trading_tv_amount_suc.text = it.coinAmount
            trading_tv_real_channel.text = it.channelName

            // trade info
            trading_tv_transaction_type_value.text = getBusinessTypeLabel(it)
            trading_tv_crypto_amount_value.text = it.coinAmount
            // An empty network fee is replaced by "--" before being passed to trimTrailingZeros.
            trading_tv_fees.text = StringUtils.trimTrailingZeros(
                if (TextUtils.isEmpty(it.networkFeeAmount)) "--" else it.networkFeeAmount
            )
            trading_tv_flow_id.text = it.id.toString()
            trading_tv_create_time.text = it.createTime
            trading_tv_deal_time.text = it.successTime
            trading_tv_price_in_detail_value.text = it.exchangeRate
            // Amount and currency name are joined with one space.
            trading_tv_fiat_amount_value.text = "${it.fiatAmount} ${it.fiatName}"
            trading_tv_status_value.text = getLocalStateLabel(it)
            // With no txHash the local state label just set is replaced by "-".
            if (CameraUtils.isNullOrEmpty(it.txHash)) {
                trading_tv_status_value.text = "-"
            }
            trading_tv_txid.text = if (CameraUtils.isNullOrEmpty(it.txHash)) "--" else it.txHash
            // The txid row is made visible only once a hash is present.
            if (!CameraUtils.isNullOrEmpty(it.txHash)) {
                detail_txid.visibility = View.VISIBLE
            }
            // Channel details are shown only for bill types 11 and 12 and hidden for every other
            // type.
            if (billType == 11 || billType == 12) {
                dw_channel_container.visibility = View.VISIBLE
            } else {
                dw_channel_container.visibility = View.GONE
            }
        }
    }

    override fun showError() {
        // Base error handling runs first, then the spinner is stopped.
        super.showError()
        pull_refresh.isRefreshing = false
    }
}
