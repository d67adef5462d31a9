/*
 * Shows a paged, searchable list of Bill records loaded through HistoryViewModel. newInstance
 * stores the operation type and coin type in the arguments, and onViewCreated sets up the views
 * before requesting page 1. Each successful response is appended to allBills, and bills is then
 * rebuilt from it using the current search text. Swipe-to-refresh resets paging and both lists,
 * and load-more asks for the next page until a short page marks the end. The adapter holds the
 * same bills list by reference, so every change to that list is followed by notifyDataSetChanged.
 */
package com.albera.bitmarket.biz.trading.history

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.trading.data.model.Bill
import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryData
import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryRequest
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DisplayUtil
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.StringUtils
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.LoadMoreRecyclerView

class HistoryDWFragment : BaseFragment() {
    /**
     * Becomes true when a page returns fewer than pageSize bills, after which load-more stops
     * instead of requesting again; only a swipe refresh sets it back to false.
     */
    private var reachedEnd: Boolean = false
    /**
     * Read from the arguments in initData, sent with every request and passed to the detail screen
     * when a row is tapped.
     */
    private var operationType: Int = 0
    /**
     * Sent to the server only when greater than 0, so 0 leaves the request's coinType unset.
     */
    private var coinType: Int = 0
    /**
     * May be set before the view exists; initView applies it at creation, and setSearchHidden
     * applies it right away only once viewCreated is true.
     */
    private var searchHidden: Boolean = false
    private var viewCreated: Boolean = false
    private var viewModel: HistoryViewModel? = null
    private lateinit var mAdapter: HistoryDWAdapter
    /**
     * Rows currently shown, always a filtered subset of allBills; the adapter reads this exact
     * list instance.
     */
    private val bills = ArrayList<Bill>()
    /**
     * Every bill loaded across all pages since the last refresh, unfiltered.
     */
    private val allBills = ArrayList<Bill>()
    private var currentPage: Int = 1
    /**
     * Page size sent as sizePage and also the threshold for detecting the last page.
     */
    private val pageSize = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(com.alsavo.bitmarket.R.layout.trading_deposit_withdrawal_list, container, false)
        return view
    }

    /**
     * initView must run before initData because the response observer calls filterBills, which
     * touches the lateinit mAdapter created in initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        initView()
        initData()
    }

    /**
     * Arguments are read before the first buildRequest; a missing key gives 0 from getInt.
     */
    private fun initData() {
        arguments?.let {
            operationType = it.getInt("key_operation_type")
            coinType = it.getInt("key_coin_type")
        }

        // Scoped to this fragment, so the ViewModel lasts across view recreation for as long as
        // the fragment does.
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        activity?.let { owner ->
            viewModel?.cryptoDWHistoryLiveData?.observe(viewLifecycleOwner, Observer<Resource<Any>> { it ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).isRefreshing = false
                // Only SUCCESS responses change the list; any other status just stops the refresh
                // spinner above.
                if (it.status === DataStatus.SUCCESS) {
                    (it.data as BaseRespondModel<CryptoDWHistoryData>?)?.let { baseModel ->
                        if (baseModel.success) {
                            // A new page is appended to allBills, and the shown rows are rebuilt
                            // with the current search text.
                            baseModel.data.bills.let {
                                // For example, pages of 10, 10 and 4 bills leave allBills with 24
                                // entries, and the third page sets reachedEnd.
                                allBills.addAll(it)
                                // Filtering with the live search text keeps newly loaded rows
                                // consistent with the query already typed.
                                filterBills(requireView().findViewById<AppCompatEditText>(R.id.dw_search).text?.toString().orEmpty())

                                if (it.size < pageSize) {
                                    reachedEnd = true
                                }
                                requireView().findViewById<LoadMoreRecyclerView>(R.id.dw_load_list).onStart()
                            }
                        } else {
                            // A response with success false shows an error dialog and leaves both
                            // lists unchanged.
                            ErrorResponseHandler.showErrorDialog(baseModel, activity)
                        }
                    }
                }
            })
        }
        // Initial load of page 1; the spinner turned on in initView is cleared when this response
        // arrives.
        viewModel?.loadCryptoDWHistory(buildRequest())
    }

    /**
     * Builds the request from the current paging state, e.g. coinType 0 on page 2 gives
     * operationType, currentPage 2 and sizePage 10 with no coinType.
     */
    private fun buildRequest(): CryptoDWHistoryRequest {
        val request = CryptoDWHistoryRequest()
        if (coinType > 0) {
            request.coinType = coinType
        }
        request.operationType = operationType
        request.currentPage = currentPage
        request.sizePage = pageSize
        return request
    }

    private fun initView() {
        // Turned on here and turned off by the observer once any response arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).isRefreshing = true
        mAdapter = HistoryDWAdapter(bills)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.dw_load_list).recyclerView.layoutManager =
                LinearLayoutManager(context)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.dw_load_list).recyclerView.adapter = mAdapter

        // Resets all paging state and empties both lists before asking for page 1 again, so stale
        // rows vanish immediately and the new first page is not appended after old data.
        requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).setOnRefreshListener {
            currentPage = 1
            reachedEnd = false
            bills.clear()
            allBills.clear()
            mAdapter.notifyDataSetChanged()
            viewModel?.loadCryptoDWHistory(buildRequest())
        }
        requireView().findViewById<LoadMoreRecyclerView>(R.id.dw_load_list).setOnLoadMoreListener {
            // After the last page, this signals the list to stop loading instead of sending
            // another request.
            if (reachedEnd) {
                requireView().findViewById<LoadMoreRecyclerView>(R.id.dw_load_list).onStop()
            } else {
                // The page number is advanced before the request, so buildRequest sends the next
                // page.
                currentPage++
                viewModel?.loadCryptoDWHistory(buildRequest())
            }
        }
        // Same hiding as in setSearchHidden, applied here when the flag was set before the view
        // existed; the 10 dp top margin replaces the space the search field took. The cast
        // requires the refresh layout's parent to be a FrameLayout.
        if (searchHidden) {
            ViewUtils.hide(requireView().findViewById<View>(R.id.dw_search))
            ViewUtils.hide(requireView().findViewById<View>(R.id.dw_search_icon))
            activity?.let {
                val params = requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).layoutParams as FrameLayout.LayoutParams
                params.topMargin = DisplayUtil.dpToPixels(it, 10f)
                requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).layoutParams = params
            }

        } else {
            requireView().findViewById<AppCompatEditText>(R.id.dw_search).addTextChangedListener(
                    object : SimpleTextWatcher() {
                        override fun afterTextChanged(editable: Editable?) {
                            // The clear button depends on trimmed text, so a field holding only
                            // spaces hides it.
                            if (TextUtils.isEmpty(editable.toString().trim())) {
                                ViewUtils.hide(requireView().findViewById<View>(R.id.dw_search_clear))
                            } else {
                                ViewUtils.show(requireView().findViewById<View>(R.id.dw_search_clear))
                            }
                            // Filtering runs only while the field has focus, so text changes made
                            // while it is unfocused leave the shown rows unchanged.
                            if (requireView().findViewById<AppCompatEditText>(R.id.dw_search).isFocused) {
                                filterBills(editable.toString())
                            }
                        }
                    })
        }
        requireView().findViewById<FontIconTextView>(R.id.dw_search_clear).setOnClickListener {
            // Setting empty text goes through the watcher above, which hides the clear button and,
            // if focused, restores every loaded bill.
            requireView().findViewById<AppCompatEditText>(R.id.dw_search).setText("")
        }
    }

    /**
     * An empty key copies all of allBills. Any other key is trimmed and upper-cased, and matching
     * is case-sensitive against coinName. For example, " eth " keeps bills whose coinName contains
     * "ETH". A key of only spaces is not empty, but it trims to "", which every coinName contains,
     * so all bills are kept.
     */
    private fun filterBills(key: String) {
        if (key.isEmpty()) {
            bills.clear()
            bills.addAll(allBills)
            mAdapter.notifyDataSetChanged()
        } else {
            bills.clear()
            for (bill in allBills) {
                if (bill.coinName.contains(key.trim().toUpperCase())) {
                    bills.add(bill)
                }
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Passing true hides the search views, either now if the view exists or later in initView.
     * Passing false only records the flag and does not re-show views that are already hidden.
     */
    fun setSearchHidden(isHide: Boolean) {
        this.searchHidden = isHide

        if (isHide && viewCreated) {
            ViewUtils.hide(requireView().findViewById<View>(R.id.dw_search))
            ViewUtils.hide(requireView().findViewById<View>(R.id.dw_search_icon))
            activity?.let {
                val params = requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).layoutParams as FrameLayout.LayoutParams
                params.topMargin = DisplayUtil.dpToPixels(it, 10f)
                requireView().findViewById<SwipeRefreshLayout>(R.id.dw_refresh).layoutParams = params
            }

        }
    }

    private inner class HistoryDWAdapter(private val items: List<Bill>) : RecyclerView.Adapter<HistoryDWViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: HistoryDWViewHolder, position: Int) {
            // Every row except the first shows a divider above its content.
            holder.bind(items[position], position != 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryDWViewHolder {
            val view = LayoutInflater.from(context).inflate(com.alsavo.bitmarket.R.layout.trading_deposit_withdrawal_item, parent, false)
            return HistoryDWViewHolder(view)
        }
    }

    private inner class HistoryDWViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(bill: Bill, divider: Boolean) {
            if (divider) {
                ViewUtils.show(itemView.findViewById<View>(R.id.trading_dw_divider))
            } else {
                ViewUtils.hide(itemView.findViewById<View>(R.id.trading_dw_divider))
            }
            // The amount is shown with eight decimals after the coin name and three spaces.
            itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).text = bill.coinName + "   " + StringUtils.formatEightDecimals(bill.amount)
            // Timestamps below 1 are shown as "--" instead of a formatted date.
            itemView.findViewById<TextView>(R.id.trading_dw_operation_time).text = if (bill.createTimestamp < 1L)
                "--"
            else
                DateFormatter.formatTimeString(bill.createTimestamp.toString() + "", "yyyy-MM-dd HH:mm:ss")
            // 2 shows the confirmation progress; 3, 4 and 5 show a final status label
            when (bill.status) {
                // For example, 3 current and 12 required confirmations display "3/12" in
                // color_primary.
                2 -> {
                    ViewUtils.show(itemView.findViewById<View>(R.id.trading_dw_progress))
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).text =
                            String.format("%d/%d", bill.currentConfirmations, bill.successConfirmations)
                    val context = context!!
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                    itemView.findViewById<TextView>(R.id.trading_dw_operation_time).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                }

                // A success status uses color_primary, while cancel (4) and failed (5) below use
                // color_prompt.
                3 -> {
                    ViewUtils.show(itemView.findViewById<View>(R.id.trading_dw_progress))
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).text = getText(com.alsavo.bitmarket.R.string.success)
                    val context = context!!
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                    itemView.findViewById<TextView>(R.id.trading_dw_operation_time).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                }
                4 -> {
                    ViewUtils.show(itemView.findViewById<View>(R.id.trading_dw_progress))
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).text = getText(com.alsavo.bitmarket.R.string.cancel)
                    val context = context!!
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_prompt))
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_prompt))
                    itemView.findViewById<TextView>(R.id.trading_dw_operation_time).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_prompt))
                }

                5 -> {
                    ViewUtils.show(itemView.findViewById<View>(R.id.trading_dw_progress))
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).text = getText(com.alsavo.bitmarket.R.string.failed)
                    val context = context!!
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_prompt))
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_prompt))
                    itemView.findViewById<TextView>(R.id.trading_dw_operation_time).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_prompt))
                }

                else -> {
                    // Any other status hides the progress label and shows the text in
                    // color_primary.
                    ViewUtils.hide(itemView.findViewById<View>(R.id.trading_dw_progress))
                    val context = context!!
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                    itemView.findViewById<TextView>(R.id.trading_dw_operation_time).setTextColor(ContextCompat.getColor(context, com.alsavo.bitmarket.R.color.color_primary))
                }
            }
            // Opens the detail screen with this bill's id and the fragment's operationType.
            itemView.setOnClickListener { startActivity(CryptoWithdrawDetailActivity.newIntent(activity, bill.id, operationType)) }
        }
    }

    companion object {
        /**
         * The argument keys must match the ones initData reads; the values are read only when the
         * view is created.
         */
        fun newInstance(operationType: Int, coinType: Int): HistoryDWFragment {
            return HistoryDWFragment().apply {
                arguments = Bundle().apply {
                    putInt("key_operation_type", operationType)
                    putInt("key_coin_type", coinType)
                }
            }
        }
    }
}
