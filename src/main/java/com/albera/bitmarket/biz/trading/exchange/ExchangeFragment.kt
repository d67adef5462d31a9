/*
 * Embeds an ExchangeSpotFragment as a child fragment and links to a fiat trading web page.
 * newInstance stores the symbol id and a boolean in the arguments. onViewCreated reuses a child
 * fragment that is already in the container, for example after recreation, or else creates one for
 * the stored symbol with buy set to true. setSymbol reaches the child only after onViewCreated has
 * assigned spotFragment; any earlier call is dropped.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R.id as alberaId
import com.albera.core.config.ApiEndpoints
import com.albera.core.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.language.LanguageHelper

class ExchangeFragment : BaseFragment() {
    private var spotFragment: ExchangeSpotFragment? = null

    @SensorsDataInstrumented
    private fun onFiatTradingClick(view: View) {
        activity?.let { activity ->
            WebInfoActivity.start(activity, getString(R.string.market_fiat_trading), ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(getContext())))
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun setSymbol(symbol: Int) {
        spotFragment?.selectSymbol(symbol)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast yields null if the container is empty or holds a different fragment type.
        spotFragment = childFragmentManager.findFragmentById(R.id.exchange_container) as? ExchangeSpotFragment
        if (spotFragment == null) {
            // requireArguments throws if the fragment was built without arguments, and getInt
            // returns 0 when the key is absent.
            spotFragment = ExchangeSpotFragment.create(requireArguments().getInt("key_symbol_id"), true)
            childFragmentManager.beginTransaction()
                    .add(R.id.exchange_container, spotFragment!!)
                    .commit()
        }
        requireView().findViewById<TextView>(alberaId.exchange_flat).setOnClickListener(::onFiatTradingClick)
    }

    override fun getLayoutId(): Int = R.layout.trading_exchange

    companion object {
        const val KEY_MODEL = "key_model"
        fun newInstance(symbol: Int, model: Boolean): ExchangeFragment {
            val separatedTradingFragment = ExchangeFragment()
            val bundle = Bundle()
            bundle.putInt("key_symbol_id", symbol)
            bundle.putBoolean(KEY_MODEL, model)
            separatedTradingFragment.arguments = bundle
            return separatedTradingFragment
        }
    }
}
