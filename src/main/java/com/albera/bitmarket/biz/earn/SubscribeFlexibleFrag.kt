/*
 * Presents a bottom-sheet dialog for subscribing an amount of one coin into a flexible earn
 * product, identified by the coin name and product id passed through the arguments bundle. When
 * the view is created, two requests run: one loads the product detail, which fills the limits, the
 * decimal precision and the auto-subscribe flag, and one loads the spot balance into the wallet
 * field. The confirm button checks agreement, a positive amount, the minimum and the account
 * security state, in that order, before submitting. After a successful order it dismisses itself,
 * posts three bus events and opens a result screen. Error callbacks for two server codes are
 * registered in onCreate and removed in onDestroy.
 */
package com.albera.bitmarket.biz.earn

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.common.showWarning
import com.albera.bitmarket.biz.earn.bean.EarnFlexibleAutoSubscribeState
import com.albera.bitmarket.biz.earn.bean.EarnProductOrderDetail
import com.albera.bitmarket.biz.earn.bean.TradeResult
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.trading.data.model.WithdrawBalance
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.BaseApplication
import com.albera.core.ext.NumberUtil
import com.albera.core.config.http.ErrorHandler
import com.albera.core.coroutine.http.Request
import com.albera.core.event.LiveDataBus
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseBottomDialogFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.NumberFormatter
import com.albera.core.util.UserSessionManager
import com.albera.core.util2.disableCopyAndPaste
import com.albera.core.widget.DecimalInputFilter
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.SelectionStickEndInputEditText
import com.albera.core.widget.ValidatingTextWatcher
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.random.Random

class SubscribeFlexibleFrag : BaseBottomDialogFragment() {

    companion object Factory {

        /**
         * Only the coin name and product id go into the arguments, so they survive recreation;
         * every other field is rebuilt from the network once the view is created.
         */
        fun newInstance(coinName: String, productId: String): SubscribeFlexibleFrag = SubscribeFlexibleFrag().also {
            it.arguments = Bundle().apply {
                putString(ARG_COIN_NAME, coinName)
                putString(ARG_PRODUCT_ID, productId)
            }
        }

        private const val ARG_COIN_NAME = "arg_coin_name"
        private const val ARG_PRODUCT_ID = "arg_product_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.earn_flex_frag_buy_dlg
    }

    /**
     * Flipped by each tap on the agree icon; confirm refuses to submit while it is false.
     */
    private var agreed = false
    /**
     * Starts at 0 and is replaced by the product's orderPrecision, so input filters and order
     * amounts built before the detail loads use 0 decimals.
     */
    private var precision = 0
    /**
     * The first entry of the balance response, or null when the list is empty; the max button and
     * the input watcher treat null as a balance of 0.
     */
    private var wallet: Wallet? = null
    private lateinit var coinName: String
    private lateinit var productId: String
    private var inflater: LayoutInflater? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Set only through updateAutoSubscribeIcon, so the field and the checkbox image stay in step.
     */
    private var autoSubscribe: Boolean = false

    /**
     * Kept as strings and parsed on each use; they stay "0" until the product detail arrives, so
     * an early max tap yields "0" and the minimum check accepts any positive amount.
     */
    private var maxSubscription = "0"
    private var minSubscription = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments become empty strings rather than failing, so title, unit and requests
        // still run with empty values.
        coinName = arguments?.getString(ARG_COIN_NAME) ?: ""
        productId = arguments?.getString(ARG_PRODUCT_ID) ?: ""

        // Server rejected the account for subscribing
        ErrorHandler.getInstance().registerCallback(34008) { _ ->
            val dlg = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
            dlg.title = getString(R.string.dialog_tips)
            dlg.message = getString(R.string.account_not_allowed_subscribe)
            dlg.positiveText = getString(R.string.confirm)
            dlg.positiveListener = {
                it.dismiss()
            }
            dlg.create(requireContext()).show()
        }

        // Server rejected the account for redeeming
        ErrorHandler.getInstance().registerCallback(34009) { _ ->
            val dlg = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
            dlg.title = getString(R.string.dialog_tips)
            dlg.message = getString(R.string.account_not_allowed_redeem)
            dlg.positiveText = getString(R.string.confirm)
            dlg.positiveListener = {
                it.dismiss()
            }
            dlg.create(requireContext()).show()
        }
    }

    override fun onDestroy() {
        // Pairs with the two registrations in onCreate so the shared handler drops callbacks that
        // point at this destroyed fragment.
        ErrorHandler.getInstance().unregisterCallback(34008)
        ErrorHandler.getInstance().unregisterCallback(34009)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the unchecked state first; showProductDetail later overwrites it with the server's
        // autoSubscribe value.
        updateAutoSubscribeIcon(autoSubscribe)
        // Both requests are tied to viewLifecycleOwner, so their results are dropped if the view
        // is destroyed before they return.
        loadDataList()
        requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_tv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.earn_flex_detail_tv_title).text = String.format(
            getString(R.string.earn_subscribe_btc_format),
            coinName
        )

        requireView().findViewById<TextView>(R.id.earn_flex_detail_unit).text = coinName

        requireView().findViewById<View>(R.id.earn_flex_detail_amount_enter_all)
            .setAntiShakeClickListener {
                // Writing the text runs the input filter and the AmountInputWatcher like typed
                // input does.
                requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount)
                    .setText(computeMaxAmount())
            }

        requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).disableCopyAndPaste()
        // Built from the current precision, normally 0 here; loadDataList installs a new filter
        // once orderPrecision is known.
        requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).filters =
            arrayOf<InputFilter>(DecimalInputFilter().setMaxDecimalDigits(this@SubscribeFlexibleFrag.precision))
        requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).addTextChangedListener(
            AmountInputWatcher(this, requireView().findViewById(R.id.earn_flex_detail_amount))
        )

        requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_agree).setOnClickListener {
            // The icon text is swapped between the on and off glyphs to mirror the new value.
            agreed = !agreed
            if (!agreed) requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_agree)
                .setText(getString(R.string.app_icon_checkbox_off))
            else requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_agree)
                .setText(getString(R.string.app_icon_checkbox_on))
        }
        requireView().findViewById<View>(R.id.earn_flex_detail_terms_name).setAntiShakeClickListener {
            // Opens the user agreement page in an in-app web view, passing the app's current
            // locale as the language query parameter.
            WebInfoActivity.startFromFragment(
                this,
                getString(R.string.use_agree),
                String.format("https://www.exchange.example/userAgreement.html?lang=%s", MyApplication.getInstance().local)
            )
        }

        requireView().findViewById<View>(R.id.earn_flex_detail_btn_confirm).setAntiShakeClickListener {
            if (!agreed) {
                showAlertDialog(R.string.read_agreement)
                return@setAntiShakeClickListener
            }

            // Parsed as a Double only to reject blank, non-numeric, zero or negative input; the
            // minimum check below reparses the same text as BigDecimal to avoid binary rounding.
            val amount =
                requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).text?.toString()
                    ?.toDoubleOrNull()
            if (amount == null || amount <= 0) {
                Toast.makeText(
                    context,
                    getString(R.string.account_earn_error_amount),
                    Toast.LENGTH_SHORT
                ).show()
                return@setAntiShakeClickListener
            }

            val amountDecimal =
                NumberUtil.toBigDecimal(
                    requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).text.toString()
                )
            val minimumDecimal = NumberUtil.toBigDecimal(minSubscription)
            // For example, with minSubscription "0.01", the input 0.005 stops here with a toast
            // naming the minimum and the coin.
            if (amountDecimal < minimumDecimal) {
                Toast.makeText(
                    context,
                    "${getString(R.string.earn_min_subscribe_amount)} $minSubscription $coinName",
                    Toast.LENGTH_SHORT
                ).show()
                return@setAntiShakeClickListener
            }

            // Tracking runs before the security check, so it is recorded even when checkSecurity
            // then blocks the order.
            SensorsTracker.ProductTracker.trackSubmitSubscribe(
                coinName,
                "\u6d3b\u671f",
                "\u6d3b\u671f",
                amount.toString()
            )

            val checked = checkSecurity()
            if (!checked) return@setAntiShakeClickListener

            // The Double is converted back to a decimal string and truncated to precision in
            // submitSubscribeProduct.
            requestSubscribeProduct(amount)
        }

        requireView().findViewById<View>(R.id.earn_flex_detail_auto_subscribe_container_icon)
            .setAntiShakeClickListener {
                showAutoSubscribePopup()
            }

        requireView().findViewById<View>(R.id.earn_flex_detail_auto_subscribe_container_cb)
            .setAntiShakeClickListener {
                // Unchecking happens right away, but checking only happens after the user accepts
                // the warning dialog.
                if (isAutoSubscribeChecked()) {
                    updateAutoSubscribeIcon(false)
                } else {
                    showAutoSubscribeWarning()
                }
            }
    }

    /**
     * Returns the lower of the available balance and maxSubscription, truncated toward zero to
     * precision digits with trailing zeros removed. Example: balance 1.23456, maximum 10,
     * precision 4 gives 1.2345; balance 5.20, maximum 100, precision 4 gives "5.2". With no wallet
     * the balance counts as 0.
     */
    private fun computeMaxAmount(): String {
        val amountDecimal1 = wallet?.availableBalance?.let { NumberUtil.toBigDecimal(it) } ?: BigDecimal(0)
        val amountDecimal2 = wallet?.availableBalance?.let { NumberUtil.toBigDecimal(it) } ?: BigDecimal(0)
        val amountDecimal3 = amountDecimal1.min(amountDecimal2)
        // toPlainString keeps large or tiny values out of exponent notation, so the text still
        // passes the decimal input filter.
        return amountDecimal3.min(NumberUtil.toBigDecimal(maxSubscription)).setScale(precision, RoundingMode.DOWN)
            .stripTrailingZeros().toPlainString()
    }

    private fun loadDataList() {
        Request<EarnProductOrderDetail>().also {
            it.loader {
                getSubscribeProductDetail(productId)
            }
            it.onSuccess {
                // showProductDetail runs before precision is updated; it does not read precision,
                // so the order is harmless.
                showProductDetail(it)
                precision = it.orderPrecision
                // Replaces the filter set in onViewCreated so input now allows orderPrecision
                // decimals.
                requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).filters =
                    arrayOf<InputFilter>(DecimalInputFilter().setMaxDecimalDigits(this@SubscribeFlexibleFrag.precision))
            }
        }.request(viewLifecycleOwner)

        Request<WithdrawBalance>().also {
            it.loader {
                getTotalSpot()
            }
            it.onSuccess {
                // Only the first wallet is used; the request is made for coinName, so it is taken
                // as that coin's balance.
                wallet = if (it.walletList.isEmpty()) null else it.walletList[0]
                requireView().findViewById<TextView>(R.id.earn_flex_detail_amount_num).text = String.format(
                    getString(R.string.earn_valuable_format),
                    wallet?.availableBalance,
                    coinName
                )
            }
            // On failure the balance shows "-" and the wallet stays null, so max gives 0 and the
            // watcher compares against 0.
            it.onError {
                requireView().findViewById<TextView>(R.id.earn_flex_detail_amount_num).text = String.format(
                    getString(R.string.earn_valuable_format),
                    "-",
                    coinName
                )
            }
        }.request(viewLifecycleOwner)
    }

    /**
     * Fills the info rows from the detail bean, stores the subscription limits and sets the
     * confirm button's state. soldOut 0 means subscribable; any other value shows the sold-out
     * label and disables the button.
     */
    private fun showProductDetail(bean: EarnProductOrderDetail) {
        updateAutoSubscribeIcon(bean.autoSubscribe == 1)
        maxSubscription = bean.maximumSubcription
        minSubscription = bean.minSubcription
        // The value date is shown as a day only, in the yyyy-MM-dd pattern.
        requireView().findViewById<TextView>(R.id.earn_fixed_sell_per_lot_amount).text = DateFormatter.formatTime(bean.valueDate, "yyyy-MM-dd")
        requireView().findViewById<TextView>(R.id.earn_fix_sell_limit).text = buildString {
            append(
                NumberFormatter.limitDecimals(
                    bean.flexibleInterestPerThousand,
                    8
                )
            ).append(' ')
            append(coinName)
        }
        requireView().findViewById<TextView>(R.id.earn_fix_detail_coin_max_sub).text = buildString {
            append(bean.maximumSubcription).append(' ')
            append(coinName)
        }
        requireView().findViewById<TextView>(R.id.earn_fix_detail_coin_7_day_pay).text = bean.annualProfitPec
        if (bean.soldOut == 0) {
            requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm)
                .setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))

            val now = System.currentTimeMillis()
            // A missing saleStopTime counts as still on sale, so the button is enabled; otherwise
            // it is enabled only while the current time is before the stop time.
            val showReminder = bean.saleStopTime?.let {
                now < it
            } ?: true
            if (showReminder) {
                requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm)
                    .setBackgroundResource(R.drawable.bg_positive_button)
                requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm).isEnabled = true
            } else {
                requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm)
                    .setBackgroundResource(R.drawable.bg_negation_button_dark_gray)
                requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm).isEnabled = false
            }

            requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm).text =
                getString(R.string.earn_subscribe)
        } else {
            requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm).isEnabled = false
            requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.earn_color_gray))
            requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm)
                .setBackgroundResource(R.drawable.bg_button_disable)
            requireView().findViewById<TextView>(R.id.earn_flex_detail_btn_confirm).text =
                getString(R.string.earn_sold_out)
        }
    }

    /**
     * Submits the order and, on success, closes the dialog and tells the rest of the app. The
     * request is bound to the fragment's lifecycle rather than the view's.
     */
    private fun requestSubscribeProduct(value: Double) {
        Request<TradeResult>().also {
            it.loader {
                // Auto-subscribe is sent as 1 or 0 from the checkbox state when the loader runs.
                submitSubscribeProduct(productId, value, if (isAutoSubscribeChecked()) 1 else 0)
            }
            it.onSuccess {
                // Leaves the success handling out when no host activity is reachable, since
                // starting the result screen needs one.
                if ((activity?.supportFragmentManager == null)) return@onSuccess
                dismissAllowingStateLoss()

                // The refresh channel carries a bare Any(), so listeners react only to the event,
                // not to its content.
                LiveDataBus.getInstance()
                    .getChannel("event_key_refresh_earn_list")
                    .postValue(Any())

                LiveDataBus.getInstance()
                    .getChannel("event_key_switch_earn_frag_tab")
                    .postValue(IndexPair(4))

                LiveDataBus.getInstance()
                    .getChannel("event_key_earn_flexible_auto_subscribe")
                    .postValue(EarnFlexibleAutoSubscribeState(productId, if (isAutoSubscribeChecked()) 1 else 0))

                ProductTradeResultActivity.start(
                    this@SubscribeFlexibleFrag,
                    "$coinName ${getString(R.string.earn_flexible_savings)}",
                    getString(R.string.earn_subscription_success),
                    2,
                    "$value $coinName",
                    it.timeStamp
                )
            }
        }.request(this)
    }

    private fun enableAutoSubscribe() {
        updateAutoSubscribeIcon(true)
    }

    /**
     * Takes a parameter that shadows the field, so the field is assigned through this.
     */
    private fun updateAutoSubscribeIcon(autoSubscribe: Boolean) {
        this.autoSubscribe = autoSubscribe
        requireView().findViewById<ImageView>(R.id.earn_flex_detail_auto_subscribe_container_cb)
            .setImageResource(
                if (autoSubscribe) R.drawable.earn_ic_auto_subscribe_checked else R.drawable.earn_ic_auto_subscribe_uncheck
            )
    }

    private fun showAlertDialog(@StringRes contentId: Int) {
        CommonDialog().also {
            it.title = getString(R.string.dialog_tips)
            it.message = getString(contentId)
            it.positiveText = getString(R.string.ok)
            it.positiveListener = {
                it.dismiss()
            }
        }.create(requireActivity()).show()
    }

    private fun showAutoSubscribePopup() {
        // The inflater and the popup are created once on first use and reused on later taps.
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        if (popupWindow == null) {
            popupWindow = PopupWindow()
        }

        (popupWindow as PopupWindow).showWarning(
            requireContext(),
            requireView().findViewById(R.id.earn_flex_detail_auto_subscribe_container_icon),
            SpannableString(
                getString(R.string.earn_detail_auto_subscribe_summary)
            )
        ) {}
    }

    /**
     * Joins two string resources into one message and makes only the second part bold. Example: a
     * first part of 10 chars and a second of 5 gives a bold span over 10 to 15.
     */
    private fun showAutoSubscribeWarning() {
        val summary = getString(R.string.earn_auto_subscribe_summary)
        val summary2 = getString(R.string.earn_auto_subscribe_summary2)
        val span = SpannableString(summary + summary2)
        span.setSpan(StyleSpan(Typeface.BOLD), summary.length, summary.length + summary2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        CommonDialog().also {
            it.title = getString(R.string.earn_auto_subscribe)
            it.spannableMessage = span
            it.closeVisible = true
            it.positiveText = getString(R.string.ok)
            // Only this positive button turns auto-subscribe on; closing the dialog leaves it
            // unchecked.
            it.positiveListener = {
                enableAutoSubscribe()
                it.dismiss()
            }
        }.create(requireContext()).show()
    }

    private suspend fun submitSubscribeProduct(productId: String, value: Double, autoSubscribe: Int): TradeResult {
        // The client order id is the current time in milliseconds followed by a random number from
        // 1000 up to but not including 999999, giving each tap a fresh id.
        val clientOrderId = "${System.currentTimeMillis()}${Random.nextInt(1000, 999999)}"
        val amount =
            BigDecimal(value.toString()).setScale(precision, RoundingMode.DOWN).toPlainString()
        return EarnDataManager.getInstance().getEarnService().submitSubscribe(amount, clientOrderId, productId, autoSubscribe).data
    }

    private fun checkSecurity(): Boolean {
        // With no logged-in user the check passes and submission continues.
        val me = UserSessionManager.getUser() ?: return true
        // A spacing value below 2 opens the security tips screen with mode 2 and blocks the order;
        // otherwise the order is blocked only if the country check reports forbidden.
        if (me.spacing < 2) {
            SecurityTipsActivity.start(requireContext(), 2)
            return false
        }
        return !ForbiddenCheck(requireActivity()).isCountryForbidden()
    }

    class AmountInputWatcher(private val frag: SubscribeFlexibleFrag, text: SelectionStickEndInputEditText) :
        ValidatingTextWatcher(text) {

        /**
         * Returns true when the typed amount is above the wallet's available balance or above
         * maxSubscription. With no wallet the limit is 0, so any positive amount returns true.
         */
        override fun validate(sequence: CharSequence?): Boolean {
            val amount = NumberUtil.toBigDecimal(sequence.toString())

            // Reads the fragment's private fields directly, so the results depend on whether the
            // balance and product requests have completed.
            val maximum = frag.wallet?.let {
                return@let NumberUtil.toBigDecimal(frag.wallet?.availableBalance)
            } ?: BigDecimal(0)

            return amount > maximum || amount > NumberUtil.toBigDecimal(frag.maxSubscription)
        }
    }

    private suspend fun getSubscribeProductDetail(productId: String): EarnProductOrderDetail {
        val response = EarnDataManager.getInstance()
            .getEarnService().getEarnHoldingProductDetail(productId)
        return response.data
    }

    /**
     * The balance is requested for the current coin using the app config's local key.
     */
    private suspend fun getTotalSpot(): WithdrawBalance {
        val response =
            TradingDataManager.getInstance().withDrawService
                .getBalance2(BaseApplication.getApplication().mLocalConfig.localKey, coinName)
        return response.data
    }

    private fun isAutoSubscribeChecked(): Boolean {
        return autoSubscribe
    }

}
