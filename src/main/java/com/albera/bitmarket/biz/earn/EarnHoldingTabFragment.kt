/*
 * Shows a list of the user's earn holdings, one row per product, filtered by a type string passed
 * in at creation time. After the view is created, loadDataList asks the earn service for the
 * holdings and hands the list to the base list fragment, which calls bindItem to fill each row.
 * Tapping a row opens the holding detail screen with that row's identifiers. Two event-bus
 * channels tied to the view lifecycle keep the list current: a successful login reloads it, and an
 * auto-subscribe change updates the matching row's flag in place.
 */
package com.albera.bitmarket.biz.earn

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.earn.bean.EarnFlexibleAutoSubscribeState
import com.albera.bitmarket.biz.earn.bean.EarnHoldingProductData
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.coroutine.http.Request
import com.albera.core.config.http.EndpointChecker
import com.albera.core.event.LiveDataBus
import com.albera.core.ui.BaseItemDecoration
import com.albera.core.ui.BaseListFragment
import com.albera.core.ui.ItemClickListener
import com.albera.core.util.DisplayUtil
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.DINTextVIew

class EarnHoldingTabFragment : BaseListFragment<EarnHoldingProductData>() {

    /**
     * Filter sent to the holdings request; it stays "all" until onViewCreated reads the argument,
     * so loads before that would use "all".
     */
    private var type: String = "all"

    companion object {
        private const val ARG_EARN_TYPE = "ARG_EARN_TYPE"
        /**
         * Stores the filter in the arguments bundle so it survives the fragment being recreated by
         * the system.
         */
        fun newInstance(type: String): EarnHoldingTabFragment {
            return EarnHoldingTabFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EARN_TYPE, type)
                }
            }
        }
    }

    override fun getItemLayoutRes(): Int = com.alsavo.bitmarket.R.layout.earn_holding_list_item

    /**
     * Rows are separated by a 1dp gap whose divider colour is transparent, so only spacing shows.
     */
    override fun getCustomItemDecoration(): RecyclerView.ItemDecoration {
        val builder = BaseItemDecoration.Builder()
        builder.setSpace(DisplayUtil.dpToPixels(requireContext(), 1f))
        builder.setDividerColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        return builder.build()
    }

    /**
     * Fills one row; flexible products show total amount and accrued profit, while all other types
     * show a trimmed amount and estimated interest.
     */
    override fun bindItem(itemView: View, coin: EarnHoldingProductData) {
        // A missing icon becomes an empty string before URL resolution, so the default coin
        // picture is used as a placeholder.
        GlideUtils.withFragment(this)
            .loadFromUrl(EndpointChecker.resolveUrl(coin.coinIcon ?: ""))
            .placeholder(com.alsavo.bitmarket.R.drawable.pic_coin_default)
            .into(itemView.findViewById<ImageView>(R.id.earn_item_coin_img))
        itemView.findViewById<DINTextVIew>(R.id.earn_item_coin_name).text = coin.coinName
        itemView.findViewById<TextView>(R.id.earn_item_coin_full_name).text = getSavingsName(coin.type)

        if (coin.type == "flexible") {
            // The flexible amount is shown as received, without the 8-decimal limit applied in the
            // other branch.
            itemView.findViewById<ThousandsView>(R.id.earn_item_coin_total_amount)
                .setText(coin.totalAmount.maskIfHidden())
            itemView.findViewById<ThousandsView>(R.id.earn_item_coin_total_profit).apply {
                // Masking applies only to the formatted number, so a hidden profit reads
                // "+*******" rather than losing its sign.
                text = "+" + NumberFormatter.limitDecimals(coin.totalProfit, 8).formatBalance().maskIfHidden()
            }
        } else {
            itemView.findViewById<ThousandsView>(R.id.earn_item_coin_total_amount).apply {
                text = NumberFormatter.limitDecimals(coin.totalAmount, 8).maskIfHidden()
            }
            itemView.findViewById<ThousandsView>(R.id.earn_item_coin_total_profit).apply {
                text = "+" + NumberFormatter.limitDecimals(coin.estimatedInterest, 8).formatBalance().maskIfHidden()
            }
        }

        itemView.findViewById<ThousandsView>(R.id.earn_item_coin_total_pay).apply {
            // The annual rate is displayed exactly as the server sends it, with no number
            // formatting.
            text = coin.annualProfitPec.maskIfHidden()
        }
        itemView.findViewById<TextView>(R.id.earn_item_coin_total_profit_title).apply {
            text = getProfitLabel(coin.type)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to "all" when no argument was supplied, matching the field's default.
        type = arguments?.getString(ARG_EARN_TYPE) ?: "all"
        loadDataList()
        // The detail screen takes a boolean, so any autoSubscribe value other than 1 counts as
        // off.
        setOnItemClickListener(object : ItemClickListener<EarnHoldingProductData> {
            override fun onItemClick(position: Int, view: View, bean: EarnHoldingProductData) {
                startActivity(
                    HoldingProductDetailActivity.createIntent(
                        requireContext(),
                        bean.type,
                        bean.coinId,
                        bean.coinName,
                        bean.earnProductId,
                        bean.autoSubscribe == 1,
                        bean.id
                    )
                )
            }
        })

        // Only a true login event triggers a reload; a false event leaves the current list
        // untouched.
        LiveDataBus.getInstance().getTypedChannel("event_key_login_success", Boolean::class).observe(viewLifecycleOwner) { login ->
            onLoginChanged(login)
        }

        LiveDataBus.getInstance().getTypedChannel("event_key_earn_flexible_auto_subscribe", EarnFlexibleAutoSubscribeState::class).observe(viewLifecycleOwner) { state ->
            onAutoSubscribeChanged(state)
        }

    }

    fun loadDataList() {

        val request = Request<List<EarnHoldingProductData>>()
        request.loader {
            getEarnHoldingList(type)
        }
        request.onSuccess {
            setData(it)
        }
        request.request(this)
    }


    private suspend fun getEarnHoldingList(type: String): List<EarnHoldingProductData> {

        val service = EarnDataManager.getInstance().getEarnService()
        val rate = MyApplication.getInstance().config.rate
        val response = service.getEarnHoldingList(type, rate)

        // A null coinData is treated as no holdings, so the list is cleared instead of failing.
        return response.data.coinData ?: emptyList()
    }

    private fun getSavingsName(type: String): String {
        return when (type) {
            "flexible" -> getString(com.alsavo.bitmarket.R.string.earn_flexible_savings)
            "fixed" -> getString(com.alsavo.bitmarket.R.string.earn_fixed_savings)
            else -> getString(com.alsavo.bitmarket.R.string.earn_activities_savings)
        }
    }

    private fun getProfitLabel(type: String): String {
        return when (type) {
            "flexible" -> getString(com.alsavo.bitmarket.R.string.account_earn_curing_profit)
            else -> getString(com.alsavo.bitmarket.R.string.account_earn_est_profit_total)
        }
    }

    /**
     * When Provider reports isFunShow as true, the whole value is replaced by seven asterisks;
     * otherwise the string is returned unchanged.
     */
    private fun String.maskIfHidden(): String {
        return if (Provider.instance.isFunShow()) {
            "*******"
        } else {
            this
        }
    }

    private fun onLoginChanged(login: Boolean) {
        if (login) {
            loadDataList()
        }
    }

    private fun onAutoSubscribeChanged(state: EarnFlexibleAutoSubscribeState) {
        // Changes only the first row whose product id matches, so the next tap on it passes the
        // new auto-subscribe value to the detail screen.
        adapter?.data?.firstOrNull { it.earnProductId == state.earnProductId }?.apply {
            autoSubscribe = state.autoSubscribe
        }
    }

}
