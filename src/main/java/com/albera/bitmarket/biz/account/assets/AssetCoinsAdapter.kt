/*
 * Shows a fixed list of asset coins in a RecyclerView, one row per entry of coins, and reports
 * which row the user taps. onCreateViewHolder inflates each row and onBindViewHolder hands the
 * coin and itemType to the holder's bind. bind fills in the coin's names and icon, then highlights
 * or dims the row: it reads canRecharge when itemType is 161 and canWithdraw when it is 162. A tap
 * goes through a debounced click wrapper to the single listener stored on the adapter, which every
 * holder reads because the holder is an inner class.
 */
package com.albera.bitmarket.biz.account.assets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.core.image.url.IconUrlHelper
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.ImageLoader

/**
 * 总资产 - 可用币种列表 Adapter
 */
class AssetCoinsAdapter(
    private val coins: List<AssetCoin>,
    private val itemType: Int,// 1、充币：要做可用性的区分 2、提币：要做可用性的区分
) : RecyclerView.Adapter<AssetCoinsAdapter.AssetCoinsViewHolder>() {

    /**
     * Stays null until setListener is called, so taps made before that are dropped without error.
     */
    private var listener: OnCoinSelectListener? = null

    interface OnCoinSelectListener {
        fun onCoinSelected(coin: AssetCoin)
    }

    /**
     * Replaces any earlier listener. Rows already bound pick up the new one on their next tap,
     * since each click handler reads this field when it fires, not when it is created.
     */
    fun setListener(listener: OnCoinSelectListener) {
        this.listener = listener
    }

    /**
     * The coin is looked up by adapter position, so coins must not change size without the adapter
     * being notified.
     */
    override fun onBindViewHolder(holder: AssetCoinsViewHolder, position: Int) {
        val coin = coins[position]
        holder.bind(coin, itemType)
    }

    /**
     * Attaches to parent is false because RecyclerView adds the row view itself; parent is passed
     * only so layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetCoinsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coin_picker, parent, false)
        return AssetCoinsViewHolder(view)
    }

    override fun getItemCount(): Int = coins.size

    /**
     * Inner so that click handlers can reach the adapter's listener field.
     */
    inner class AssetCoinsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(coin: AssetCoin, type: Int) {
            // USD 不参与充币和提币
            if (coin.coinShortName == "USD") {
                // Writes into the AssetCoin object held in coins, so the cleared flags last beyond
                // this row and are seen by any other code holding the same list.
                coin.canRecharge = false
                coin.canWithdraw = false
            }

            itemView.findViewById<TextView>(ViewIds.coin_name_short).text = coin.coinShortName
            itemView.findViewById<TextView>(ViewIds.coin_name_detail).text = coin.coinName
            // Goes through IconUrlHelper.resolve before loading; the default coin picture shows
            // while loading.
            ImageLoader.with(itemView.context)
                .load(IconUrlHelper.resolve(coin.iconUrl))
                .placeholder(R.drawable.pic_coin_default)
                .into(itemView.findViewById<ImageView>(ViewIds.img_symbol))

            // Each row view is recycled, so every branch sets alpha, both text colours and the
            // status view's visibility again instead of relying on the layout defaults.
            if (type == 161) {
                // Coins that allow the action show at full opacity with normal colours and hide
                // the status line.
                if (coin.canRecharge) {
                    itemView.findViewById<ImageView>(ViewIds.img_symbol).alpha = 1.0f
                    itemView.findViewById<TextView>(ViewIds.coin_name_short).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_primary
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_name_detail).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_secondary
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_status_detail).visibility = View.GONE
                } else {
                    // Coins that do not allow the action are faded to 30% opacity, all text uses
                    // the prompt colour and the status line is shown.
                    itemView.findViewById<ImageView>(ViewIds.img_symbol).alpha = 0.3f
                    itemView.findViewById<TextView>(ViewIds.coin_name_short).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_prompt
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_name_detail).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_prompt
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_status_detail).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_prompt
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_status_detail).visibility = View.VISIBLE
                }
            } else if (type == 162) {
                // Same styling as the branch above, but keyed on canWithdraw instead of
                // canRecharge.
                if (coin.canWithdraw) {
                    itemView.findViewById<ImageView>(ViewIds.img_symbol).alpha = 1.0f
                    itemView.findViewById<TextView>(ViewIds.coin_name_short).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_primary
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_name_detail).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_secondary
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_status_detail).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(ViewIds.img_symbol).alpha = 0.3f
                    itemView.findViewById<TextView>(ViewIds.coin_name_short).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_prompt
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_name_detail).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_prompt
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_status_detail).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.color_prompt
                        )
                    )
                    itemView.findViewById<TextView>(ViewIds.coin_status_detail).visibility = View.VISIBLE
                }
            }

            // A new listener is set on each bind so the click reports the coin this row shows now,
            // not one bound earlier. Dimmed rows still respond to taps.
            itemView.setOnClickListener(DebouncedClickListener {
                listener?.onCoinSelected(coin)
            })
        }

    }
}
