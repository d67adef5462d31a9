/*
 * Feeds the nested three-column grid inside a history or hot row of AssetCoinsAdapter, with one
 * button per SimpleTradMap from the parent coin's historyOrHot list. The parent builds it once per
 * row holder, then on each later bind calls setHistoryList and notifyDataSetChanged. Taps go to
 * the SimpleTradeListener with the from value fixed at construction.
 */
package com.albera.bitmarket.biz.spot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap

//币种搜索列表item适配器
class AssetCoinsBaseAdapter (private val coin: AssetCoin,
                         private var from: Int) : RecyclerView.Adapter<AssetCoinsBaseAdapter.AssetCoinsHistoryViewHolder>() {

    /**
     * setHistoryList swaps the list without notifying, so the caller must refresh afterwards.
     */
    private var historyList: List<SimpleTradMap> = coin.historyOrHot
    fun setHistoryList(historyList: List<SimpleTradMap>) {
        this.historyList = historyList
    }

    private var tradeListener: AssetCoinsAdapter.SimpleTradeListener? = null

    fun setTradeListener(tradeListener: AssetCoinsAdapter.SimpleTradeListener) {
        this.tradeListener = tradeListener
    }

    /**
     * The cap depends on the coinListType of the coin passed at construction. For example, 9 hot
     * entries show 6 and 4 show 4, while 9 history entries show all 9.
     */
    override fun getItemCount(): Int {
        // 历史记录全部显示，其余最多 6 条
        if (coin.coinListType == 0) {
            if (historyList.isNullOrEmpty()) {
                return 0
            } else {
                return historyList.size
            }
        } else {
            if (historyList.isNullOrEmpty()) {
                return 0
            } else {
                return if (historyList.size < 6) historyList.size else 6
            }
        }
    }

    override fun onBindViewHolder(holderHistory: AssetCoinsHistoryViewHolder, position: Int) {
        holderHistory.bind(historyList[position],coin)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AssetCoinsHistoryViewHolder {
        return AssetCoinsHistoryViewHolder(
            LayoutInflater.from(
                viewGroup.context
            ).inflate(R.layout.spot_item_coin_history_item, viewGroup, false),from
        )
    }



    /**
     * from is copied from the adapter's constructor value when the holder is created.
     */
    inner class AssetCoinsHistoryViewHolder constructor(itemView: View, var from: Int) : RecyclerView.ViewHolder(itemView) {

        fun bind(simpleTradMap: SimpleTradMap, assetCoin: AssetCoin) {
            itemView.findViewById<TextView>(id.item_coin_history_item_btn)?.let {
                it.text = simpleTradMap.symbolName
            }
            itemView.findViewById<TextView>(id.item_coin_history_item_btn)?.apply {
                setOnClickListener {
                    // tradeListener is read at tap time, so a tap made before a listener is set
                    // does nothing.
                    tradeListener?.onTrade(simpleTradMap,from)
                }
            }
        }

    }


}
