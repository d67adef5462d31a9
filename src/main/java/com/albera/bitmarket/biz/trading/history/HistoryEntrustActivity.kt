/*
 * Shows a paged list of past orders in states 6 and 8, filtered by side (all, buy or sell) and
 * optionally by one trading pair picked on a search screen. Every query goes through
 * HistoryViewModel.queryEntrusts with the current symbolId, statusFilter, sideFilter, orderType,
 * page and pageSize. Every result comes back through the entrustsLiveData observer into
 * onEntrustLoaded. Page 1 replaces the shared orders list and later pages append to it. The
 * adapter reads that same list and is told to redraw after each change.
 */
package com.albera.bitmarket.biz.trading.history

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.util.NumberFormatter
import com.albera.core.util.StringUtils
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.LoadMoreRecyclerView

/**
 * 历史委托下的记录
 */
class HistoryEntrustActivity : BaseActivity(), View.OnClickListener {

    companion object

    //筛选订单状态
    private val statusFilter = "6,8"
    private val orderType = -1//下单类型
    /**
     * A page shorter than this marks the end of the data; for example, 7 rows returned for a page
     * size of 10 sets noMoreData.
     */
    private val pageSize = 10

    /**
     * Backing list shared with the adapter by reference; it is cleared only when a page 1 result
     * arrives.
     */
    private val orders = ArrayList<EntrustOrder>()
    private lateinit var adapter: HistoryEntrustAdapter
    private var viewModel: HistoryViewModel? = null

    /**
     * 1-based number of the most recent page requested; it is raised before a load-more request
     * and lowered again when that request fails.
     */
    private var page = 1
    private var noMoreData = false

    //http 获取委托单数据的过滤条件,默认值表示不筛选
    private var symbolId = ""
    /**
     * Side sent with each query: -1 for all, 0 for buy and 1 for sell, set by the radio buttons in
     * onClick.
     */
    private var sideFilter = -1
    /**
     * The observer is attached before the first load starts, so the first response reaches
     * onEntrustLoaded.
     */
    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        viewModel?.entrustsLiveData?.observe(this, Observer { onEntrustLoaded(it) })
        loadEntrusts()
    }

    /**
     * Ends the pull-to-refresh spinner on every outcome, then stores the page on success. On any
     * other status it undoes a load-more's page increment, so the next load-more asks for the same
     * page again; page 1 is never lowered.
     */
    private fun onEntrustLoaded(res: Resource<*>) {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.entrust_history_refresh)
        if (refresh.isRefreshing) {
            refresh.isRefreshing = false
        }
        when (res.status) {
            DataStatus.SUCCESS -> {
                // A null body changes nothing beyond stopping the spinner.
                val response = res.data as BaseRespondModel<*>?
                if (response != null) {
                    if (response.success) {
                        val newData = response.data as List<EntrustOrder>
                        if (page == 1) {
                            orders.clear()
                        }
                        orders.addAll(newData)
                        adapter.notifyDataSetChanged()
                        if (newData.size < pageSize) {
                            noMoreData = true
                        }
                        // Called on the load-more list after each response, whether it succeeded
                        // or failed.
                        findViewById<LoadMoreRecyclerView>(R.id.entrust_history_list_view).onStart()
                    } else {
                        ErrorResponseHandler.showErrorDialog(response, this)
                    }
                }
            }
            else -> {
                if (page > 1) {
                    page--
                }
                findViewById<LoadMoreRecyclerView>(R.id.entrust_history_list_view).onStart()
            }
        }
    }

    private fun initView() {
        setupToolbar(findViewById<Toolbar>(R.id.entrust_history_toolbar))
        val group = findViewById<Group>(R.id.entrust_history_group)
        group.hide()
        // The adapter holds this same orders instance, so changes made to orders show after
        // notifyDataSetChanged.
        adapter = HistoryEntrustAdapter(orders)

        val loadMore = findViewById<LoadMoreRecyclerView>(R.id.entrust_history_list_view)
        loadMore.recyclerView.layoutManager = LinearLayoutManager(this)
        loadMore.recyclerView.adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.entrust_history_refresh).setOnRefreshListener { onRefresh() }

        // After a short page has arrived, load-more calls onStop instead of querying. Otherwise
        // the page advances before the request, and onEntrustLoaded rolls it back if the request
        // fails.
        loadMore.setOnLoadMoreListener {
            if (noMoreData) {
                findViewById<LoadMoreRecyclerView>(R.id.entrust_history_list_view).onStop()
            } else {
                page++
                viewModel?.queryEntrusts(symbolId, statusFilter, sideFilter, orderType, page, pageSize)
            }
        }
        findViewById<RadioButton>(R.id.entrust_history_all).setOnClickListener(this)
        findViewById<RadioButton>(R.id.entrust_history_buy).setOnClickListener(this)
        findViewById<RadioButton>(R.id.entrust_history_sell).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.entrust_history_pair_close).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.entrust_history_search).setOnClickListener(this)
    }

    /**
     * Pull-to-refresh path: resets paging like loadEntrusts but neither checks nor sets
     * isRefreshing, since the swipe gesture has already put the layout into its refreshing state.
     */
    private fun onRefresh() {
        page = 1
        noMoreData = false
        viewModel?.queryEntrusts(symbolId, statusFilter, sideFilter, orderType, page, pageSize)
    }

    /**
     * Shared path for the first load and for every filter change: restarts from page 1 and clears
     * noMoreData. The spinner also serves as a busy flag, so a call made while it is showing sends
     * no query.
     */
    private fun loadEntrusts() {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.entrust_history_refresh)
        if (refresh.isRefreshing) {
            //上一次加载还在持续，不响应此次加载
            return
        }
        refresh.isRefreshing = true
        page = 1
        noMoreData = false
        viewModel?.queryEntrusts(symbolId, statusFilter, sideFilter, orderType, page, pageSize)
    }

    /**
     * Receives the pair picked on SearchActivity, which onClick starts with request code 193. The
     * returned int symbol is stored as text in symbolId, the returned name is shown in the pair
     * group, and the list reloads from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 193 && data != null) {
                val symbol = data.getIntExtra("symbol", 0)
                val name = data.getStringExtra("name")
                findViewById<TextView>(R.id.entrust_history_pair).text = name
                findViewById<Group>(R.id.entrust_history_group).show()
                symbolId = symbol.toString()
                loadEntrusts()
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            com.alsavo.bitmarket.R.id.entrust_history_all -> {
                sideFilter = -1
                loadEntrusts()

            }
            com.alsavo.bitmarket.R.id.entrust_history_buy -> {
                sideFilter = 0
                loadEntrusts()

            }
            com.alsavo.bitmarket.R.id.entrust_history_sell -> {
                sideFilter = 1
                loadEntrusts()

            }
            // Closing the pair hides its label group and resets symbolId to empty, the no-filter
            // value, before reloading.
            com.alsavo.bitmarket.R.id.entrust_history_pair_close -> {
                findViewById<Group>(R.id.entrust_history_group).hide()
                symbolId = ""
                loadEntrusts()

            }
            com.alsavo.bitmarket.R.id.entrust_history_search -> {
                val intent = Intent(this, SearchActivity::class.java)
                intent.putExtra("key_result", 1)
                startActivityForResult(intent, 193)

            }
        }
        // Runs after the branches above for any clicked view, including one whose id matches none
        // of them.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.trading_entrust_history_list)
        // initView must run before initViewModel: loadEntrusts reads the refresh view, and results
        // need the adapter that initView creates.
        initView()
        initViewModel()
    }

    /**
     * Binds rows directly from the activity's orders list; the first row has no divider and every
     * later row has one.
     */
    inner class HistoryEntrustAdapter(private val entrusts: List<EntrustOrder>) : RecyclerView.Adapter<HistoryEntrustViewHolder>() {
        override fun onBindViewHolder(holder: HistoryEntrustViewHolder, position: Int) {
            holder.bind(entrusts[position], position != 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryEntrustViewHolder {
            return HistoryEntrustViewHolder(LayoutInflater.from(parent.context).inflate(com.alsavo.bitmarket.R.layout.trading_history_entrust_item, parent, false))
        }

        override fun getItemCount(): Int = entrusts.size
    }

    inner class HistoryEntrustViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(entrust: EntrustOrder, divider: Boolean) {
            if (divider) {
                itemView.findViewById<View>(R.id.entrust_item_divider).show()
            } else {
                itemView.findViewById<View>(R.id.entrust_item_divider).hide()
            }
            if (entrust.side == 0) {
                itemView.findViewById<TextView>(R.id.entrust_item_side).setText(com.alsavo.bitmarket.R.string.buy)
                itemView.findViewById<TextView>(R.id.entrust_item_side).setTextColor(ContextCompat.getColor(itemView.context, com.alsavo.bitmarket.R.color.color_buy))
            } else {
                itemView.findViewById<TextView>(R.id.entrust_item_side).setText(com.alsavo.bitmarket.R.string.sell)
                itemView.findViewById<TextView>(R.id.entrust_item_side).setTextColor(ContextCompat.getColor(itemView.context, com.alsavo.bitmarket.R.color.color_sell))
            }
            itemView.findViewById<TextView>(R.id.entrust_item_symbol).text = entrust.tradeMappingName
            itemView.findViewById<TextView>(R.id.entrust_item_time).text = DateFormatter.formatTimeString(entrust.createTime.toString() + "", "yyyy-MM-dd HH:mm:ss")
            // tradeMappingName is split on "/", so a name such as "BTC/USDT" puts BTC after the
            // amount and USDT after the filled value.
            val coinsIndex = entrust.tradeMappingName.split("/")
            // A zero size or filled notional shows "--"; otherwise trailing zeros are dropped and
            // thousands separators are added before the coin name is appended.
            itemView.findViewById<DINTextVIew>(R.id.entrust_item_amount).text = if (entrust.size.toDouble() == 0.0) "--" else NumberFormatter.addThousandsSeparator(StringUtils.trimTrailingZeros(entrust.size)) + " ${coinsIndex[0]}"
            itemView.findViewById<DINTextVIew>(R.id.entrust_item_price).text = if (entrust.filledNotional.toDouble() == 0.0) "--" else (NumberFormatter.addThousandsSeparator(StringUtils.trimTrailingZeros(entrust.filledNotional)) + " ${coinsIndex[1]}")
            // State 6 rows are fully opaque, and state 8 rows are dimmed to 40% alpha.
            when (entrust.state) {
                6 -> {
                    itemView.findViewById<ConstraintLayout>(R.id.entrust_item_container).alpha = 1f
                    itemView.findViewById<TextView>(R.id.entrust_item_status).setText(com.alsavo.bitmarket.R.string.order_status_0)
                }

                8 -> {
                    itemView.findViewById<ConstraintLayout>(R.id.entrust_item_container).alpha = 0.4f
                    itemView.findViewById<TextView>(R.id.entrust_item_status).setText(com.alsavo.bitmarket.R.string.order_status_4)
                }
            }
            // The listener is set again on every bind, so a recycled row opens the order it
            // currently shows.
            itemView.setOnClickListener { onItemClick(this@HistoryEntrustActivity, entrust, it) }
        }

        @SensorsDataInstrumented
        private fun onItemClick(activity: HistoryEntrustActivity, entrust: EntrustOrder, v: View) {
            val intent = Intent(activity, TradeDetailActivity::class.java)
            intent.putExtra("key_entrust_id", entrust.entrustId)
            intent.putExtra("key_entrust_type", entrust.type)
            activity.startActivity(intent)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }
}
