/*
 * Shows a bottom-sheet dialog for subscribing to a fixed-term earn product in whole lots of one
 * coin, which is read from the arguments bundle. On view creation it loads the spot wallet
 * balance, picks the first product that is not sold out, builds one option view per lock-day entry
 * and fetches that product's order detail, caching each detail by product id in productDetails.
 * bindProductDetail copies the detail's id, individual limit and minimum lots into fields that the
 * max-amount helpers, the text watcher and the confirm button all read, so those values only mean
 * something after a product is bound. Confirm checks agreement, the entered lot count and the
 * minimum, tracks the submit, passes a security check and then posts the subscription. Success
 * dismisses the dialog, signals other screens through LiveDataBus and opens the trade result
 * screen.
 */
package com.albera.bitmarket.biz.earn

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.children
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.earn.bean.EarnCoinInfoItem
import com.albera.bitmarket.biz.earn.bean.EarnProductOrderDetail
import com.albera.bitmarket.biz.earn.bean.ProductInfo
import com.albera.bitmarket.biz.earn.bean.TradeResult
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.trading.data.model.WithdrawBalance
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.util.time.DateUtils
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
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.SelectionStickEndInputEditText
import com.albera.core.widget.ValidatingTextWatcher
import com.wordplat.ikvstockchart.compat.SizeUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import kotlin.random.Random

/**
 * Built through newInstance so that onCreate finds the coin in its arguments; the coin's addInfo
 * list supplies the lock-day options, each carrying its own product id and soldOut flag.
 */
class SubscribeFixedFrag : BaseBottomDialogFragment() {
    private var coinInfo: EarnCoinInfoItem? = null
    /**
     * Id of the product whose detail is shown, set first by selectFirstAvailable and later by
     * bindProductDetail; it is the key into productDetails for every lookup in this class.
     */
    private lateinit var mSelectedProductId: String
    /**
     * Position in coinInfo.addInfo of the chosen option, used to look up its lockDay for tracking
     * and the result screen.
     */
    private var selectedIndex = 0
    /**
     * Toggled by the checkbox; while false, confirm only shows the agreement alert.
     */
    private var agreed = false
    /**
     * First wallet of the balance response, or null until it loads or when the list is empty; its
     * availableBalance bounds the affordable lots.
     */
    private var wallet: Wallet? = null
    /**
     * Per-user lot limit of the bound product as a decimal string, "0" until a detail is bound,
     * which makes the enter-all maximum 0.
     */
    private var individualMax = "0"
    /**
     * Smallest lot count confirm accepts, derived in bindProductDetail.
     */
    private var minLots = "0"

    /**
     * Order details per product id, so switching back to an option rebinds from this cache without
     * another request.
     */
    private val productDetails = mutableMapOf<String, EarnProductOrderDetail>()

    override fun getLayoutId() = R.layout.earn_fix_frag_buy_dlg

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coinInfo = arguments?.getParcelable("arg_coin_bean")
        // While the dialog lives, error code 34008 is answered with a subscribe-not-allowed dialog
        // and 34009 with a redeem-not-allowed one; both dialogs need this fragment through
        // requireContext, and onDestroy unregisters both codes.
        ErrorHandler.getInstance().registerCallback(34008) {
            CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                title = getString(R.string.dialog_tips)
                message = getString(R.string.account_not_allowed_subscribe)
                positiveText = getString(R.string.confirm)
                positiveListener = { it.dismiss() }
            }.create(requireContext())
                .show()
        }
        ErrorHandler.getInstance().registerCallback(34009) {
            CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                title = getString(R.string.dialog_tips)
                message = getString(R.string.account_not_allowed_redeem)
                positiveText = getString(R.string.confirm)
                positiveListener = { it.dismiss() }
            }.create(requireContext())
                .show()
        }
    }

    override fun onDestroy() {
        ErrorHandler.getInstance().unregisterCallback(34008)
        ErrorHandler.getInstance().unregisterCallback(34009)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets state that an earlier view of this fragment may have left, so the wallet and the
        // cached details are fetched again.
        wallet = null
        productDetails.clear()
        loadSpotWallet()

        requireView().findViewById<FontIconTextView>(R.id.earn_fixed_sell_tv_close)
            .setOnClickListener { onCloseClick(it) }

        // Must run before the first detail request and before any click or wallet callback, since
        // they all read the lateinit mSelectedProductId.
        selectFirstAvailable()
        addDayOptionViews()

        requireView().findViewById<TextView>(R.id.earn_fixed_sell_tv_title).text =
            getString(R.string.earn_subscribe_btc_format).format(coinInfo?.coinName ?: "")

        requireView().findViewById<TextView>(R.id.earn_fixed_sell_unit).text =
            getString(R.string.earn_lot)

        // Fills in the largest lot count allowed; does nothing until the selected product's detail
        // is cached.
        requireView().findViewById<View>(R.id.earn_fixed_sell_amount_enter_all).run {
            setAntiShakeClickListener {
                if (!productDetails.contains(mSelectedProductId)) return@setAntiShakeClickListener
                val detail = productDetails[mSelectedProductId]
                requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount)
                    .setText(calcMaxAmount(detail))
            }
        }

        requireView().findViewById<FontIconTextView>(R.id.earn_fixed_sell_agree)
            .setOnClickListener { onAgreeClick(it) }

        requireView().findViewById<View>(R.id.earn_fixed_sell_terms_name).setAntiShakeClickListener {
            WebInfoActivity.startFromFragment(
                this,
                getString(R.string.use_agree),
                String.format(
                    "https://www.exchange.example/userAgreement.html?lang=%s",
                    MyApplication.getInstance().local
                )
            )
        }

        requireView().findViewById<View>(R.id.earn_fixed_sell_btn_confirm).setAntiShakeClickListener {
            if (!agreed) {
                showAgreementAlert()
                return@setAntiShakeClickListener
            }
            // Empty or non-integer text counts as 0 and is refused with a toast.
            val count = requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount)
                .text?.toString()?.toIntOrNull() ?: 0
            if (count <= 0) {
                Toast.makeText(
                    context,
                    getString(R.string.account_earn_error_amount),
                    Toast.LENGTH_SHORT
                ).show()
                return@setAntiShakeClickListener
            }
            // Compared as decimals against minLots; with minLots "5", an entry of 3 is refused
            // with a toast naming 5.
            if (NumberUtil.toBigDecimal(requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount).text.toString())
                    .compareTo(NumberUtil.toBigDecimal(minLots)) == -1
            ) {
                Toast.makeText(
                    context,
                    getString(R.string.earn_min_sub_lot) + " " + minLots,
                    Toast.LENGTH_SHORT
                ).show()
                return@setAntiShakeClickListener
            }
            // Lock days and ordered coin amount are computed for tracking; ord is lotSize times
            // count, for example 0.01 × 3 gives 0.03.
            val day = coinInfo?.addInfo?.getOrNull(selectedIndex)?.lockDay ?: 0
            val detail = productDetails[mSelectedProductId]
            val ord =
                detail?.lotSize?.let { NumberUtil.toBigDecimal(it) }?.multiply(BigDecimal.valueOf(count.toLong()))
                    ?.stripTrailingZeros()?.toPlainString() ?: "0"
            // One of two fixed labels is sent, chosen by whether the coin's productType equals
            // "fixed".
            val productType = if (coinInfo?.productType == "fixed") "定期" else "活动"
            SensorsTracker.ProductTracker.trackSubmitSubscribe(
                coinInfo?.coinName ?: "",
                productType,
                "${day}天",
                ord
            )

            // Tracking has already happened at this point; the subscription request is sent only
            // when checkSecurity returns true.
            if (checkSecurity()) {
                requestSubscribeProduct(mSelectedProductId, count)
            }
        }

        requireView().findViewById<View>(R.id.earn_fixed_sell_tv_close).setAntiShakeClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount).disableCopyAndPaste()
        // The watcher recomputes coin equivalent and estimated interest on each edit and validates
        // the entry against the limits.
        requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount)
            .addTextChangedListener(AmountTextWatcher(requireView().findViewById(R.id.earn_fixed_sell_amount)))

        // Fetches the detail of the product chosen by selectFirstAvailable; its callback caches
        // the detail and binds the views.
        requestProductDetail(selectedIndex, mSelectedProductId)
    }

    /**
     * Fetches the spot balance for the coin. If a detail is already cached for the current
     * product, the available-lots text is refreshed now; otherwise bindProductDetail shows it
     * later from the stored wallet.
     */
    private fun loadSpotWallet() {
        val request = Request<WithdrawBalance>()
        request.loader { getTotalSpot() }
        request.onSuccess {
            wallet = if (it.walletList.isNotEmpty()) it.walletList[0] else null
            val detail = productDetails[mSelectedProductId]
            if (detail != null) {
                requireView().findViewById<TextView>(R.id.earn_fixed_sell_amount_num).text =
                    getString(R.string.earn_valuable_format).format(
                        calcMaxLots(detail),
                        getString(R.string.earn_lot)
                    )
            }
        }
        request.request(this)
    }

    @SensorsDataInstrumented
    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onAgreeClick(view: View) {
        // The checkbox is a font icon, so its state is shown by swapping the icon text.
        agreed = !agreed
        if (!agreed) {
            requireView().findViewById<FontIconTextView>(R.id.earn_fixed_sell_agree).text =
                getString(R.string.app_icon_checkbox_off)
        } else {
            requireView().findViewById<FontIconTextView>(R.id.earn_fixed_sell_agree).text =
                getString(R.string.app_icon_checkbox_on)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SuppressLint("SetTextI18n")
    private fun bindProductDetail(idx: Int, detail: EarnProductOrderDetail?) {
        mSelectedProductId = detail?.id.toString()
        individualMax = detail?.individualMax ?: "0"
        // Minimum lots is minSubcription divided by lotSize, rounded down to whole lots: "0.5"
        // over "0.1" gives "5". A missing lot size counts as 1 and a missing minimum as 0.
        minLots = BigDecimal(detail?.minSubcription ?: "0")
            .divide(BigDecimal(detail?.lotSize ?: "1"), 0, RoundingMode.DOWN)
            .toPlainString()
        selectedIndex = idx
        updateDaySelection(idx)

        // The current entry is kept here, so rebinding the same product recomputes coin equivalent
        // and interest for it; onDayOptionClick clears the entry first when the product changes.
        val editContent = requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount).text
        val count = editContent?.toString()?.let { NumberUtil.toDouble(it) } ?: 0.0

        requireView().findViewById<TextView>(R.id.earn_fix_sell_amount_equal_btc).text =
            getString(R.string.earn_equal_crypto_format).format(
                detail?.lotSize?.let { NumberUtil.toBigDecimal(it) }
                    ?.multiply(BigDecimal(count.toString()))
                    ?.stripTrailingZeros()
                    ?.toPlainString(),
                coinInfo?.coinName ?: ""
            )

        requireView().findViewById<TextView>(R.id.earn_fix_est_interest).text =
            getString(R.string.account_earn_est_interest_format)
                .format(
                    detail?.interestPerLot?.let { NumberUtil.toBigDecimal(it) }
                        ?.multiply(BigDecimal(count.toString()))
                        ?.stripTrailingZeros()
                        ?.toPlainString(),
                    coinInfo?.coinName ?: ""
                )

        val day = coinInfo?.addInfo?.getOrNull(idx)?.lockDay ?: 0

        // Redemption date is valueDate shifted by lockDay days in milliseconds, for example 30
        // days adds 2,592,000,000 ms, then formatted as yyyy-MM-dd.
        requireView().findViewById<TextView>(R.id.earn_fix_detail_redemption_pay).text =
            DateUtils.shiftAndFormat(
                detail?.valueDate ?: 0L,
                SimpleDateFormat("yyyy-MM-dd"),
                day * 24 * 60 * 60 * 1000L,
                1
            )
        requireView().findViewById<TextView>(R.id.earn_fix_detail_available_day).text =
            DateFormatter.formatTime(detail?.valueDate ?: 0L, "yyyy-MM-dd")

        requireView().findViewById<TextView>(R.id.earn_fix_sell_limit).text =
            "${detail?.individualMax ?: "0.00"} ${getString(R.string.earn_lots)}"

        requireView().findViewById<TextView>(R.id.earn_fixed_sell_per_lot_interest).text =
            "${NumberFormatter.limitDecimals(detail?.interestPerLot ?: "0.00", 8)} ${coinInfo?.coinName ?: ""} (${detail?.annualProfitPec} ${getString(R.string.earn_subscribe_apy)})"

        requireView().findViewById<TextView>(R.id.earn_fixed_sell_per_lot_amount).text =
            "${NumberFormatter.limitDecimals(detail?.lotSize ?: "0.00", 8)} ${coinInfo?.coinName ?: ""}"

        requireView().findViewById<TextView>(R.id.earn_fixed_sell_amount_num).text =
            getString(R.string.earn_valuable_format).format(
                calcMaxLots(detail),
                getString(R.string.earn_lot)
            )

        // Confirm is enabled only for a bound detail whose soldOut is 0; a null detail is shown as
        // sold out.
        requireView().findViewById<TextView>(R.id.earn_fixed_sell_btn_confirm).run {
            if (detail != null && detail.soldOut == 0) {
                text = getString(R.string.confirm)
                setBackgroundResource(R.drawable.bg_positive_button)
                isEnabled = true
            } else {
                text = getString(R.string.earn_sold_out)
                setBackgroundResource(R.drawable.bg_button_disable)
                isEnabled = false
            }
        }
    }

    private fun requestProductDetail(idx: Int, productId: String) {
        val request = Request<EarnProductOrderDetail>()
        request.loader { getProductDetail(productId) }
        request.onSuccess {
            // Cached before binding so enter-all and the watcher can find it under
            // mSelectedProductId.
            productDetails[productId] = it
            bindProductDetail(idx, it)
        }
        request.request(this)
    }

    private fun requestSubscribeProduct(productId: String, count: Int) {
        val request = Request<TradeResult>()
        request.loader { submitSubscribeProduct(productId, count) }
        request.onSuccess {
            // The success path runs only while the fragment is still attached to an activity.
            if (activity != null && requireActivity().supportFragmentManager != null) {
                dismissAllowingStateLoss()
                // Two bus events follow the dismissal: one asks listeners to refresh the earn
                // list, the other carries IndexPair(4) to switch the earn tab.
                LiveDataBus.getInstance()
                    .getChannel("event_key_refresh_earn_list")
                    .postValue(Any())
                LiveDataBus.getInstance()
                    .getChannel("event_key_switch_earn_frag_tab")
                    .postValue(IndexPair(4))

                // The amount shown on the result screen is the cached lotSize times the submitted
                // count, computed the same way as for tracking.
                val detail = productDetails[mSelectedProductId]
                val ord =
                    detail?.lotSize?.let { NumberUtil.toBigDecimal(it) }?.multiply(BigDecimal.valueOf(count.toLong()))
                        ?.stripTrailingZeros()
                        ?.toPlainString()

                val day = coinInfo?.addInfo?.getOrNull(selectedIndex)?.lockDay ?: 0
                ProductTradeResultActivity.start(
                    this,
                    "${coinInfo?.coinName ?: ""} ${if (coinInfo?.productType == "fixed") getString(R.string.earn_fixed_savings) else getString(
                        R.string.earn_activities_savings
                    )}",
                    getString(R.string.earn_subscription_success),
                    1,
                    "${ord} ${coinInfo?.coinName ?: ""}",
                    it.timeStamp, day
                )
            }
        }
        request.request(this)
    }

    /**
     * Marks only the child at position as selected; children follow addInfo order because
     * addDayOptionViews adds them in that order.
     */
    private fun updateDaySelection(position: Int) {
        requireView().findViewById<ViewGroup>(R.id.earn_fixed_sell_days_container).children
            .forEachIndexed { index, view -> view.isSelected = index == position }
    }

    private fun showAgreementAlert() {
        CommonDialog().apply {
            title = getString(R.string.dialog_tips)
            message = getString(R.string.read_agreement)
            positiveText = getString(R.string.ok)
            positiveListener = { it.dismiss() }
        }.create(requireActivity())
            .show()
    }

    private suspend fun submitSubscribeProduct(productId: String, count: Int): TradeResult {
        // client order id: current time followed by a random suffix
        val clientOrderId = "" + System.currentTimeMillis() + Random.nextInt(1000, 999999)
        return EarnDataManager.getInstance().getEarnService().submitSubscribe(
            count.toString(),
            clientOrderId,
            productId
        ).data
    }

    /**
     * Returns true when no user is signed in. A user whose spacing is below 2 is sent to the
     * security tips screen and gets false; otherwise a forbidden country gives false and anything
     * else true.
     */
    private fun checkSecurity(): Boolean {
        val user = UserSessionManager.getUser() ?: return true
        when {
            user.spacing < 2 -> SecurityTipsActivity.start(requireContext(), 2)
            ForbiddenCheck(requireActivity()).isCountryForbidden() -> return false
            else -> return true
        }
        return false
    }

    /**
     * Whole lots the wallet can buy, rounded down: availableBalance 1.25 with lotSize "0.1" gives
     * "12". Returns "0" with no detail, an empty lot size, no wallet or a balance that does not
     * parse.
     */
    private fun calcMaxLots(detail: EarnProductOrderDetail?): String {
        val lotSize = detail?.lotSize ?: return "0"
        if (lotSize.isEmpty()) return "0"
        var maxAmount = "0"
        wallet?.availableBalance?.toBigDecimalOrNull()?.let {
            maxAmount = it.divide(BigDecimal(lotSize), 0, RoundingMode.DOWN).toPlainString()
        }
        return maxAmount
    }

    /**
     * Same affordable lot count as calcMaxLots, then capped by individualMax: 12 affordable lots
     * with individualMax "10" gives "10"; with no wallet the result is 0.
     */
    private fun calcMaxAmount(detail: EarnProductOrderDetail?): String {
        val lotSize = detail?.lotSize ?: return "0"
        if (lotSize.isEmpty()) return "0"
        var maxAmount: BigDecimal? = null
        wallet?.availableBalance?.toBigDecimalOrNull()?.let {
            maxAmount = it.divide(BigDecimal(lotSize), 0, RoundingMode.DOWN)
        }
        val amount = maxAmount ?: BigDecimal(0)
        return amount.min(NumberUtil.toBigDecimal(individualMax)).setScale(0, RoundingMode.DOWN)
            .stripTrailingZeros().toPlainString()
    }

    private suspend fun getProductDetail(productId: String) =
        EarnDataManager.getInstance().getEarnService().getEarnHoldingProductDetail(productId).data

    /**
     * Balance is requested with the app's local key and the coin name, an empty name when no coin
     * was passed.
     */
    private suspend fun getTotalSpot() =
        TradingDataManager.getInstance().withDrawService.getBalance2(
            BaseApplication.getApplication().mLocalConfig.localKey,
            coinInfo?.coinName ?: ""
        ).data

    /**
     * Adds one option view per addInfo entry showing its lockDay; each view after the first gets
     * an 8 dp start margin so the options are spaced apart.
     */
    private fun addDayOptionViews() {
        coinInfo?.addInfo?.withIndex()?.forEach { (index, item) ->
            val optionView =
                LayoutInflater.from(context).inflate(
                    R.layout.earn_fix_frag_buy_product_item,
                    requireView().findViewById(R.id.earn_fixed_sell_days_container),
                    false
                )
            optionView.findViewById<TextView>(R.id.earn_flex_sell_days_duration).text =
                item.lockDay.toString()
            if (index != 0) {
                val layoutParams = optionView.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams.marginStart = SizeUtils.dp2px(context, 8f)
                    optionView.layoutParams = layoutParams
                }
            }
            // The listener keeps both position and entry, so a click can mark the option selected
            // and look up its product.
            optionView.setOnClickListener { onDayOptionClick(IndexedValue(index, item), it) }
            requireView().findViewById<LinearLayout>(R.id.earn_fixed_sell_days_container)
                .addView(optionView)
        }
    }

    @SensorsDataInstrumented
    private fun onDayOptionClick(iv: IndexedValue<ProductInfo>, view: View) {
        // Choosing a different product clears the amount, since lot size, limits and minimum
        // change with it.
        if (mSelectedProductId != iv.value.id) {
            requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_fixed_sell_amount)
                .setText("")
        }
        // A cached detail is bound at once; otherwise the request binds it when the response
        // arrives.
        if (productDetails.contains(iv.value.id)) {
            bindProductDetail(iv.index, productDetails[iv.value.id])
        } else {
            requestProductDetail(iv.index, iv.value.id)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Selects the first entry with soldOut == 0 and stops there. If none qualifies, both fields
     * keep their earlier values; with no earlier product id, the first entry's id (or "") is used.
     */
    private fun selectFirstAvailable() {
        coinInfo?.addInfo?.withIndex()?.forEach { (index, item) ->
            if (item.soldOut == 0) {
                mSelectedProductId = item.id
                selectedIndex = index
                return
            }
        }
        if (!::mSelectedProductId.isInitialized) {
            mSelectedProductId = coinInfo?.addInfo?.firstOrNull()?.id ?: ""
        }
    }

    /**
     * Validates and reflects the amount field, reading the bound product through the outer
     * fragment's fields.
     */
    inner class AmountTextWatcher(et: SelectionStickEndInputEditText) :
        ValidatingTextWatcher(et) {
        /**
         * Returns true when the entry is above the enter-all maximum or above individualMax; with
         * a maximum of 10, an entry of 11 gives true and 10 gives false.
         */
        override fun validate(input: CharSequence?): Boolean {
            val detail = productDetails[mSelectedProductId]
            val content = NumberUtil.toBigDecimal(input.toString())
            return content.compareTo(NumberUtil.toBigDecimal(calcMaxAmount(detail))) == 1 || content.compareTo(
                NumberUtil.toBigDecimal(individualMax)
            ) == 1
        }

        override fun afterTextChanged(editable: Editable?) {
            // isReverted comes from ValidatingTextWatcher; when it is set, the coin equivalent and
            // interest texts keep their values.
            if (isReverted) return

            val lots = NumberUtil.toDouble(editable.toString())

            val detail = productDetails[mSelectedProductId]

            requireView().findViewById<TextView>(R.id.earn_fix_sell_amount_equal_btc).text =
                getString(R.string.earn_equal_crypto_format).format(
                    NumberFormatter.limitDecimals(
                        detail?.lotSize?.let { NumberUtil.toBigDecimal(it) }
                            ?.multiply(BigDecimal(lots.toString()))
                            ?.stripTrailingZeros()
                            ?.toPlainString() ?: "0", 8
                    ),
                    coinInfo?.coinName ?: ""
                )

            // Estimated interest is lots times interestPerLot, limited to 8 decimals: 3 lots at
            // 0.0002 gives 0.0006. A zero or missing lot size or interest per lot shows 0.
            val lotSize = detail?.lotSize?.let { NumberUtil.toDouble(it) } ?: 0.0
            val interestPerLot = detail?.interestPerLot?.let { NumberUtil.toDouble(it) } ?: 0.0
            val ord = if (lotSize == 0.0 || interestPerLot == 0.0) {
                NumberFormatter.limitDecimals("0", 8)
            } else {
                NumberFormatter.limitDecimals(
                    BigDecimal(lots.toString())
                        .multiply(BigDecimal(interestPerLot.toString()))
                        .stripTrailingZeros()
                        .toPlainString(), 8
                )
            }
            requireView().findViewById<TextView>(R.id.earn_fix_est_interest).text =
                "${ord} ${coinInfo?.coinName ?: ""}"
        }
    }

    companion object {
        /**
         * The coin is passed under the same key that onCreate reads back.
         */
        fun newInstance(coinBean: EarnCoinInfoItem): SubscribeFixedFrag {
            return SubscribeFixedFrag().also {
                it.arguments = Bundle().apply { putParcelable("arg_coin_bean", coinBean) }
            }
        }
    }
}
