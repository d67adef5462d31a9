/*
 * Bottom-sheet dialog that edits the TradingFilterInfo passed in its arguments and hands it to a
 * callback on confirm. Each edit is written to the object getArgFilterInfo returns: coin choices
 * come back from AssetCoinsDepositActivity through onActivityResult, and reset overwrites every
 * field with defaults through copyFrom. Confirm calls listener with that same object and then
 * dismisses, so the caller sees nothing until confirm. The coin label is refreshed after every
 * change to the coin fields.
 */
package com.albera.bitmarket.biz.trading.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as AlberaR
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.spot.AssetCoinsDepositActivity
import com.albera.bitmarket.biz.trading.history.bean.TradingFilterInfo
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.ui.BaseBottomDialogFragment
import java.util.Calendar

class TradingHistoryFilterDialogFrag : BaseBottomDialogFragment() {

    companion object {

        /**
         * Matched in onActivityResult so only the coin picker's result updates the filter.
         */
        private const val REQUEST_CODE_SELECT_COIN = 10000000

        private const val RESULT_KEY_COIN_TYPE = "result_coin_type"
        private const val RESULT_KEY_COIN_NAME = "result_coin_name"
        private const val ARG_KEY_FILTER_BEAN = "arg_filter_bean"

        fun newInstance(coinBean: TradingFilterInfo): TradingHistoryFilterDialogFrag {
            val dialogFrag = TradingHistoryFilterDialogFrag()
            val bundle = Bundle()
            bundle.putParcelable(ARG_KEY_FILTER_BEAN, coinBean)
            dialogFrag.arguments = bundle
            return dialogFrag
        }
    }

    override fun getLayoutId() = R.layout.trading_history_fiat_crypto_filter_dlg

    /**
     * Set by the caller; if it stays null, confirm only closes the dialog.
     */
    var listener: ((TradingFilterInfo) -> Unit)? = null

    /**
     * Null when there are no arguments or no stored filter; every caller uses ?. so edits then do
     * nothing.
     */
    private fun getArgFilterInfo(): TradingFilterInfo? {
        return arguments?.getParcelable(ARG_KEY_FILTER_BEAN)
    }

    /**
     * Status All, no coin, and a window from 90 days before today up to today, both dates as
     * yyyy-MM-dd.
     */
    private fun createDefaultFilterInfo(): TradingFilterInfo {
        val endDate = DateFormatter.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
        val beginDate = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -90)
        }.let {
            DateFormatter.formatTime(it.timeInMillis, "yyyy-MM-dd")
        }
        return TradingFilterInfo(TradingFilterInfo.STATUS_ALL, beginDate, endDate, null, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the filter as it was.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CODE_SELECT_COIN) {
            // 999 means no specific coin was chosen
            val coinType = data?.getIntExtra(RESULT_KEY_COIN_TYPE, 999)
            val coinName = data?.getStringExtra(RESULT_KEY_COIN_NAME)
            // Missing data and the 999 value both clear the coin, so the label falls back to
            // "all"; a coinType of 5 stores 5 with its name.
            if (coinType == null || coinType == 999) {
                getArgFilterInfo()?.coinType = null
                getArgFilterInfo()?.coinName = null
            } else {
                getArgFilterInfo()?.coinType = coinType
                getArgFilterInfo()?.coinName = coinName
            }
            updateCoinNameView()
        }
    }

    private fun updateCoinNameView() {
        // The coin name may be null even when a type is set, and it is shown as given.
        requireView().findViewById<TextView>(AlberaR.id.trading_fiat_history_filter_tv_coin_name).text = if (getArgFilterInfo()?.coinType == null) {
            getString(R.string.account_all)
        } else {
            getArgFilterInfo()?.coinName
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the coin already in the argument filter before any handler is attached.
        updateCoinNameView()

        initControlViews()

        requireView().findViewById<View>(AlberaR.id.trading_fiat_history_filter_tv_close).setAntiShakeClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<View>(AlberaR.id.trading_fiat_history_filter_tv_all_container).setAntiShakeClickListener {
            // 163 is passed through unchanged; the result returns with REQUEST_CODE_SELECT_COIN.
            AssetCoinsDepositActivity.startForResult(this, 163, REQUEST_CODE_SELECT_COIN)
        }

    }

    private fun initControlViews() {
        requireView().findViewById<View>(AlberaR.id.trading_fiat_history_filter_tv_reset).setAntiShakeClickListener {
            // Changes only the in-memory filter and its label; the listener hears nothing until
            // confirm.
            getArgFilterInfo()?.copyFrom(createDefaultFilterInfo())
            updateCoinNameView()
        }
        requireView().findViewById<View>(AlberaR.id.trading_fiat_history_filter_tv_confirm).setAntiShakeClickListener {
            // With no argument filter, confirm just dismisses without calling the listener.
            getArgFilterInfo()?.let { listener?.invoke(it) }
            dismissAllowingStateLoss()
        }
    }
}
