/*
 * Shows a paged list of a user's flexible earn records for one coin and product, filtered by
 * record kind. newInstance stores the query values as arguments, and getters read them back on
 * demand. loadData passes them to the earn service and either replaces the list on refresh or
 * appends later pages. bindItem fills each row, and the record kind picks the amount title and
 * whether the subscription-type row is shown. An event-bus channel calls finishRefresh while the
 * view lifecycle is alive.
 */
package com.albera.bitmarket.biz.earn

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.earn.bean.UserEarnRecordItem
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.coroutine.http.Request
import com.albera.core.event.LiveDataBus
import com.albera.core.ui.BaseLoadMoreListFragment
import com.albera.core.util.NumberFormatter

/**
 * Paging state and the list are held by BaseLoadMoreListFragment. This class supplies the item
 * layout, row binding and page loading through its overrides.
 */
class FlexibleTabFragment : BaseLoadMoreListFragment<UserEarnRecordItem>() {

    companion object {
        private const val ARG_COIN_ID = "ARG_COIN_ID"
        private const val ARG_COIN_NAME = "ARG_COIN_NAME"
        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"
        private const val ARG_SUBSCRIBE_TYPE = "ARG_SUBSCRIBE_TYPE"

        /**
         * All four values are stored under the ARG_ keys. A fragment created any other way sees
         * empty strings in every getter.
         */
        fun newInstance(coinId: String, coinName: String, productId: String, subscribeType: String): FlexibleTabFragment {
            return FlexibleTabFragment().also {
                val args = Bundle()
                args.putString(ARG_COIN_ID, coinId)
                args.putString(ARG_COIN_NAME, coinName)
                args.putString(ARG_PRODUCT_ID, productId)
                args.putString(ARG_SUBSCRIBE_TYPE, subscribeType)
                it.setArguments(args)
            }
        }
    }

    /**
     * There is no try/catch, so an exception from the service call or the unwrapping of data.res
     * reaches the Request loader rather than yielding an empty list.
     */
    private suspend fun getEarnHoldingList(
        coinId: String,
        productType: String,
        recordType: String,
        productId: String,
        page: Int,
        sizePage: Int
    ): List<UserEarnRecordItem> {

        return EarnDataManager.getInstance().getEarnService()
            .getUserFlexibleSubscribeRecordList(coinId, productType, recordType, productId, page, sizePage)
            .data.res // UserEarnRecord
    }

    override fun getItemLayoutRes(): Int = com.alsavo.bitmarket.R.layout.earn_flex_record_item

    /**
     * Each getter reads the arguments again on every call. It returns "" when the arguments or the
     * key are missing.
     */
    private fun getCoinId(): String {
        return arguments?.getString(ARG_COIN_ID) ?: ""
    }

    private fun getCoinName(): String {
        return arguments?.getString(ARG_COIN_NAME) ?: ""
    }

    private fun getProductId(): String {
        return arguments?.getString(ARG_PRODUCT_ID) ?: ""
    }

    private fun getSubscribeType(): String {
        return arguments?.getString(ARG_SUBSCRIBE_TYPE) ?: ""
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(
        itemView: View,
        info: UserEarnRecordItem
    ) {
        // createTime is shown to minute precision in year-month-day hour:minute order.
        itemView.findViewById<TextView>(R.id.earn_tv_time).text =
            DateFormatter.formatTime(info.createTime, "yyyy-MM-dd HH:mm")


        // getSubscribeType decides the title. "subscribe" gives the subscription amount title and
        // "redeem" gives the redemption title. Any other value, including "", falls through to the
        // interest title.
        if (getSubscribeType() == "subscribe") {
            itemView.findViewById<TextView>(R.id.earn_tv_amount_title).text =
                getString(com.alsavo.bitmarket.R.string.earn_amount)
        } else if (getSubscribeType() == "redeem") {
            itemView.findViewById<TextView>(R.id.earn_tv_amount_title).text =
                getString(com.alsavo.bitmarket.R.string.earn_redemp_amount)
        } else {
            itemView.findViewById<TextView>(R.id.earn_tv_amount_title).text =
                getString(com.alsavo.bitmarket.R.string.earn_interest_amount)
        }

        // The coin name from the arguments follows the separated amount after one space.
        itemView.findViewById<TextView>(R.id.earn_tv_amount).text =
            NumberFormatter.addThousandsSeparator(info.amount) + " " + getCoinName()

        if (getSubscribeType() == "subscribe") {
            itemView.findViewById<TextView>(R.id.earn_tv_type_title).visibility =
                View.VISIBLE
            itemView.findViewById<TextView>(R.id.earn_tv_type).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.earn_tv_type).text =
                getSubscribeLabel(info.subscriptionType)
        } else {
            // INVISIBLE rather than GONE keeps the layout space of the type row for non-subscribe
            // records.
            itemView.findViewById<TextView>(R.id.earn_tv_type_title).visibility =
                View.INVISIBLE
            itemView.findViewById<TextView>(R.id.earn_tv_type).visibility = View.INVISIBLE
        }
    }

    /**
     * Only 1 maps to the auto-subscribe label. 0 or any other value shows the normal label.
     */
    private fun getSubscribeLabel(autoSubscribe: Int): String {

        if (autoSubscribe == 1) {
            return getString(com.alsavo.bitmarket.R.string.earn_auto_subscribe)
        } else {
            return getString(com.alsavo.bitmarket.R.string.earn_subscribe_normal)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // finishRefresh runs once at view creation and again on each event from the
        // "event_key_refresh_earn_list" channel. Observing with viewLifecycleOwner stops delivery
        // once the view is destroyed.
        finishRefresh()
        //收到列表刷新事件后刷新
        LiveDataBus.getInstance()
            .getChannel("event_key_refresh_earn_list")
            .observe(viewLifecycleOwner) { finishRefresh() }
    }

    override fun loadData(isRefresh: Boolean, curPage: Int, sizePage: Int) {
        // The loader fixes productType to "flexible" and sends the subscribe type as the record
        // type, along with the page values the base class passes in.
        val req = Request<List<UserEarnRecordItem>>()
        req.loader {
            getEarnHoldingList(
                getCoinId(),
                "flexible",
                getSubscribeType(),
                getProductId(),
                curPage,
                sizePage
            ) // -> res list
        }

        req.onSuccess { data ->
            when {
                // A refresh replaces the list through setData, and later pages are appended
                // through addData.
                isRefresh -> setData(data)
                else -> addData(data)
            }
        }
        // All callbacks are registered before request(this) starts the call. finishLoadMore is
        // attached to onFinish, separately from onSuccess.
        req.onFinish { finishLoadMore() }
        req.request(this)
    }
}
