/*
 * Shows the user's open orders as a paged list and keeps it in step with cancel results and socket
 * notifications. onCreate must build the views before the view model, because the observers and
 * the first query use the adapter. Every page is loaded into the shared entrusts list, which the
 * adapter reads directly. Rows are removed in place for cancels, and the list is reloaded from
 * page 1 for trades and new orders. Socket events arrive only between onResume and onPause, and a
 * back press reports RESULT_OK if anything changed.
 */
package com.albera.bitmarket.biz.trading.history

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.albera.bitmarket.R
import com.albera.bitmarket.biz.trading.data.SocketSubscribeBuilder
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.net.ws.response.WsNotifyResponse
import com.albera.bitmarket.widget.AutoSizeThousandsView
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.util2.gone as dismiss
import com.albera.core.util2.visible as show
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.ui.BaseActivity
import com.albera.core.util.StringUtils
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.LoadMoreRecyclerView

import java.util.ArrayList

class CurrentEntrustActivity : BaseActivity(), ResponseListener {

    /**
     * Backing list that the adapter holds by reference, so every change here must be followed by a
     * notify call on mAdapter.
     */
    private val entrusts: ArrayList<EntrustOrder> = ArrayList()

    private var viewModel: HistoryViewModel? = null
    private val typeFilter: Int = -1
    private val statusFilter: String = "4,5"

    /**
     * One-based page of the last request. The list observer clears the list only when a page 1
     * response arrives.
     */
    private var page: Int = 1
    private val pageSize: Int = 10
    /**
     * Set once a page comes back shorter than pageSize. It is cleared whenever a reload restarts
     * from page 1.
     */
    private var noMoreData: Boolean = false
    private val repository: SocketSubscribeBuilder = SocketSubscribeBuilder.getInstance()
    /**
     * Set by a cancel result or any notification with data, and read only in onBackPressed.
     */
    private var dataChanged: Boolean = false
    private lateinit var mAdapter: CurrentEntrustAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.trading_entrust_current_list)
        initView()
        initViewModel()
    }

    override fun onPause() {
        super.onPause()
        WebSocketClient.getInstance().removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        WebSocketClient.getInstance().addListener(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        viewModel?.entrustsLiveData?.observe(this, Observer {
            // The spinner is stopped for every emission, whatever its status, so a failed load
            // does not leave it spinning.
            findViewById<SwipeRefreshLayout>(R.id.entrust_current_refresh).isRefreshing = false
            if (it.status == DataStatus.SUCCESS) {
                val response = it.data
                if (response != null) {
                    if (response.success) {
                        val entrustResp = response.data as List<EntrustOrder>
                        // A page 1 response replaces the list and later pages append to it.
                        if (page == 1) {
                            entrusts.clear()
                        }
                        entrusts.addAll(entrustResp)
                        mAdapter.notifyDataSetChanged()
                        // For example, 7 items against a pageSize of 10 marks the end. A full page
                        // of exactly 10 leaves the flag false, so one more load-more request is
                        // made.
                        if (entrustResp.size < pageSize) {
                            noMoreData = true
                        }
                        findViewById<LoadMoreRecyclerView>(R.id.entrust_current_list_view).onStart()
                        // The empty view follows the whole accumulated list, not the size of this
                        // page.
                        if (entrusts.isEmpty()) {
                            findViewById<FontIconDrawableTextView>(R.id.entrust_current_empty).show()
                        } else {
                            findViewById<FontIconDrawableTextView>(R.id.entrust_current_empty).dismiss()
                        }
                    } else {
                        // Only a SUCCESS status whose response reports failure shows an error
                        // dialog; other statuses just stop the spinner.
                        ErrorResponseHandler.showErrorDialog(it.data, this)
                    }
                }
            }
        })

        viewModel?.cancelEntrustLiveData?.observe(this, Observer {
            if (it != null) {
                val response = it.data
                if (response != null) {
                    // the id of the cancelled order comes back in subMsg
                    val entrustId = (response.subMsg)?.toLong()
                    if (entrustId != null) {
                        // Linear search for the first order with that id. If a socket notification
                        // already removed it, index stays -1 and no row is removed, but
                        // dataChanged is still set and the toast still shows.
                        var index = -1
                        for (i in entrusts.indices) {
                            if (entrusts[i].entrustId == entrustId) {
                                index = i
                                break
                            }
                        }
                        if (index in 0 until entrusts.size) {
                            entrusts.removeAt(index)
                            mAdapter.notifyItemRemoved(index)
                        }
                        dataChanged = true
                        Toast.makeText(this, com.alsavo.bitmarket.R.string.cancel_suc, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        // First load, page 1. It is answered through the entrustsLiveData observer registered
        // above.
        viewModel?.queryEntrusts("", statusFilter, typeFilter, 0, page, pageSize)
    }

    private fun initView() {
        setupToolbar(findViewById(R.id.entrust_current_toolbar))
        // The spinner is shown before the first request and is cleared by the list observer.
        findViewById<SwipeRefreshLayout>(R.id.entrust_current_refresh).isRefreshing = true
        mAdapter = CurrentEntrustAdapter(entrusts)
        findViewById<LoadMoreRecyclerView>(R.id.entrust_current_list_view).recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<LoadMoreRecyclerView>(R.id.entrust_current_list_view).recyclerView.adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.entrust_current_refresh).setOnRefreshListener {
            page = 1
            noMoreData = false
            // Page 1 is passed directly after page is reset, so the response clears the list.
            viewModel?.queryEntrusts("", statusFilter, typeFilter, 0, 1, pageSize)
        }
        findViewById<LoadMoreRecyclerView>(R.id.entrust_current_list_view).setOnLoadMoreListener {
            // Once the last page has been seen, the loader is stopped instead of asking for
            // another page.
            if (noMoreData) {
                findViewById<LoadMoreRecyclerView>(R.id.entrust_current_list_view).onStop()
            } else {
                // page is advanced before the request is sent, so the observer sees the new page
                // number when appending.
                page++
                viewModel?.queryEntrusts("", statusFilter, typeFilter, 0, page, pageSize)
            }
        }
        findViewById<TextView>(R.id.entrust_current_history).setOnClickListener {
            startActivity(Intent(this, HistoryEntrustActivity::class.java))
        }
    }

    /**
     * Only socket messages whose subscribe field is "notify" are handled. A parsed code of -8103
     * is ignored before any state changes.
     */
    override fun onResponse(response: WsResponse) {
        val event = response.getString("subscribe")
        if (event == "notify") {
            val result = response.parse(WsNotifyResponse::class.java)
            if (result != null && result.code == -8103) {
                return
            }
            if (result?.data != null) {
                // This is set for any notification with data, even if the order it names is not in
                // the loaded list.
                dataChanged = true
                when (result.data.event) {
                    "cancel_entrust" -> {
                        var index = -1
                        for (i in entrusts.indices) {
                            if (entrusts[i].entrustId == result.data.entrustId) {
                                index = i
                                break
                            }
                        }
                        if (index in 0 until entrusts.size) {
                            entrusts.removeAt(index)
                            mAdapter.notifyItemRemoved(index)
                        }
                    }
                    "trade_success" -> {
                        // A trade reloads from page 1 only if the affected order is currently
                        // loaded; the return stops after one reload.
                        for (item in entrusts) {
                            if (item.entrustId == result.data.entrustId) {
                                page = 1
                                noMoreData = false
                                viewModel?.queryEntrusts("", statusFilter, typeFilter, 0, 1, pageSize)
                                return
                            }
                        }
                    }
                    "new_entrust" -> {
                        // A new order cannot be in the loaded list yet, so page 1 is always
                        // requested again.
                        page = 1
                        noMoreData = false
                        viewModel?.queryEntrusts("", statusFilter, typeFilter, 0, 1, pageSize)
                    }
                }
            }
        }
    }

    /**
     * The adapter reads the list passed in, which is the activity's entrusts list, so it shows
     * that list's current contents.
     */
    inner class CurrentEntrustAdapter(private val entrust: List<EntrustOrder>) : RecyclerView.Adapter<CurrentEntrustViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrentEntrustViewHolder {
            return CurrentEntrustViewHolder(LayoutInflater.from(parent.context).inflate(com.alsavo.bitmarket.R.layout.trading_current_entrust_item, parent, false))
        }

        override fun getItemCount(): Int {
            return entrust.size
        }

        override fun onBindViewHolder(holder: CurrentEntrustViewHolder, position: Int) {
            // The first row has no divider and every later row has one.
            holder.bind(entrust[position], position != 0)
        }
    }

    inner class CurrentEntrustViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(entrust: EntrustOrder, isShowDivider: Boolean) {
            if (isShowDivider) {
                itemView.findViewById<View>(R.id.entrust_item_divider).show()
            } else {
                itemView.findViewById<View>(R.id.entrust_item_divider).dismiss()
            }
            // A side of 0 is shown as buy, and any other value is shown as sell.
            if (entrust.side == 0) {
                itemView.findViewById<TextView>(R.id.entrust_item_side).setText(com.alsavo.bitmarket.R.string.buy)
                itemView.findViewById<TextView>(R.id.entrust_item_side).setTextColor(ContextCompat.getColor(itemView.context, com.alsavo.bitmarket.R.color.color_buy))
            } else {
                itemView.findViewById<TextView>(R.id.entrust_item_side).setText(com.alsavo.bitmarket.R.string.sell)
                itemView.findViewById<TextView>(R.id.entrust_item_side).setTextColor(ContextCompat.getColor(itemView.context, com.alsavo.bitmarket.R.color.color_sell))
            }
            itemView.findViewById<TextView>(R.id.entrust_item_symbol).text = entrust.tradeMappingName
            // The price label takes the trailing segment of tradeMappingName, and the amount label
            // takes the leading segment.
            itemView.findViewById<TextView>(R.id.entrust_item_label_price).text = itemView.context.getString(com.alsavo.bitmarket.R.string.entrust_price_format, StringUtils.getTrailingSegment(entrust.tradeMappingName))
            itemView.findViewById<TextView>(R.id.entrust_item_label_quantity).text = itemView.context.getString(com.alsavo.bitmarket.R.string.entrust_amount_format, StringUtils.getLeadingSegment(entrust.tradeMappingName))
            itemView.findViewById<AutoSizeThousandsView>(R.id.entrust_item_price).setText(entrust.price)
            itemView.findViewById<ThousandsView>(R.id.entrust_item_quantity).setText(entrust.size)
            // The fill percentage is truncated by toInt, for example filledSize 1 of size 3 gives
            // 33.33, shown as 33%.
            val progress = (entrust.filledSize.toFloat() / entrust.size.toFloat()) * 100
            itemView.findViewById<DINTextVIew>(R.id.entrust_item_progress).text = "${progress.toInt()}%"
            itemView.findViewById<TextView>(R.id.entrust_item_time).text = DateFormatter.formatTimeString(entrust.createTime.toString(), "yyyy-MM-dd HH:mm:ss")
            itemView.findViewById<TextView>(R.id.entrust_item_cancel).setOnClickListener {
                // Only the request is sent here. The row is removed later, by the cancel observer
                // or by a cancel_entrust notification.
                viewModel?.cancelEntrust(entrust.entrustId.toString())
            }
        }
    }

    override fun onBackPressed() {
        if (dataChanged) {
            // Without any change, no result is set before finishing.
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }
}
