/*
 * Bottom-sheet dialog for redeeming a flexible savings holding. newInstance packs the coin id,
 * coin name, product id and redeemable total into the arguments bundle, and the getters read them
 * back on each access. onViewCreated calls initViews, which fills the labels and wires the clicks.
 * The confirm button needs the agreement toggle set and a non-empty amount, then tracks the submit
 * and calls requestSubscribeProduct. That request runs submitRedemptionProduct through the earn
 * service and, on success, dismisses the dialog, posts a list refresh event and opens the trade
 * result screen.
 */
package com.albera.bitmarket.biz.earn

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.earn.bean.TradeResult
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.core.coroutine.http.Request
import com.albera.core.event.LiveDataBus
import com.albera.core.ext.NumberUtil
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseBottomDialogFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.CommonDialog
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.SelectionStickEndInputEditText
import com.albera.core.widget.ValidatingTextWatcher
import com.albera.core.util2.disableCopyAndPaste
import kotlin.random.Random

/**
 * 赎回-活期
 */
class RedeemFlexibleFrag : BaseBottomDialogFragment() {

    /**
     * Agreement checkbox state; starts false for each new fragment, is flipped by the agree icon
     * and is checked before any submission.
     */
    private var agreed = false

    /**
     * Each argument getter reads the bundle on every access and falls back to an empty string when
     * the arguments or the key are missing.
     */
    private val readCoinId: String
        get() = arguments?.getString(ARG_COIN_ID) ?: ""

    private val readCoinName: String
        get() = arguments?.getString(ARG_COIN_NAME) ?: ""

    private val readProductId: String
        get() = arguments?.getString(ARG_PRODUCT_ID) ?: ""

    private val readTotalAmount: String
        get() {
            return arguments?.getString(ARG_TOTAL_AMOUNT) ?: ""
        }

    private fun initViews() {
        // 点击关闭
        requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_tv_close)
            .setOnClickListener { onCloseClick(it) }

        // 标题 XXX赎回
        requireView().findViewById<TextView>(R.id.earn_flex_detail_tv_title).text =
            String.format(getString(R.string.account_earn_redeem_format), readCoinName)

        // 可赎回金额
        requireView().findViewById<TextView>(R.id.earn_flex_detail_amount_num).text = String.format(
            getString(R.string.earn_valuable_format),
            readTotalAmount, readCoinName
        )

        // 币种单位
        requireView().findViewById<TextView>(R.id.earn_flex_detail_unit).text = readCoinName


        // Fills the input with the redeemable total exactly as it was passed in, without
        // reformatting it.
        requireView().findViewById<View>(R.id.earn_flex_detail_amount_enter_all).setAntiShakeClickListener {
            requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount)
                .setText(readTotalAmount)
        }

        // 勾选协议
        requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_agree)
            .setAntiShakeClickListener(block = {
                agreed = !agreed
                if (!agreed) {
                    // Icon text follows the flag just toggled: the off glyph when now unchecked,
                    // the on glyph when checked.
                    requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_agree)
                        .text = getString(R.string.app_icon_checkbox_off)
                } else {
                    requireView().findViewById<FontIconTextView>(R.id.earn_flex_detail_agree)
                        .text = getString(R.string.app_icon_checkbox_on)
                }
            })

        //查看用户协议
        requireView().findViewById<View>(R.id.earn_flex_detail_terms_name).setAntiShakeClickListener(block = {
            val title = getString(R.string.use_agree)
            val url =
                String.format("https://www.exchange.example/userAgreement.html?lang=%s", MyApplication.getInstance().local)
            WebInfoActivity.startFromFragment(
                this,
                title,
                url
            )
        })

        //提交
        requireView().findViewById<View>(R.id.earn_flex_detail_btn_confirm).setAntiShakeClickListener(block = {

            //是否同意协议
            if (!agreed) {
                // An unchecked agreement blocks submission with a tip dialog rather than a toast.
                showAlert(R.string.read_agreement)
                return@setAntiShakeClickListener
            }

            val amount =
                requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).text?.toString()

            if (amount.isNullOrEmpty()) {
                // Only empty input is rejected here; the amount is not compared with the
                // redeemable total before sending.
                Toast.makeText(
                    context,
                    getString(R.string.account_earn_error_amount),
                    Toast.LENGTH_SHORT
                ).show()
                return@setAntiShakeClickListener
            }

            SensorsTracker.ProductTracker.trackSubmitRedeem(readCoinName, "活期", "活期", amount)
            requestSubscribeProduct(amount)
        })

        // 输入框设置
        requireView().findViewById<EditText>(R.id.earn_flex_detail_amount).disableCopyAndPaste()
        //查看  不超过最大 精度
        requireView().findViewById<SelectionStickEndInputEditText>(R.id.earn_flex_detail_amount).addTextChangedListener(
            DecimalScaleWatcher(requireView().findViewById(R.id.earn_flex_detail_amount))
        )
    }

    /**
     * Dismissing with state loss allowed means a click arriving after onSaveInstanceState does not
     * throw.
     */
    private fun onCloseClick(v: View) {
        this.dismissAllowingStateLoss()
    }

    /**
     * 赎回金额不超过指定精度
     */
    private class DecimalScaleWatcher(editText: SelectionStickEndInputEditText) : ValidatingTextWatcher(editText) {

        /**
         * Returns true only when the text parses as a number with more than 30 fractional digits.
         * Text that does not parse counts as scale 0 and returns false; "1.25" has scale 2 and
         * also returns false.
         */
        override fun validate(text: CharSequence?): Boolean {
            // 赎回数量输入框最大赎回精度判断
            if ((text.toString().toBigDecimalOrNull()?.scale() ?: 0) > 30) {
                return true
            }
            return false
        }
    }

    /**
     * 赎回活期
     */
    private fun requestSubscribeProduct(
        amount: String
    ) {
        // Loader and success callback are set on a Request, which is then started against this
        // fragment.
        val request = Request<TradeResult>().apply {
            loader {
                submitRedemptionProduct(
                    coinId = readCoinId, productId = readProductId, amount = amount
                )
            }

            onSuccess {
                // Success handling runs only while the fragment still has an activity with a
                // fragment manager; otherwise nothing further happens.
                if (activity?.supportFragmentManager != null) {
                    dismissAllowingStateLoss()

                    // Posts an empty marker object on the earn list refresh channel; the value
                    // carries no data.
                    LiveDataBus.peekInstance().getChannel("event_key_refresh_earn_list")
                        .postValue(Any())

                    val title = readCoinName + " " + getString(R.string.earn_flexible_savings)
                    val typeName = getString(R.string.earn_redemption_success)
                    // toPlainString keeps the shown amount out of exponent notation, so a value of
                    // 1E-8 prints as 0.00000001.
                    val amountAndCurrency =
                        NumberUtil.toBigDecimal(amount).toPlainString() + " " + readCoinName

                    // The result screen gets the timeStamp field of the returned TradeResult, not
                    // a local clock value.
                    ProductTradeResultActivity.start(
                        this@RedeemFlexibleFrag, title, typeName, 3,
                        amountAndCurrency, it.timeStamp
                    )
                }
            }
        }
        request.request(this)
    }

    /**
     * Single-button tip dialog whose button only dismisses it.
     */
    private fun showAlert(@StringRes contentId: Int) {
        CommonDialog().apply {
            title = getString(R.string.dialog_tips)
            message = getString(contentId)

            positiveText = getString(R.string.ok)
            positiveListener = {
                it.dismiss()
            }
        }.create(requireActivity()).show()
    }

    /**
     * 提交赎回活期
     */
    private suspend fun submitRedemptionProduct(coinId: String, productId: String, amount: String): TradeResult {
        // The request number is the current millisecond time followed by a random number from 1000
        // to 999998 (4 to 6 digits), so two submits in the same millisecond usually still differ.
        val requestId = "${System.currentTimeMillis()}${Random.nextInt(1000, 999999)}"
        // Unwraps the response and returns only its data payload to the Request loader.
        return EarnDataManager.getInstance().getEarnService().submitRedemption(
            amount = amount, requestNo = requestId, coinId = coinId, earnProductId = productId
        ).data
    }

    override fun getLayoutId(): Int {
        return R.layout.earn_flex_frag_redeem_dlg
    }

    /**
     * Views are wired only after the base class has created the view, because initViews depends on
     * requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    companion object {

        private const val ARG_COIN_ID = "arg_coin_id"
        private const val ARG_COIN_NAME = "arg_coin_name"
        private const val ARG_PRODUCT_ID = "arg_product_id"
        private const val ARG_TOTAL_AMOUNT = "arg_total_amount"

        /**
         * Stores all four values as strings. The total amount is shown and used by fill-all
         * exactly as given, so any formatting must be done by the caller.
         */
        fun newInstance(
            coinId: String, coinName: String,
            productId: String, totalAmount: String
        ): RedeemFlexibleFrag {
            return RedeemFlexibleFrag().apply {
                arguments = Bundle().apply {
                    putString(ARG_COIN_ID, coinId)
                    putString(ARG_COIN_NAME, coinName)
                    putString(ARG_PRODUCT_ID, productId)
                    putString(ARG_TOTAL_AMOUNT, totalAmount)
                }
            }
        }
    }

}
