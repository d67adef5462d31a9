/*
 * Feeds a RecyclerView of coin-picker rows, where each AssetCoin's coinListType picks the kind of
 * row: 0 is a history section, 1 is a hot section, and 2 is a single coin row whose layout and
 * styling depend on the adapter-wide from value (161 deposit, 162 withdraw, otherwise a filter
 * row). History and hot rows each hold a nested three-column grid driven by AssetCoinsBaseAdapter.
 * Taps in that grid pass through HistoryTradeForwarder or HotTradeForwarder to the
 * SimpleTradeListener set on this adapter. Coin-row taps and the history clear button go to the
 * CoinActionListener instead. Both listeners are set after construction, and the forwarders and
 * the clear button read them with !!, so they must be set before those items can be tapped.
 */
package com.albera.bitmarket.biz.spot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R.id
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.core.config.http.EndpointChecker
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.widget.DINTextVIew

/**
 * 币种列表适配器，提供币种、历史记录、热门交易对条目
 */
class AssetCoinsAdapter (private var coins: List<AssetCoin>,
                         private val from: Int) : RecyclerView.Adapter<AssetCoinsAdapter.AssetCoinsViewHolder>() {
    /**
     * Each bind copies this into the row holder, and the click handlers read that copy, so a
     * listener set later reaches a row only once the row is bound again.
     */
    private var coinListener: CoinActionListener? = null
    /**
     * notifyDataSetChanged redraws every row, so the nested history and hot grids are bound again
     * as well.
     */
    fun setCoins(coins: List<AssetCoin>) {
        this.coins = coins
        notifyDataSetChanged()
    }

    fun setCoinListener(coinListener:CoinActionListener) {
        this.coinListener = coinListener
    }
    /**
     * Read by both forwarders with !!, so a tap in a nested grid while this is still null throws a
     * NullPointerException.
     */
    private var tradeListener: SimpleTradeListener? = null

    fun setTradeListener(tradeListener: SimpleTradeListener) {
        this.tradeListener = tradeListener
    }

    override fun getItemCount(): Int {
        return coins.size
    }

    /**
     * The row's coinListType doubles as the view type, so onCreateViewHolder and the holder's bind
     * switch on the same value, and a recycled holder only meets data of its own kind.
     */
    override fun getItemViewType(position: Int): Int {

        return coins[position].coinListType
    }

    override fun onBindViewHolder(holder: AssetCoinsViewHolder, position: Int) {
        // Passes the adapter-wide from and the current listener on every bind; the holder stores
        // them before it dispatches on the row type.
        holder.bind(coins[position],from, coinListener,from)
    }

    /**
     * Maps view type to layout: 0 is history, 1 is hot, 2 is a coin layout chosen by from, and any
     * other value gets the deposit layout. For example, type 2 with from 162 inflates the withdraw
     * layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AssetCoinsViewHolder {
        when (viewType) {
            // 历史记录
            0 -> {
                return AssetCoinsViewHolder(
                    LayoutInflater.from(
                        viewGroup.context
                    ).inflate(R.layout.spot_account_coin_item_history, viewGroup, false)
                )
            }
            // 热门
            1 -> {
                return AssetCoinsViewHolder(
                    LayoutInflater.from(
                        viewGroup.context
                    ).inflate(R.layout.spot_account_coin_item_hot, viewGroup, false)
                )
            }
            // 币种
            2 -> {
                // These from values match the deposit and withdraw branches of bindCoin, so the
                // inflated layout holds the view ids that branch looks up.
                if (from == 161) {
                    return AssetCoinsViewHolder(
                        LayoutInflater.from(
                            viewGroup.context
                        ).inflate(R.layout.spot_account_coin_item_deposit, viewGroup, false)
                    )
                } else if (from == 162) {
                    return AssetCoinsViewHolder(
                        LayoutInflater.from(
                            viewGroup.context
                        ).inflate(R.layout.spot_account_coin_item_withdraw, viewGroup, false)
                    )
                } else {
                    return AssetCoinsViewHolder(
                        LayoutInflater.from(
                            viewGroup.context
                        ).inflate(R.layout.spot_account_coin_item_filter, viewGroup, false)
                    )
                }

            }
            else -> {
                return AssetCoinsViewHolder(
                    LayoutInflater.from(
                        viewGroup.context
                    ).inflate(R.layout.spot_account_coin_item_deposit, viewGroup, false)
                )
            }
        }
    }


    /**
     * 历史记录 的 listener 转到 SimpleTradeListener
     */
    class HistoryTradeForwarder(
        private val adapter: AssetCoinsAdapter
    ) : SimpleTradeListener {
        /**
         * Passes the tap and its from value unchanged to the outer adapter's tradeListener, which
         * is read at tap time, so a listener set after the grid was built still receives it.
         */
        override fun onTrade(simpleTradMap: SimpleTradMap, from: Int) {
            adapter.tradeListener!!.onTrade(simpleTradMap, from)
        }
    }

    /**
     * 热门交易 listener 转到 SimpleTradeListener
     */
    class HotTradeForwarder(
        private val adapter: AssetCoinsAdapter
    ) : SimpleTradeListener {
        /**
         * Forwards the same way as the history forwarder, as a separate type for the hot grid.
         */
        override fun onTrade(simpleTradMap: SimpleTradMap, from: Int) {
            adapter.tradeListener!!.onTrade(simpleTradMap, from)
        }
    }

    /**
     * An inner class, so it can hand this@AssetCoinsAdapter to the forwarders. The nested grid
     * fields are created on the first non-empty history or hot bind and kept for the holder's
     * lifetime.
     */
    inner class AssetCoinsViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * A null layout manager marks that this holder's nested grid has not been built yet.
         */
        private var historyLayoutManager: GridLayoutManager? = null
        private var hotLayoutManager: GridLayoutManager? = null
        private var historyAdapter: AssetCoinsBaseAdapter? = null
        private var hotAdapter: AssetCoinsBaseAdapter? = null

        var coinListener: CoinActionListener? = null
            private set
        /**
         * coinListType and from are stored before the dispatch because bindHistory and bindHot
         * pass from to the nested adapter and the clear handler, and bindCoin branches on it.
         */
        fun bind(assetCoin: AssetCoin, from: Int, coinListener: CoinActionListener?, from1: Int) {
            this.coinListener = coinListener
            this.coinListType = assetCoin.coinListType
            this.from = from
            when (coinListType) {
                0 -> bindHistory(itemView, assetCoin)
                1 -> bindHot(itemView, assetCoin)
                else -> bindCoin(itemView,assetCoin)
            }
        }

        /**
         * 绑定币种
         */
        private fun bindCoin(itemView: View, assetCoin: AssetCoin) {
            // Marks USD as neither depositable nor withdrawable. This writes to the AssetCoin
            // object in the list, so the flags stay false after the row scrolls away.
            if (assetCoin.coinShortName == "USD"){
                assetCoin.canRecharge = false
                assetCoin.canWithdraw = false
            }
            // 161: 充值, 162: 提现
            if (from == 161){
                // Deposit branch: an enabled coin shows at full opacity with normal colours and no
                // status line; a disabled coin drops to 0.3 alpha, turns grey and shows the status
                // line.
                GlideUtils.withContext(itemView.context)
                    .load(EndpointChecker.resolveUrl(assetCoin.iconUrl))
                    .placeholder(R.drawable.pic_coin_default)
                    .into(itemView.findViewById<ImageView>(id.img_symbol_deposit))
                itemView.findViewById<TextView>(id.coin_name_short_deposit).text = assetCoin.coinShortName
                itemView.findViewById<TextView>(id.coin_name_detail_deposit).text = assetCoin.coinName
                 if (assetCoin.canRecharge) {
                     itemView.findViewById<ImageView>(id.img_symbol_deposit).alpha = 1f
                     itemView.findViewById<TextView>(id.coin_name_short_deposit).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_primary))
                     itemView.findViewById<TextView>(id.coin_name_detail_deposit).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_secondary))
                     itemView.findViewById<TextView>(id.coin_status_detail_deposit).visibility = View.GONE
                }else {
                     itemView.findViewById<ImageView>(id.img_symbol_deposit).alpha = 0.3f
                     itemView.findViewById<TextView>(id.coin_name_short_deposit).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_prompt))
                     itemView.findViewById<TextView>(id.coin_name_detail_deposit).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_prompt))
                     itemView.findViewById<TextView>(id.coin_status_detail_deposit).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_prompt))
                     itemView.findViewById<TextView>(id.coin_status_detail_deposit).visibility = View.VISIBLE
                }
            }
            else if (from == 162){
                // Withdraw branch: an allowed coin hides the status text and shows the balance
                // block with availableBalance and a local-value line; otherwise the icon fades to
                // 0.7 and the balance block is hidden.
                GlideUtils.withContext(itemView.context)
                    .load(EndpointChecker.resolveUrl(assetCoin.iconUrl))
                    .placeholder(R.drawable.pic_coin_default)
                    .into(itemView.findViewById<ImageView>(id.img_symbol_withdraw))
                    itemView.findViewById<DINTextVIew>(id.coin_name_short_withdraw).text = assetCoin.coinShortName
                    itemView.findViewById<DINTextVIew>(id.coin_name_detail_withdraw).text = assetCoin.coinName

                if (assetCoin.canWithdraw) {
                    itemView.findViewById<ImageView>(id.img_symbol_withdraw).alpha = 1f
                    itemView.findViewById<DINTextVIew>(id.coin_name_short_withdraw).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_primary))
                    itemView.findViewById<DINTextVIew>(id.coin_name_detail_withdraw).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_secondary))
                    itemView.findViewById<TextView>(id.coin_status_detail_withdraw).visibility = View.GONE
                    itemView.findViewById<LinearLayout>(id.coin_status_detail_ll).visibility = View.VISIBLE
                     itemView.findViewById<DINTextVIew>(id.coin_status_detail_total).text = assetCoin.availableBalance
                     if (assetCoin.totalLocalBalance != null) {
                         // The text is totalLocalBalance followed directly by the configured rate,
                         // with no separator between them.
                         itemView.findViewById<DINTextVIew>(id.coin_status_detail_dollar_total).text =
                             "" + assetCoin.totalLocalBalance + MyApplication.getInstance().config.rate
                     } else {
                         // Clears text left by an earlier coin, since the view may be recycled.
                         itemView.findViewById<DINTextVIew>(id.coin_status_detail_dollar_total).text = ""
                     }
                }else {
                    itemView.findViewById<ImageView>(id.img_symbol_withdraw).alpha = 0.7f
                    itemView.findViewById<DINTextVIew>(id.coin_name_short_withdraw).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_prompt))
                    itemView.findViewById<DINTextVIew>(id.coin_name_detail_withdraw).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_prompt))
                    itemView.findViewById<TextView>(id.coin_status_detail_withdraw).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_prompt))
                    itemView.findViewById<TextView>(id.coin_status_detail_withdraw).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(id.coin_status_detail_ll).visibility = View.GONE
                }
            }
             else{
                 // The filter layout ignores canRecharge and canWithdraw, so every coin shows
                 // enabled.
                 GlideUtils.withContext(itemView.context)
                     .load(EndpointChecker.resolveUrl(assetCoin.iconUrl))
                     .placeholder(R.drawable.pic_coin_default)
                     .into(itemView.findViewById<ImageView>(id.img_symbol_filter))
                 itemView.findViewById<DINTextVIew>(id.coin_name_short_filter).text = assetCoin.coinShortName
                 itemView.findViewById<DINTextVIew>(id.coin_name_detail_filter).text = assetCoin.coinName
                     itemView.findViewById<ImageView>(id.img_symbol_filter).alpha = 1f
                     itemView.findViewById<DINTextVIew>(id.coin_name_short_filter).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_primary))
                     itemView.findViewById<DINTextVIew>(id.coin_name_detail_filter).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_secondary))
             }
            // Every coin row stays clickable whatever its enabled state. The debounced listener
            // reports the coin and the holder's from, and a null listener makes the tap do
            // nothing.
            itemView.setOnClickListener(DebouncedClickListener({
                coinListener?.onCoinClick(assetCoin,from)
            }))
        }

        /**
         * 绑定历史
         */
        private fun bindHistory(itemView: View, assetCoin: AssetCoin) {
            var historyList: List<SimpleTradMap> = assetCoin.historyOrHot

            // An empty list hides the section and returns before any grid is built, so the nested
            // adapter is not created until data arrives.
            if (historyList.isNullOrEmpty()) {
                setHistoryVisible(itemView, false)
                return
            } else {
                // The first non-empty bind builds the grid and wires the clear button once. The
                // nested adapter keeps this first AssetCoin and its from value.
                if (historyLayoutManager == null) {
                    historyLayoutManager = GridLayoutManager(itemView.context, 3)
                    historyAdapter = AssetCoinsBaseAdapter(assetCoin, from)
                    itemView.findViewById<RecyclerView>(id.coins_coin_search_history_rv).layoutManager = historyLayoutManager
                    itemView.findViewById<RecyclerView>(id.coins_coin_search_history_rv).adapter = historyAdapter
                    historyAdapter?.setTradeListener(HistoryTradeForwarder(this@AssetCoinsAdapter))
                    itemView.findViewById<LinearLayout>(id.coins_coin_search_history_clear_ll).setOnClickListener {
                        // Hides the section at once, without waiting for new data. Throws if no
                        // CoinActionListener has been bound.
                        coinListener!!.onClearHistory(from)
                        setHistoryVisible(itemView, false)
                    }
                }
                setHistoryVisible(itemView, true)
                // Later binds only replace the nested list and refresh it, reusing the grid built
                // above.
                historyAdapter!!.setHistoryList(assetCoin.historyOrHot)
                historyAdapter!!.notifyDataSetChanged()
            }
        }

        /**
         * 绑定热门
         */
        private fun bindHot(itemView: View, assetCoin: AssetCoin) {
            // Same flow as bindHistory, but for the hot grid and with no clear button. The nested
            // adapter caps this grid at six items.
            var historyList: List<SimpleTradMap> = assetCoin.historyOrHot

            if (historyList.isNullOrEmpty()) {
                setHotVisible(itemView, false)
                return
            } else {
                if (hotLayoutManager == null) {
                    hotLayoutManager = GridLayoutManager(itemView.context, 3)
                    hotAdapter = AssetCoinsBaseAdapter(assetCoin, from)
                    itemView.findViewById<RecyclerView>(id.coins_coin_hot_rv).layoutManager = hotLayoutManager
                    itemView.findViewById<RecyclerView>(id.coins_coin_hot_rv).adapter = hotAdapter
                    hotAdapter?.setTradeListener(HotTradeForwarder(this@AssetCoinsAdapter))
                }
                setHotVisible(itemView, true)
                hotAdapter!!.setHistoryList(assetCoin.historyOrHot)
                hotAdapter!!.notifyDataSetChanged()
            }
        }

        /**
         * Both defaults are overwritten by bind before any helper reads them.
         */
        var coinListType: Int = 2
            private set
        var from = 0
            private set
        /**
         * GONE rather than INVISIBLE, so a hidden section takes no space in the row.
         */
        private fun setHistoryVisible(itemView: View, visible: Boolean) {
            if (visible) {
                itemView.findViewById<ConstraintLayout>(id.item_coin_history_cl).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ConstraintLayout>(id.item_coin_history_cl).visibility = View.GONE
            }
        }

        private fun setHotVisible(itemView: View, visible: Boolean) {
            if (visible) {
                itemView.findViewById<ConstraintLayout>(id.item_coin_hot_cl).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ConstraintLayout>(id.item_coin_hot_cl).visibility = View.GONE
            }
        }

    }

    /**
     * onCoinClick fires from coin rows, and onClearHistory fires from the history clear button;
     * both carry the holder's from.
     */
    interface CoinActionListener {
        fun onCoinClick(assetCoin: AssetCoin,from: Int)
        fun onClearHistory(from: Int)
    }

    interface SimpleTradeListener {
        fun onTrade(simpleTradMap: SimpleTradMap, from: Int)
    }
}
