/*
 * Shows six recommended trading pairs as toggleable item views and collects the ids of the checked
 * ones. Each click flips that pair's ItemData, redraws its view and adds or removes its id in
 * selectedIds, which also sets the add button's background. The add button shows a loading
 * indicator and passes selectedIds to the parent MarketListFragment, and hideLoading lets the
 * caller hide that indicator again.
 */
package com.albera.bitmarket.biz.market.pairs

import android.os.Bundle
import android.view.View
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.market.widget.RecommendItemView
import com.albera.bitmarket.biz.market.widget.RecommendItemView.ItemData
import com.albera.core.util2.gone as hideView
import com.albera.core.util2.visible as showView
import com.albera.core.ui.BaseFragment
import kotlinx.android.synthetic.main.market_recommend.*

class RecCoinsFragment : BaseFragment() {

    // Each instance has its own items, whose checked flags follow its selectedIds. Their ids must
    // match the starting entries of selectedIds.
    private val btcItem = ItemData(53, "BTC /USDT", true)
    private val ethItem = ItemData(55, "ETH /USDT", true)
    private val dogeItem = ItemData(1376, "DOGE/USDT", true)
    private val shibItem = ItemData(1468, "SHIB/USDT", true)
    private val dotItem = ItemData(1292, "DOT/USDT", true)
    private val bmxItem = ItemData(52, "BMX /USDT", true)

    // All recommended pairs start out selected
    private val selectedIds = arrayListOf(53, 55, 1376, 1468, 1292, 52)

    override fun getLayoutId() = R.layout.market_recommend

    // Each view is bound to its ItemData before any click listener is set, so every toggle starts
    // from the data's checked state.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        spot_rec_btc.setData(btcItem)
        spot_rec_eth.setData(ethItem)
        spot_rec_doge.setData(dogeItem)
        spot_rec_shib.setData(shibItem)
        spot_rec_dot.setData(dotItem)
        spot_rec_bmx.setData(bmxItem)

        spot_rec_btc.setOnClickListener { onBtcClick(it) }
        spot_rec_eth.setOnClickListener { onEthClick(it) }
        spot_rec_doge.setOnClickListener { onDogeClick(it) }
        spot_rec_shib.setOnClickListener { onShibClick(it) }
        spot_rec_dot.setOnClickListener { onDotClick(it) }
        spot_rec_bmx.setOnClickListener { onBmxClick(it) }
        spot_rec_add_selected.setOnClickListener { onAddClick(it) }
    }

    // Flips the flag first, then mirrors it to the view and to selectedIds. A re-checked id goes
    // to the end of the list, so its order follows the clicks.
    private fun toggleItem(viewView: RecommendItemView, itemData: ItemData) {
        itemData.checked = !itemData.checked
        viewView.setChecked(itemData.checked)

        if(itemData.checked) {
            selectedIds.add(itemData.symbol)
        } else {
            selectedIds.remove(itemData.symbol)
        }

        // Only the 0 and 1 counts change the background. Unchecking all six gives 0 and the
        // negation style, checking one back gives 1 and the positive style, and going from 1 to 2
        // leaves it as it is.
        if(selectedIds.size == 0) {
            spot_rec_add_selected.setBackgroundResource(R.drawable.bg_negation_button)
        } else if (selectedIds.size == 1) {
            spot_rec_add_selected.setBackgroundResource(R.drawable.bg_positive_button)
        }
    }


    // Each handler ignores its view argument and toggles its own fixed view and item.
    private fun onBtcClick(view: View) {
        toggleItem(spot_rec_btc, btcItem)

    }


    private fun onEthClick(view: View) {
        toggleItem(spot_rec_eth, ethItem)

    }


    private fun onDogeClick(view: View) {
        toggleItem(spot_rec_doge, dogeItem)

    }


    private fun onShibClick(view: View) {
        toggleItem(spot_rec_shib, shibItem)

    }


    private fun onDotClick(view: View) {
        toggleItem(spot_rec_dot, dotItem)

    }


    private fun onBmxClick(view: View) {
        toggleItem(spot_rec_bmx, bmxItem)

    }


    // Nothing is sent when no pair is checked. This fragment must be a child of
    // MarketListFragment, or the cast throws.
    private fun onAddClick(view: View) {
        if(selectedIds.size == 0) {
            return
        }
        spot_rec_add_loading?.let {
            it.showView()
        }

        (parentFragment as MarketListFragment).notifySymbols(selectedIds)
    }

    // The safe call makes this a no-op once the synthetic view is null.
    fun hideLoading() {
        spot_rec_add_loading?.let {
            it.hideView()
        }
    }
}
