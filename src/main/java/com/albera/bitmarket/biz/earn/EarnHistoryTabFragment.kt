/*
 * Shows a paged list of a user's earn records, filtered by an EarnFilterInfo that travels in the
 * fragment arguments. The base list fragment calls loadData with a page number and size, and
 * bindItem fills each row. Every request and every bound row reads the filter afresh from the
 * arguments, so an update to that object shows up on the next load. Refresh results replace the
 * list and later pages are appended.
 */
package com.albera.bitmarket.biz.earn

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.earn.bean.UserEarnRecordItem
import com.albera.bitmarket.biz.earn.history.EarnFilterInfo
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.common.util.DateUtils
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.config.http.EndpointChecker
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.coroutine.http.Request
import com.albera.core.ui.BaseLoadMoreListFragment
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter

class EarnHistoryTabFragment : BaseLoadMoreListFragment<UserEarnRecordItem>() {

    companion object {
        /**
         * The filter is stored under the same key that getFilterInfo reads, so a fragment made any
         * other way has no filter and loads with empty criteria.
         */
        fun newInstance(filterInfo: EarnFilterInfo): EarnHistoryTabFragment {
            val fragment = EarnHistoryTabFragment()
            val args = Bundle()
            args.putParcelable("ARG_FILTER_INFO", filterInfo)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Unwraps the response down to its record list, so callers only ever see the items of the
     * requested page.
     */
    private suspend fun getRecordList(
        productType: String, recordType: String, startDate: Long, endDate: Long, coinId: Int?, curPage: Int, sizePage: Int
    ): List<UserEarnRecordItem> {
        return TradingDataManager.getInstance().tradeService.getUserEarnRecords(
            productType, recordType, startDate, endDate, coinId, curPage, sizePage
        ).data.res
    }

    private fun getSubscribeText(autoSubscribe: Int): String {
        // Only the value 1 counts as automatic subscription, and every other value, including 0,
        // gets the normal label.
        return if (autoSubscribe == 1) {
            getString(com.alsavo.bitmarket.R.string.earn_auto_subscribe)
        } else {
            getString(com.alsavo.bitmarket.R.string.earn_subscribe_normal)
        }
    }

    private fun getFilterInfo(): EarnFilterInfo? {
        return arguments?.getParcelable<EarnFilterInfo>("ARG_FILTER_INFO")
    }

    fun updateFilter(info: EarnFilterInfo) {
        // The filter held in the arguments is changed in place rather than replaced, so later
        // loads and bindings see the new values. If the arguments hold no filter, the copy is
        // skipped.
        getFilterInfo()?.copyFrom(info)
        finishRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finishRefresh()
    }

    override fun getItemLayoutRes(): Int = com.alsavo.bitmarket.R.layout.earn_history_list_item

    override fun loadData(isRefresh: Boolean, curPage: Int, sizePage: Int) {
        Request<List<UserEarnRecordItem>>().apply {
            // A missing filter sends empty strings and a null coin. Dates are parsed as millis and
            // divided by 1000 to give seconds, so 86,400,000 ms is sent as 86,400.
            loader {
                getRecordList(
                    (getFilterInfo()?.product ?: ""),
                    (getFilterInfo()?.type ?: ""),
                    (DateUtils.parseToMillis((getFilterInfo()?.startDate ?: ""), "yyyy-MM-dd") / 1000),
                    (DateUtils.parseToMillis((getFilterInfo()?.endDate ?: ""), "yyyy-MM-dd") / 1000),
                    getFilterInfo()?.coinType,
                    curPage,
                    sizePage
                )
            }
            // A refresh replaces the list with the first page, and any other load appends to it.
            onSuccess { result ->
                if (isRefresh) {
                    setData(result)
                } else {
                    addData(result)
                }
            }
            onFinish {
                finishLoadMore()
            }
        }.request(this)
    }

    override fun bindItem(itemView: View, coin: UserEarnRecordItem) {
        // The icon is loaded when present, and a placeholder shows until it arrives or when there is none.
        GlideUtils.withContext(itemView.context)
            .load(coin.coinIcon?.let { EndpointChecker.resolveUrl(it) })
            .placeholder(com.alsavo.bitmarket.R.drawable.pic_coin_default)
            .into(itemView.findViewById(R.id.earn_history_coin_img))
        itemView.findViewById<TextView>(R.id.earn_history_coin_name).text = coin.coinName
        itemView.findViewById<ThousandsView>(R.id.earn_history_coin_tv_amount)
                .text = "${NumberFormatter.addThousandsSeparator(coin.amount)} ${coin.coinName}"
        itemView.findViewById<TextView>(R.id.earn_history_coin_tv_time).text =
            DateFormatter.formatTime(coin.createTime, null)
        // The subscription-type label is shown only for flexible products viewed as subscribe
        // records. The explicit hide in the other branch keeps the label from staying visible when
        // the same view is bound again.
        if (getFilterInfo()?.product == "flexible" && getFilterInfo()?.type == "subscribe") {
            itemView.findViewById<TextView>(R.id.earn_history_coin_tv_type).text =
                getSubscribeText(coin.subscriptionType)
            itemView.findViewById<TextView>(R.id.earn_history_coin_tv_type).show()
        } else {
            itemView.findViewById<TextView>(R.id.earn_history_coin_tv_type).hide()
        }
    }
}
