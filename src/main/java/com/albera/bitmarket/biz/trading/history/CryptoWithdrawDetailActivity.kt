/*
 * Shows the detail of one crypto withdrawal bill. onCreate reads billId and billType from the
 * launching intent, which newIntent fills. It then creates a BillDetailPresenter, wires the views
 * and calls loadDetail. loadDetail signs a request and passes it to the presenter, which answers
 * through the BillDetailView callbacks showBillDetail or showError, and both of them stop the
 * pull-to-refresh spinner. showBillDetail fills the fields and stores txUrl for the check button,
 * and it drives a three-step progress display (tv_a, tv_b, tv_c with markers r_b, r_c and lines
 * line1, line2) from the bill status.
 */
package com.albera.bitmarket.biz.trading.history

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
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.callback.BillDetailPresenter
import com.albera.bitmarket.callback.BillDetailPresenter.BillDetailView
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.common.SignUtil
import com.albera.bitmarket.common.CameraUtils
import com.albera.bitmarket.net.response.AccountBillDetailResp
import com.albera.bitmarket.ui.home.activity.BaseActivity
import com.albera.core.util2.setAntiShakeClickListener as clickAction
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import kotlinx.android.synthetic.main.account_assets_crypto_withdraw_detail_act.*

/**
 * 提币详单
 */
class CryptoWithdrawDetailActivity : BaseActivity(), BillDetailView {

    // Assigned in onCreate before initViews and loadDetail run, so the refresh listener and
    // loadDetail always find it set.
    lateinit var mPresenter: BillDetailPresenter
    // Both stay 0 when the intent has no extras; billType 1 hides the address row, and 11 or 12
    // shows the channel container.
    private var billId: Long = 0L
    private var billType = 0
    // Null until a successful detail arrives; the check button ignores clicks while it is null or
    // empty.
    private var txUrl: String? = null
    private var addressUrl: String? = null

    // Builds "<withdraw_sns> <open_now>" and makes everything from the end of the first string to
    // the end clickable and colored, opening PhoneAuthActivity. For example, with a 10-character
    // first string and a 4-character second, both spans cover indices 10 to 15, which is the space
    // plus the second string.
    private fun showAuthLink() {
        val login_1 = getString(R.string.withdraw_sns)
        val tipsSuffix = getString(R.string.open_now)
        val spannableStringBuilder = SpannableString("${login_1} $tipsSuffix")
        val secondTextAt = login_1.length
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(PhoneAuthActivity.createIntent(this@CryptoWithdrawDetailActivity))
            }
        }, secondTextAt, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_secondary)),
                secondTextAt, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would render but taps on it would not reach
        // onClick.
        tv_auth.movementMethod = LinkMovementMethod.getInstance()
        tv_auth.text = spannableStringBuilder
    }

    override fun getLayoutId(): Int {
        return R.layout.account_assets_crypto_withdraw_detail_act
    }

    private fun initViews() {
        //toolbar
        setupToolbar(toolbar)

        // The spinner is cleared again only by showBillDetail or showError.
        pull_refresh.setOnRefreshListener { loadDetail() }

        // Copies whatever tv_txid shows, which is "--" when the bill has no txid.
        detail_copy.clickAction {
            val myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            myClipboard.setText(tv_txid.text.toString())
            Toast.makeText(this, R.string.spot_cou_suc, Toast.LENGTH_SHORT).show()
        }

        detail_check.clickAction {
            val url = txUrl
            // The null and empty checks mean no web page opens before a usable txUrl arrives; the
            // title is passed as an empty string.
            url ?: return@clickAction
            if (url.isEmpty()) {
                return@clickAction
            }
            WebInfoActivity.start(this, "", url)
        }
    }

    // Runs the base error handling first, then ends the refresh so the spinner does not stay on
    // after a failed load.
    override fun showError() {
        super.showError()
        pull_refresh.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, billId and billType keep their default of 0.
        intent.extras?.let {
            billId = it.getLong("billId")
            billType = it.getInt("billType")
        }
        mPresenter = BillDetailPresenter(this)
        initViews()
        loadDetail()
    }

    // The spinner is stopped and the auth link shown before the success check, so both happen even
    // when the response fails. The link appears when there is no user or user.clickable is false,
    // and nothing here hides it again.
    override fun showBillDetail(resp: AccountBillDetailResp) {
        pull_refresh.isRefreshing = false
        val user = UserSessionManager.user
        if (user == null || !user.clickable) {
            tv_auth.visibility = View.VISIBLE
            showAuthLink()
        }
        // An unsuccessful response or null data returns early and leaves every field as it was.
        val billBean = if (resp.isSuc) {
            resp.data
        } else {
            return
        }
        billBean ?: return

        addressUrl = billBean.addressUrl
        txUrl = billBean.txUrl

        tv_trade_symbol.text = billBean.coinName

        tv_flow_id.text = "${billBean.id}"
        // A timestamp below 1 shows "--"; otherwise the number is passed as a string to
        // DateFormatter with a second-precision pattern.
        tv_create_time.text = if (billBean.createTimestamp < 1L) "--" else DateFormatter.formatTimeString("${billBean.createTimestamp}", "yyyy-MM-dd HH:mm:ss")
        // Stays "--" unless the status reaches 3 or more below.
        tv_deal_time.text = "--"
        tv_txid.text = if (CameraUtils.isNullOrEmpty(billBean.txid)) "--" else billBean.txid
        if (!CameraUtils.isNullOrEmpty(billBean.txid)) {
            detail_txid.visibility = View.VISIBLE
        }
        tv_real_channel.text = billBean.channelName
        tv_fees_title.text = String.format(this.getString(R.string.account_assets_crypt_fee_qty_format), billBean.coinName)
        // An empty fee becomes "--" before trailing zeros are trimmed.
        tv_fees.text = StringUtils.trimTrailingZeros(if (TextUtils.isEmpty(billBean.fee)) "--" else billBean.fee)

        tv_real_amount_title.text = String.format(this.getString(R.string.account_assets_crypt_receive_qty_format), billBean.coinName)
        tv_real_amount.text = billBean.count

        // The total is count plus fee, and a fee that does not parse counts as 0. For example,
        // count "0.5" and fee "0.0005" pass 0.5005 to formatEightDecimals.
        tv_amount_suc.text = StringUtils.formatEightDecimals(billBean.count.toDouble() + (billBean.fee.toDoubleOrNull() ?: 0.0))

        if (billType == 1) {
            lyt_address.visibility = View.GONE
        } else {
            address_manage_address.text = billBean.toAddress //转账币种地址
        }

        if (billType == 11 || billType == 12) {
            dw_channel_container.visibility = View.VISIBLE
        } else {
            dw_channel_container.visibility = View.GONE
        }

        // The thresholds build on each other. Status 1 or more sets the first label; 2 or more
        // marks the second step with "current/success" confirmations, for example 3 of 12 shows
        // "in_process 3/12" in accent. Status 3 or more colors line2 and fills the deal time.
        val status = billBean.status
        if (status >= 1) {
            tv_a.setText(R.string.creating)
        }
        if (status >= 2) {
            tv_b.text = String.format("%s %d/%d", getString(R.string.in_process), billBean.currentConfirmations, billBean.successConfirmations)
            tv_b.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            r_b.text = getString(R.string.kyc_icon_success)
            r_b.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            line1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        } else {
            r_b.text = getString(R.string.kyc_icon_circle)
            r_b.setTextColor(ContextCompat.getColor(this, R.color.color_border))
            tv_b.setTextColor(ContextCompat.getColor(this, R.color.color_prompt))
        }

        if (status >= 3) {
            line2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            tv_deal_time.text = if (billBean.updateTimestamp < 1L) "--" else DateFormatter.formatTimeString("${billBean.updateTimestamp}", "yyyy-MM-dd HH:mm:ss")
            // Status 3 marks completion in accent. Status 4 shows cancel with the failed icon and
            // the remark row, and drops the confirmation counts from tv_b. Status 5 uses the
            // primary color with the complete label, the failed icon and the remark row. Any other
            // status of 3 or more changes only line2 and the deal time.
            when (status) {
                3 -> {
                    tv_a.text = getString(R.string.creating)
                    tv_b.text = String.format("%s %d/%d", getString(R.string.in_process), billBean.currentConfirmations, billBean.successConfirmations)
                    r_b.text = getString(R.string.kyc_icon_success)
                    r_b.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    tv_c.text = getString(R.string.complete)
                    tv_c.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    r_c.text = getString(R.string.kyc_icon_success)
                    r_c.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

                }
                4 -> {
                    tv_c.text = getString(R.string.cancel)
                    tv_a.text = getString(R.string.creating)
                    tv_b.text = getString(R.string.in_process)
                    r_b.text = getString(R.string.kyc_icon_success)
                    r_b.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    tv_c.text = getString(R.string.cancel)
                    tv_c.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    r_c.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    r_c.text = getString(R.string.kyc_icon_failed)
                    r_c.isEnabled = false
                    lyt_remark.visibility = View.VISIBLE
                }
                5 -> {
                    tv_a.text = getString(R.string.creating)
                    tv_b.text = getString(R.string.in_process)
                    r_b.text = getString(R.string.kyc_icon_success)
                    r_b.setTextColor(ContextCompat.getColor(this, R.color.color_primary))
                    tv_c.text = getString(R.string.complete)
                    tv_c.setTextColor(ContextCompat.getColor(this, R.color.color_primary))
                    r_c.setTextColor(ContextCompat.getColor(this, R.color.color_primary))
                    r_c.text = getString(R.string.kyc_icon_failed)
                    r_c.isEnabled = false
                    lyt_remark.visibility = View.VISIBLE
                }
            }
        } else {
            // Below status 3 the third marker shows the empty circle.
            r_c.text = getString(R.string.kyc_icon_circle)
        }
    }

    // Sends no request when there is no user or primaryUrl is null. The signed text joins the
    // parts with no separators; billId 42 at time 1000 gives "withdrawId=421000" followed by the
    // token. The same currentTimeMillis is passed to the presenter along with the signature.
    private fun loadDetail() {
        val user = UserSessionManager.user
        val token = user?.primaryUrl
        token ?: return
        val currentTimeMillis = System.currentTimeMillis()
        val sign = SignUtil.sign("withdrawId=$billId$currentTimeMillis$token")
        mPresenter.loadBillDetail(billId, currentTimeMillis, sign)
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads, "billId" and "billType".
         */
        fun newIntent(context: Context, id: Long, type: Int): Intent {
            val intent = Intent(context, CryptoWithdrawDetailActivity::class.java)
            intent.putExtra("billId", id)
            intent.putExtra("billType", type)
            return intent
        }
    }
}
