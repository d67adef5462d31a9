/*
 * Shows a paged, pull-to-refresh list of history rows whose title, amount, status icon, progress
 * text and click target depend on operationType and each row's status. onCreateView inflates the
 * layout and caches the refresh layout and load-more view for the base class. onViewCreated then
 * runs initView, which wires the adapter, refresh, load-more and search, and after that initData,
 * which reads the arguments, gets HistoryViewModel, calls observeViewModel and makes the first
 * requestData call. Subclasses implement the two abstract hooks and read pageIndex to tell a
 * refresh (1) from a load-more (2). allBills holds every row, and filteredBills, which the adapter
 * shows, is rebuilt from it by the search filter.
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsavo.bitmarket.R as AppR
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.trading.history.bean.HistoryItem
import com.albera.bitmarket.biz.trading.history.provider.HistoryItemProvider
import com.albera.bitmarket.common.DateFormatter
import com.albera.core.util2.gone as hide
import com.albera.core.util2.setOnRefreshListenerWithPaging as onRefresh
import com.albera.core.util2.visible as show
import com.albera.core.ui.BasePagingLoadFragment
import com.albera.core.util.DecimalStrings
import com.albera.core.util.DisplayUtil
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.LoadMoreRecyclerView
import com.albera.core.widget.WrapContentLinearLayoutManager
import com.albera.core.widget.LoadMoreRecyclerView as LoadMoreView

/**
 * Subclasses must implement requestData and observeViewModel; may override isSearchEnabled to
 * change the search bar behaviour.
 */
abstract class BaseTradingHistoryFragment : BasePagingLoadFragment() {
    private var isViewCreated = false
    /**
     * 用于记录交易历史数据类型
     */
    var operationType: Int = 0
    /**
     * Read from the arguments in initData but not used anywhere else in this class; subclasses can
     * read it when building requests.
     */
    var coinType: Int = 0
    /**
     * 刷新时为1，加载更多时为2
     */
    var pageIndex = 1
        /**
         * Only this class changes it: set to 1 on first load and on refresh, and to 2 on each
         * load-more, so it never counts higher than 2.
         */
        private set

    /**
     * 交易历史数据展示列表
     */
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mLoadMoreView: LoadMoreView
    /**
     * Created in initData after the view exists, so it stays null until onViewCreated has run.
     */
    var viewModel: HistoryViewModel? = null
        private set

    /**
     * Assigned in initView, so touching it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: HistoryDWAdapter
        private set

    /**
     * 展示列表Items
     */
    val filteredBills = ArrayList<HistoryItem>()

    /**
     * 原始列表Items
     */
    val allBills = ArrayList<HistoryItem>()


    /**
     * RecyclerView item 展示
     */
    inner class HistoryDWAdapter(data: List<HistoryItem>):RecyclerView.Adapter<HistoryDWViewHolder>(){
        // Holds the list reference it was given, not a copy; initView passes filteredBills, so
        // changes to that list appear after a notifyDataSetChanged call.
        private val items: List<HistoryItem> = data

        override fun onBindViewHolder(holder: HistoryDWViewHolder, position: Int) {
            // The first row gets no divider; every later row shows one above its content.
            holder.bindBill(items[position], position != 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryDWViewHolder {
            return HistoryDWViewHolder(
                    LayoutInflater.from(context)
                            .inflate(AppR.layout.trading_deposit_withdrawal_item, parent, false)
            )
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * RecyclerView Item 样式
     */
    inner class HistoryDWViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured once per holder from the layout's initial colors, so a row can be put back to
         * its default color after a recycled holder was tinted for status 5.
         */
        private val defaultIconColors = itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).textColors

        @SuppressLint("SetTextI18n")
        fun bindBill(bill: HistoryItem, divider: Boolean) {
            // Each branch sets visibility both ways because holders are reused and may still carry
            // the previous row's state.
            if (divider) {
                itemView.findViewById<View>(R.id.trading_dw_divider).show()
            } else {
                itemView.findViewById<View>(R.id.trading_dw_divider).hide()
            }

            //充值提币币种类型
            when (operationType) {
                // Operation types not listed in this when leave the symbol name unchanged from
                // whatever the recycled view last showed.
                1, 2 -> {
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_name).text = bill.coinName
                }
                //划转，用户奖励
                3, 4 -> {
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_name).text = getBillTitle(bill)
                }
                //法币充值提币
                11, 12 -> {
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_name).text = bill.coinName
                }
            }

            // A timestamp below 1 (zero or negative) displays "--" instead of a formatted date.
            itemView.findViewById<TextView>(R.id.trading_dw_operation_time).text =
                if (bill.createTimestamp < 1) "--" else DateFormatter.formatTimeString(bill.createTimestamp.toString() + "", "yyyy-MM-dd HH:mm:ss")

            // This default text is overwritten or hidden below: status 2 replaces it with
            // confirmations, statuses 1, 3, 4 and 5 hide it, and operationType 4 shows it again
            // with the settlement label.
            itemView.findViewById<TextView>(R.id.trading_dw_progress).text = getBillTitle(bill)

            //充值提币类型
            when (operationType) {
                1, 2 -> {
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).text =
                        NumberFormatter.addThousandsSeparator(DecimalStrings.trimTrailingZeros(bill.amount.toString()))
                }
                //划转
                3 -> {
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).text =
                        getBillAmountText(bill)
                }
                //用户奖励，法币充值提币
                4, 11, 12 -> {
                    itemView.findViewById<TextView>(R.id.trading_dw_symbol_amount).text =
                        NumberFormatter.addThousandsSeparator(DecimalStrings.trimTrailingZeros(bill.amount.toString()))
                }
            }

            // Resetting first means only the status 5 branch ends up with a tinted icon.
            itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).setTextColor(defaultIconColors)
            when (bill.status) {
                1 -> {
                    // The processing state is drawn as a left compound drawable, so the icon-font
                    // text is emptied.
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).text = ""
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(requireContext(), AppR.drawable.account_assets_history_ic_processing),
                                    null, null, null
                            )

                    itemView.findViewById<View>(R.id.trading_dw_progress).hide()
                }
                2 -> {
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).text = ""

                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(requireContext(), AppR.drawable.account_assets_history_ic_processing),
                                    null, null, null
                            )

                    // Shows the confirmation progress as current over required, e.g.
                    // currentConfirmations 3 and successConfirmations 12 give "3/12".
                    itemView.findViewById<TextView>(R.id.trading_dw_progress).text =
                        String.format("%d/%d", bill.currentConfirmations, bill.successConfirmations)

                    itemView.findViewById<View>(R.id.trading_dw_progress).show()
                }
                3 -> {
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).text =
                        getString(AppR.string.app_icon_success)

                    // Removes any processing drawable left on a recycled view, so only the
                    // icon-font glyph remains.
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img)
                            .setCompoundDrawables(null, null, null, null)

                    itemView.findViewById<View>(R.id.trading_dw_progress).hide()
                }
                4 -> {
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).text =
                        getString(AppR.string.app_icon_failed)

                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img)
                            .setCompoundDrawables(null, null, null, null)

                    itemView.findViewById<View>(R.id.trading_dw_progress).hide()
                }
                5 -> {
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img).text =
                        getString(AppR.string.app_icon_failed)

                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img)
                            .setCompoundDrawables(null, null, null, null)

                    itemView.findViewById<View>(R.id.trading_dw_progress).hide()

                    // Only status 5 sets a text color here; other statuses keep the layout's
                    // default color, restored before this branch.
                    itemView.findViewById<FontIconTextView>(R.id.trading_dw_coin_img)
                            .setTextColor(ContextCompat.getColor(requireContext(), AppR.color.color_secondary))
                }
            }

            // Runs after the status switch, so for reward rows the settlement label always wins
            // over the status-based progress text and visibility.
            if (operationType == 4) {
                itemView.findViewById<View>(R.id.trading_dw_progress).show()
                itemView.findViewById<TextView>(R.id.trading_dw_progress).text =
                    getSettlementLabel(bill.settlementType, bill.coinName)
            }

            //跳转详情中充值提币
            when (operationType) {
                // Only operation types 1, 2, 11 and 12 attach a click listener here; each listener
                // opens a detail screen with the row's coinId and the current operationType.
                1, 2 -> {
                    itemView.setOnClickListener {
                        startActivity(
                                CryptoWithdrawDetailActivity.newIntent(
                                        requireActivity(),
                                        bill.coinId,
                                        operationType
                                )
                        )
                    }
                }
                //跳转详情中法币充值提币
                11, 12 -> {
                    itemView.setOnClickListener {
                        startActivity(
                                FiatWithdrawDetailActivity.createIntent(
                                        requireActivity(),
                                        bill.coinId,
                                        operationType
                                )
                        )
                    }
                }
            }

        }
    }

    /**
     * Order matters: arguments must be read before requestData uses operationType, and
     * observeViewModel must be set up before the first request so its result is not missed.
     */
    private fun initData() {
        arguments?.apply {
            operationType = getInt(ARG_PARAM1)
            coinType = getInt(ARG_PARAM2)
        }

        //创建viewModel用来获取数据
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
        observeViewModel()
        pageIndex = 1
        requestData()
    }

    /**
     * Called for the first load, every pull-to-refresh and every accepted load-more; pageIndex
     * tells which.
     */
    abstract fun requestData()

    /**
     * Called once, right after viewModel is created and before the first requestData.
     */
    abstract fun observeViewModel()

    /**
     * Runs before initData, so the adapter and listeners exist before any data can arrive.
     */
    private fun initView() {
        // A refresh resets pageIndex to 1 before asking for data.
        requireView().findViewById<SwipeRefreshLayout>(R.id.trading_dw_refresh).onRefresh(this) {
            pageIndex = 1
            requestData()
        }

        // The adapter is bound to filteredBills itself, so filterBills can change its contents in
        // place and only needs to notify.
        mAdapter = HistoryDWAdapter(filteredBills)

        requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).recyclerView.layoutManager =
            WrapContentLinearLayoutManager(context)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).recyclerView.adapter =
            mAdapter
        // A new page is requested only when the base class's loadNextPage returns true; pageIndex
        // 2 marks the request as a load-more.
        requireView().findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list).setOnLoadMoreListener {
            if (loadNextPage()) {
                pageIndex = 2
                requestData()
            }
        }

        // When isSearchEnabled returns true (the default) the search bar is hidden and no text
        // watcher is added, so filtering never runs.
        if (isSearchEnabled()) {
            hideSearchBar()
        } else {
            addSearchWatcher()
        }
        //清空搜索值
        requireView().findViewById<FontIconTextView>(R.id.trading_dw_search_clear).setOnClickListener {
            // Setting empty text fires the watcher, which hides the clear button; it re-filters
            // only if the field has focus.
            requireView().findViewById<AppCompatEditText>(R.id.trading_dw_search).setText("")
        }
    }

    /**
     * 搜索字符过滤
     * @param lessen 搜索字符串
     */
    private fun filterBills(lessen: String) {
        //初始化所有数据
        if (TextUtils.isEmpty(lessen)) {
            // An empty query restores the full list by copying every entry of allBills.
            filteredBills.clear()
            filteredBills.addAll(allBills)
            mAdapter.notifyDataSetChanged()
            return
        }
        //过滤数据源
        filteredBills.clear()
        // The query is trimmed and uppercased but coinName is compared as it is, so the match is
        // case-sensitive on the coin side; e.g. " btc" matches "BTC" and "WBTC" but not "btc".
        for (bill in allBills) {
            //按照币种名称过滤
            if (bill.coinName.contains(lessen.trim().uppercase())) {
                filteredBills.add(bill)
            }
        }
        //刷新显示
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 添加搜索文本变化监听
     */
    private fun addSearchWatcher() {
        requireView().findViewById<AppCompatEditText>(R.id.trading_dw_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // Whitespace-only input counts as empty, so the clear button stays hidden for it.
                val isEmpty = TextUtils.isEmpty(editable.toString().trim())

                if (isEmpty) {
                    requireView().findViewById<View>(R.id.trading_dw_search_clear).hide()
                } else {
                    requireView().findViewById<View>(R.id.trading_dw_search_clear).show()
                }

                // Filtering only while the field is focused keeps text set by code, such as the
                // clear button, from re-filtering when the field is not focused.
                if (requireView().findViewById<AppCompatEditText>(R.id.trading_dw_search).isFocused) {
                    filterBills(editable.toString())
                }
            }
        })
    }

    /**
     * 列表标题：划转时为划转类型，否则为币种名称
     */
    private fun getBillTitle(bill: HistoryItem): String {
        // Transfer rows (type 3) use the transfer direction as their title; all others use the
        // coin name, which becomes the text "null" if it is null.
        return if (operationType == 3) {
            getTransferLabel(bill.transferType)
        } else bill.coinName.toString()
    }

    /**
     * 用户奖励类型
     */
    private fun getSettlementLabel(settlementType: String?, coinName: String?): String {
        // A null or unknown settlementType yields an empty label, leaving the text view blank.
        if (settlementType == null) {
            return ""
        }

        // The staking and lending strings take the coin name as a format argument; the other
        // labels are fixed strings.
        when (settlementType) {
            "staking" -> return String.format(getString(AppR.string.trading_staking), coinName)

            "airdrop" -> return getString(AppR.string.trading_airdrop)

            "reward" -> return getString(AppR.string.trading_reward)

            "market_reward" -> return getString(AppR.string.trading_market_reward)

            "lending" -> return String.format(getString(AppR.string.trading_lending), coinName)

            "fee_return" -> return getString(AppR.string.trading_fee_return)

            "trade_race" -> return getString(AppR.string.trading_trade_race)
        }

        return ""
    }

    /**
     * In the type 3 branch of bindBill this returns the amount passed through trimTrailingZeros
     * and addThousandsSeparator, followed by a space and the coin name.
     */
    private fun getBillAmountText(bill: HistoryItem): String {
        return if (operationType == 4) {
            getSettlementLabel(bill.settlementType, bill.coinName)
        } else NumberFormatter.addThousandsSeparator(DecimalStrings.trimTrailingZeros(bill.amount.toString())) + " " + bill.coinName
    }

    /**
     * Maps the four known transfer directions to their string resources; a null or unrecognised
     * value gives an empty title.
     */
    private fun getTransferLabel(transferType: String?): String {
        if (transferType == null) {
            return ""
        }

        when (transferType) {
            "spot_to_contract" -> return getString(AppR.string.trading_spot_to_future)

            "spot_to_fiat" -> return getString(AppR.string.trading_spot_to_fiat)

            "contract_to_spot" -> return getString(AppR.string.trading_future_to_spot)

            "fiat_to_spot" -> return getString(AppR.string.trading_fiat_to_spot)
        }

        return ""
    }

    /**
     * 隐藏搜索框
     */
    private fun hideSearchBar() {
        // The views are hidden first, so they stay hidden even if the fragment has no activity and
        // the margin step is skipped.
        requireView().findViewById<View>(R.id.trading_dw_search).hide()
        requireView().findViewById<View>(R.id.trading_dw_search_icon).hide()

        // A context is needed only to convert dp to pixels; without an attached activity the
        // margin is left unchanged.
        val activity = activity ?: return

        // The cast assumes the refresh layout's parent is a FrameLayout; the params are assigned
        // back so the 10dp top margin is applied in a new layout pass.
        requireView().findViewById<SwipeRefreshLayout>(R.id.trading_dw_refresh).run {
            val lp = layoutParams as FrameLayout.LayoutParams
            lp.topMargin = DisplayUtil.dpToPixels(activity, 10f)
            layoutParams = lp
        }
    }

    /**
     * 为 true 时隐藏搜索框，否则监听搜索输入
     */
    protected open fun isSearchEnabled(): Boolean = true

    /**
     * Returns the view cached in onCreateView; calling it earlier throws because the field is
     * lateinit.
     */
    override fun getLoadMoreView(): LoadMoreView = mLoadMoreView


    override fun getSwipeRefreshLayout(): SwipeRefreshLayout = mSwipeRefreshLayout


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without attaching, and the two lateinit fields are filled here so
        // the base class's getters work before onViewCreated.
        val view = inflater.inflate(AppR.layout.trading_history_list, container, false)

        mSwipeRefreshLayout = view.findViewById(R.id.trading_dw_refresh)
        mLoadMoreView = view.findViewById<LoadMoreRecyclerView>(R.id.trading_history_load_list)

        return view
    }

    /**
     * The super call comes first, then initView and initData in that order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isViewCreated = true
        initView()
        initData()
    }

    /**
     * 内容原始Adapter数据处理
     */
    fun convertToHistoryItems(originList: List<HistoryItemProvider>?): List<HistoryItem> {
        // Null or empty input returns a new empty list; otherwise each provider is converted with
        // transfer2HistoryItem, keeping the input order.
        val items = ArrayList<HistoryItem>()

        if (originList == null || originList.isEmpty()) {
            return items
        }

        for (model in originList) {
            items.add(model.transfer2HistoryItem())
        }

        return items
    }


    /**
     * Argument keys read in initData; a missing key makes getInt return 0, which matches none of
     * the operationType branches in bindBill.
     */
    companion object {

        /**
         * operation type
         */
        private const val ARG_PARAM1 = "key_operation_type"
        /**
         * 币种类型
         */
        private const val ARG_PARAM2 = "key_coin_type"


    }




}
