/*
 * Shows the earn product list as one RecyclerView that holds section headers, coin product rows
 * and an optional blank spacer at the end, with three tabs that jump to a section and also follow
 * the scroll. loadDataList fetches the data, builds a flat list and passes it to updateData.
 * updateData refills dataList, which is the same list the adapter reads, and rebuilds typeIndex. A
 * tab click sets pendingHeaderType and calls smoothScrollToItem, which may need a second pass
 * through scrollPending and pendingPosition once scrolling goes idle. While pendingHeaderType is
 * -1, onScrolled highlights the tab whose header is the first visible item.
 */
package com.albera.bitmarket.biz.earn

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsavo.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.earn.bean.EarnCoinInfo2
import com.albera.bitmarket.biz.earn.bean.EarnCoinInfoItem
import com.albera.bitmarket.biz.earn.bean.ProductInfo
import com.albera.bitmarket.biz.earn.bean.ProductTitleBean
import com.albera.bitmarket.biz.earn.model.EarnDataManager
import com.albera.core.config.http.EndpointChecker
import com.albera.core.coroutine.http.Request
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.ui.BaseItemDecoration
import com.albera.core.util.GlideUtils
import com.albera.core.widget.WrapContentLinearLayoutManager
import com.wangnan.library.util.DensityUtils

/**
 * 赚币-产品选购
 */
class EarnProductActivity : BaseActivity() {
    companion object

    /**
     * Created in onCreate before any list work, so initViews and loadDataList must not run before
     * onCreate reaches that line.
     */
    private lateinit var mAdapter: EarnProductAdapter

    /**
     * Flat list of ProductTitleBean headers, EarnCoinInfoItem rows and at most one trailing Int
     * spacer height; the adapter keeps this exact instance, so it is refilled in place rather than
     * replaced.
     */
    private val dataList = mutableListOf<Any>()
    /**
     * Maps header type 0, 1 or 2 to that header's position in dataList; only present sections have
     * a key, and it is rebuilt on every updateData.
     */
    private val typeIndex = SparseArray<Int>()

    // 是否有挂起的滚动请求
    private var scrollPending: Boolean = false
    // 挂起的滚动条目位置
    private var pendingPosition: Int = 0
    // 点击标签时目标标题的位置，-1 表示无
    private var pendingHeaderType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.earn_act_product_list)
        // Hands over dataList itself, so later in-place changes become visible after
        // notifyDataSetChanged.
        mAdapter = EarnProductAdapter(dataList)
        findViewById<RecyclerView>(listRecyclerViewId()).addItemDecoration(createItemDecoration())
        findViewById<RecyclerView>(listRecyclerViewId()).layoutManager = WrapContentLinearLayoutManager(baseContext)
        findViewById<RecyclerView>(listRecyclerViewId()).adapter = mAdapter

        val mToolbar: Toolbar = findViewById(R.id.earn_product_list_toolbar)
        setupToolbar(mToolbar)
        initViews()
        // Runs once here; a pull-to-refresh calls loadDataList again.
        loadDataList()
    }

    /**
     * Initialize the views
     */
    private fun initViews() {
        // RecyclerView 滚动监听器
        findViewById<RecyclerView>(R.id.earn_rv_product_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Highlights a tab only when the first visible item is a section header and no
            // tab-driven scroll is in progress, so a scroll started by a tab click does not
            // flicker through the other tabs on its way.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // 第一个可见项的位置
                    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    if (typeIndex.indexOfValue(firstVisiblePosition) >= 0 && pendingHeaderType == -1) {
                        // indexOfValue gives the slot in typeIndex, and keyAt turns that slot back
                        // into the header type.
                        val index = typeIndex.indexOfValue(firstVisiblePosition)
                        when (typeIndex.keyAt(index)) {
                            0 -> {
                                resetTabStyles()
                                selectTab(findViewById(R.id.earn_product_list_flexible))
                                pendingHeaderType = -1
                            }
                            1 -> {
                                resetTabStyles()
                                selectTab(findViewById(R.id.earn_product_list_fixed))
                                pendingHeaderType = -1
                            }
                            2 -> {
                                resetTabStyles()
                                selectTab(findViewById(R.id.earn_product_list_activities))
                                pendingHeaderType = -1
                            }
                        }
                    }
                }
            }

            // When the scroll settles, the tab-click lock is always released. If a scroll was left
            // pending, smoothScrollToItem runs a second time, and because the target is now on
            // screen it aligns that item with the top.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPending = false
                    pendingHeaderType = -1  // 重置挂起状态
                    smoothScrollToItem(findViewById(R.id.earn_rv_product_list), pendingPosition)
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingHeaderType = -1
                }
            }
        })

        // Swipe to refresh 下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.earn_refresh).setOnRefreshListener { loadDataList() }

        // 滚动到活期储蓄
        findViewById<TextView>(R.id.earn_product_list_flexible).setAntiShakeClickListener {
            resetTabStyles()
            pendingHeaderType = findHeaderPosition(0)
            selectTab(findViewById<TextView>(R.id.earn_product_list_flexible))
            scrollToHeader(0)
        }

        // 滚动到定期储蓄
        findViewById<TextView>(R.id.earn_product_list_fixed).setAntiShakeClickListener {
            resetTabStyles()
            pendingHeaderType = findHeaderPosition(1)
            selectTab(findViewById<TextView>(R.id.earn_product_list_fixed))
            scrollToHeader(1)
        }

        // 滚动到活动
        findViewById<TextView>(R.id.earn_product_list_activities).setAntiShakeClickListener {
            resetTabStyles()
            pendingHeaderType = findHeaderPosition(2)
            selectTab(findViewById<TextView>(R.id.earn_product_list_activities))
            scrollToHeader(2)
        }
    }

    /**
     * Scroll to position
     */
    private fun scrollToHeader(type: Int) {
        // 列表为空时不滚动
        if (mAdapter.itemCount == 0) {
            return
        }
        when (type) {
            // The flexible section is always built first, so it is handled by scrolling to
            // position 0 even when that section is missing.
            0 -> {
                val listRecyclerView = findViewById<RecyclerView>(R.id.earn_rv_product_list)
                smoothScrollToItem(listRecyclerView, 0)
            }
            1, 2 -> {
                val position = findHeaderPosition(type)
                // A result of -1 means that section was not built, so the list does not move.
                if (position > -1) {
                    val listRecyclerView = findViewById<RecyclerView>(R.id.earn_rv_product_list)
                    smoothScrollToItem(listRecyclerView, position)
                }
            }
        }
    }

    /**
     * Clears the highlight from all three tabs; callers then highlight a single tab with
     * selectTab.
     */
    private fun resetTabStyles() {
        findViewById<TextView>(R.id.earn_product_list_flexible).background = null
        findViewById<TextView>(R.id.earn_product_list_flexible).setTextColor(ContextCompat.getColor(baseContext, R.color.color_secondary))
        findViewById<TextView>(R.id.earn_product_list_fixed).background = null
        findViewById<TextView>(R.id.earn_product_list_fixed).setTextColor(ContextCompat.getColor(baseContext, R.color.color_secondary))
        findViewById<TextView>(R.id.earn_product_list_activities).background = null
        findViewById<TextView>(R.id.earn_product_list_activities).setTextColor(ContextCompat.getColor(baseContext, R.color.color_secondary))
    }

    private fun selectTab(textView: TextView?) {
        textView?.setBackgroundResource(R.drawable.earn_product_type_selected_bg)
        textView?.setTextColor(ContextCompat.getColor(baseContext, R.color.color_primary))
    }

    /**
     * 找寻 header
     */
    private fun findHeaderPosition(headerType: Int): Int {
        // Linear scan that returns the first header of the given type, or -1. This gives the same
        // value as typeIndex, but it reads dataList directly.
        dataList.forEachIndexed { index, bean ->
            if (bean is ProductTitleBean && bean.type == headerType) {
                return index
            }
        }
        return -1
    }

    /**
     * 平滑滚动到目标位置
     */
    private fun smoothScrollToItem(recyclerView: RecyclerView, position: Int): Unit = with(recyclerView) {
        // Reads the layout positions of the first and last attached children to decide how to
        // reach the target.
        val firstItemPosition = getChildLayoutPosition(getChildAt(0))
        val lastItemPosition = getChildLayoutPosition(getChildAt(childCount - 1))

        when {
            // Target lies above the visible range, so the RecyclerView smooth scroller brings it
            // into view.
            position < firstItemPosition -> smoothScrollToPosition(position)
            position <= lastItemPosition -> {
                // Turns the adapter position into a child index. For example, if positions 4 to 9
                // are visible and the target is 6, the index is 2, and the list scrolls by that
                // child's top so that the child lands at the top edge.
                val movePosition = position - firstItemPosition
                if (movePosition in 0 until childCount) {
                    val top = getChildAt(movePosition).top
                    // A zero offset starts no scroll, so no idle state would follow to clear the
                    // lock; it is cleared here instead.
                    if (top == 0) pendingHeaderType = -1
                    smoothScrollBy(0, top)
                }
            }
            else -> {
                // Target lies below the visible range. The first pass only brings it into view.
                // pendingPosition and scrollPending make onScrollStateChanged call this method
                // again on idle, and that call takes the in-range branch and aligns the item with
                // the top.
                smoothScrollToPosition(position)
                pendingPosition = position
                scrollPending = true
            }
        }
    }

    /**
     * Rebuild the type index for data list
     */
    private fun rebuildTypeIndex() {
        // Only headers of type 0, 1 or 2 are indexed; if two headers share a type, the later
        // position wins. Callers clear typeIndex first.
        dataList.forEachIndexed { index, bean ->
            if (bean is ProductTitleBean && (bean.type == 0 || bean.type == 1 || bean.type == 2)) {
                typeIndex.put(bean.type, index)
            }
        }
    }

    /**
     * Format the annual profit in a range
     */
    private fun formatProfitRange(addInfo: List<ProductInfo>): String {
        // Uses only the first and last entries in list order. For example, ["3%", "5%", "8%"]
        // gives "3%~8%", a single entry gives its own value, and an empty list gives "".
        return when {
            addInfo.isNotEmpty() -> {
                if (addInfo.size == 1) addInfo.first().annualProfitPec
                else addInfo.first().annualProfitPec + "~" + addInfo.last().annualProfitPec
            }
            else -> ""
        }
    }

    /**
     * 获取 产品列表数据
     */
    private suspend fun getEarnProductList(): EarnCoinInfo2 {
        // Returns only the data field of the response.
        return EarnDataManager.getInstance().getEarnService().getEarnProductList2().data
    }

    /**
     * Get product type name
     */
    private fun getProductTypeName(type: String): String {
        // Any productType other than "flexible" or "fixed" gets the activities label.
        return when (type) {
            "flexible" -> getString(R.string.earn_flexible_savings)
            "fixed" -> getString(R.string.earn_fixed_savings)
            else -> getString(R.string.earn_activities_savings)
        }
    }

    /**
     * 绘制条目底部分割线
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        // Divider space is 0.5dp, converted to pixels for the current density.
        val builder = BaseItemDecoration.Builder()
        builder.setSpace(DensityUtils.dp2px(baseContext, 0.5f))
        builder.setDividerColor(ContextCompat.getColor(baseContext, R.color.color_divider))
        return builder.build()
    }

    /**
     * 加载 产品列表 数据
     */
    fun loadDataList() {
        val request = Request<EarnCoinInfo2>().apply {
            // Runs the suspend fetch inside the Request helper.
            loader {
                getEarnProductList()
            }
            onSuccess { coinInfo ->
                val list = mutableListOf<Any>()
                // Holds the list position of the next header. For example, three flexible items
                // put the flexible header at 0 and the fixed header at 0 + 3 + 1 = 4.
                var startOffset = 0

                if (coinInfo.resFlexible.isNotEmpty()) {
                    val title = getString(R.string.earn_flexible_savings)
                    list.add(ProductTitleBean(0, title, startOffset))
                    list.addAll(coinInfo.resFlexible)
                    findViewById<TextView>(R.id.earn_product_list_flexible).visibility = View.VISIBLE
                    startOffset = startOffset + coinInfo.resFlexible.size + 1
                } else {
                    // An empty section hides its tab, so no tab can target a section that was not
                    // built.
                    findViewById<TextView>(R.id.earn_product_list_flexible).visibility = View.GONE
                }

                if (coinInfo.resFixed.isNotEmpty()) {
                    val title = getString(R.string.earn_fixed_savings)
                    list.add(ProductTitleBean(1, title, startOffset))
                    list.addAll(coinInfo.resFixed)
                    findViewById<TextView>(R.id.earn_product_list_fixed).visibility = View.VISIBLE
                    startOffset = startOffset + coinInfo.resFixed.size + 1
                } else {
                    findViewById<TextView>(R.id.earn_product_list_fixed).visibility = View.GONE
                }

                if (coinInfo.resActivities.isNotEmpty()) {
                    val title = getString(R.string.earn_activities_savings)
                    list.add(ProductTitleBean(2, title, startOffset))
                    list.addAll(coinInfo.resActivities)

                    // A trailing spacer lets the last section scroll up far enough for its header
                    // to reach the top; the spacer is added only when it has a positive height.
                    val blankHeight = calcBlankHeight(coinInfo.resActivities)
                    if (blankHeight > 0) {
                        list.add(blankHeight)
                    }

                    findViewById<TextView>(R.id.earn_product_list_activities).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.earn_product_list_activities).visibility = View.GONE
                }

                // Builds a fresh list, so updateData takes its copying branch.
                updateData(list)
            }
            onFinish {
                // Stops the pull-to-refresh indicator once the request is finished.
                findViewById<SwipeRefreshLayout>(R.id.earn_refresh).isRefreshing = false
            }
        }
        // Starts the request tied to this activity.
        request.request(this)
    }

    private fun listRecyclerViewId(): Int = R.id.earn_rv_product_list

    /**
     * Calculate the blank space appended after the activities list
     */
    private fun calcBlankHeight(resActivities: List<EarnCoinInfoItem>): Int {
        // Computes refresh-layout height minus 50dp minus 88dp for each activity item, clamped at
        // zero. For example, at density 2 with a height of 1600px and 3 items, 1600 − 100 − 528 =
        // 972px. Before the first layout, measuredHeight is 0, so the result is 0.
        val blankHeight = findViewById<SwipeRefreshLayout>(R.id.earn_refresh).measuredHeight - DensityUtils.dp2px(baseContext, 50f) - resActivities.size * DensityUtils.dp2px(baseContext, 88f)
        return when {
            blankHeight <= 0 -> 0
            else -> blankHeight
        }
    }

    /**
     * 刷新 Adapter 的数据
     */
    fun updateData(newData: List<Any>?) {
        // A different list, or null, is copied into dataList after both dataList and typeIndex are
        // cleared; a null or empty list leaves the screen empty.
        if (newData !== dataList) {
            dataList.clear()
            typeIndex.clear()
            if (!newData.isNullOrEmpty()) {
                dataList.addAll(newData)
                rebuildTypeIndex()
            }
        } else {
            if (newData.isNullOrEmpty()) {
                dataList.clear()
                typeIndex.clear()
            } else {
                // Here newData is dataList itself, so it is snapshotted first, because clearing
                // dataList would also empty the source.
                val tmp = ArrayList(newData)
                dataList.clear()
                dataList.addAll(tmp)
                rebuildTypeIndex()
            }
        }
        // Full refresh, because positions and view types can change completely.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 绑定币种条目的视图
     */
    fun bindItem(itemView: View, bean: EarnCoinInfoItem) {
        // Resolves the icon URL before loading, and shows a default coin picture until the image
        // arrives.
        GlideUtils.withActivity(this).load(EndpointChecker.resolveUrl(bean.coinIcon)).placeholder(R.drawable.pic_coin_default)
            .into(itemView.findViewById<ImageView>(R.id.earn_product_item_img))
        // soldOut equal to 0 means the product can be bought; any other value shows the greyed
        // sold-out button, which the click handler also ignores.
        if (bean.soldOut == 0) {
            itemView.findViewById<TextView>(R.id.earn_product_item_btn_buy).text = getString(R.string.earn_subscribe)
            itemView.findViewById<TextView>(R.id.earn_product_item_btn_buy).setTextColor(ContextCompat.getColor(baseContext, android.R.color.white))
            itemView.findViewById<TextView>(R.id.earn_product_item_btn_buy).setBackgroundResource(R.drawable.bg_positive_button)
        } else {
            itemView.findViewById<TextView>(R.id.earn_product_item_btn_buy).text = getString(R.string.earn_sold_out)
            itemView.findViewById<TextView>(R.id.earn_product_item_btn_buy).setTextColor(ContextCompat.getColor(baseContext, R.color.earn_color_gray))
            itemView.findViewById<TextView>(R.id.earn_product_item_btn_buy).setBackgroundResource(R.drawable.bg_negation_button_dark_gray)
        }
        // INVISIBLE keeps the badge's space, so rows stay aligned whether or not they are hot.
        itemView.findViewById<TextView>(R.id.earn_product_item_tv_hot_activity).visibility =
            if (bean.isHotActivity == 0) View.INVISIBLE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.earn_product_item_tv_coin_name).text = bean.coinName
        itemView.findViewById<TextView>(R.id.earn_product_item_tv_coin_full_name).text = bean.coinFullName
        itemView.findViewById<TextView>(R.id.earn_product_item_tv_profit).text = formatProfitRange(bean.addInfo)
        itemView.findViewById<TextView>(R.id.earn_product_item_tv_type).text = getProductTypeName(bean.productType)
    }

    // 币种子项的适配器
    inner class EarnProductAdapter constructor(coins: List<Any>) : RecyclerView.Adapter<EarnProductAdapter.EarnProductViewHolder>() {

        /**
         * The same list object as dataList, read directly with no copy.
         */
        private val items: List<Any> = coins

        /**
         * Type 1 is a header, 3 is an Int spacer, and 2 is anything else. Every other element must
         * therefore be an EarnCoinInfoItem, or the cast in onBindViewHolder fails.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                items[position] is ProductTitleBean -> 1
                items[position] is Int -> 3
                else -> 2
            }
        }

        override fun onBindViewHolder(holder: EarnProductViewHolder, position: Int) {
            when (holder.itemViewType) {
                1 -> {
                    holder.bindTitle(items[position] as ProductTitleBean)
                }
                3 -> {
                    holder.bindSpace(items[position] as Int)
                    // Spacer rows get no click listener.
                    return
                }
                else -> {
                    holder.bindData(items[position] as EarnCoinInfoItem)
                }
            }
        }

        /**
         * Each view type inflates its own layout, but all three share one ViewHolder class.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EarnProductViewHolder {
            return when (viewType) {
                1 -> {
                    // 标题
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.earn_product_list_header, parent, false)
                    EarnProductViewHolder(view)
                }
                3 -> {
                    // 占位空白
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.earn_product_list_space, parent, false)
                    EarnProductViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.earn_product_list_item, parent, false)
                    EarnProductViewHolder(view)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        inner class EarnProductViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindData(earnCoinInfo: EarnCoinInfoItem) {
                bindItem(itemView, earnCoinInfo)
                // Sold-out rows do nothing on click. A flexible row opens SubscribeFlexibleFrag
                // with the id of the first addInfo entry and does nothing when there is none. A
                // fixed row, and any other type, opens SubscribeFixedFrag with the whole item.
                itemView.setAntiShakeClickListener {
                    when {
                        earnCoinInfo.soldOut != 0 -> {
                            // 售罄
                        }
                        earnCoinInfo.productType == "flexible" -> {
                            SensorsTracker.ProductTracker.trackSubscribeCoinType(earnCoinInfo.coinName, "活期")
                            // 活期
                            val productId = earnCoinInfo.addInfo.firstOrNull()?.id ?: return@setAntiShakeClickListener
                            val dialogHost = SubscribeFlexibleFrag.newInstance(earnCoinInfo.coinName, productId)
                            dialogHost.show(supportFragmentManager, SubscribeFlexibleFrag.toString())
                        }
                        earnCoinInfo.productType == "fixed" -> {
                            SensorsTracker.ProductTracker.trackSubscribeCoinType(earnCoinInfo.coinName, "定期")
                            // 定期
                            val fixedFrag = SubscribeFixedFrag.newInstance(earnCoinInfo)
                            fixedFrag.show(supportFragmentManager, SubscribeFixedFrag.toString())
                        }
                        else -> {
                            SensorsTracker.ProductTracker.trackSubscribeCoinType(earnCoinInfo.coinName, "活动")
                            // 活动
                            val fixedFrag = SubscribeFixedFrag.newInstance(earnCoinInfo)
                            fixedFrag.show(supportFragmentManager, SubscribeFixedFrag.toString())
                        }
                    }
                }
            }

            /**
             * Requires the root view of the header layout to be a TextView, because the cast fails
             * otherwise.
             */
            @SuppressLint("SetTextI18n")
            fun bindTitle(title: ProductTitleBean) {
                (itemView as TextView).text = title.content
            }

            fun bindSpace(height: Int) {
                // Width is 100px and height is the pixel value from calcBlankHeight.
                setViewSize(itemView, 100, height)
            }

            fun setViewSize(view: View, nWidth: Int, nHeight: Int) {
                val lp = view.layoutParams
                // Layout params are reassigned only when the size actually changes, so rebinding a
                // spacer of the same size does not request a new layout.
                if (lp.height != nHeight || lp.width != nWidth) {
                    lp.width = nWidth
                    lp.height = nHeight
                    view.layoutParams = lp
                }
            }
        }
    }
}
