/*
 * Lists the withdrawal networks for one coin. Each row shows the network name and its fee followed
 * by the coin name, and the row whose selected flag is set is marked. A tap hands the Address to
 * the onSelected lambda and then redraws every row, so the lambda is expected to update the
 * selected flags in the list this adapter holds. Selection state lives in the Address objects, not
 * in the adapter.
 */
package com.albera.bitmarket.biz.spot.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.biz.spot.data.modle.Address
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show

/**
 * addresses is read on every bind, so changes that onSelected makes to its items show on the next
 * redraw.
 */
class NetworksAdapter(private val addresses: List<Address>, val coinName: String, private val onSelected: (Address) -> Unit) : RecyclerView.Adapter<NetworksAdapter.NetworksViewHolder>() {
    override fun onBindViewHolder(holder: NetworksViewHolder, position: Int) {
        holder.bind(addresses[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworksViewHolder {
        return NetworksViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.spot_withdraw_networks_item, parent, false))
    }

    override fun getItemCount(): Int {
        return addresses.size
    }

    inner class NetworksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(address: Address) {
            itemView.findViewById<TextView>(com.albera.bitmarket.R.id.spot_withdraw_item_title).text = address.network
            // The formatted fee string gets a space and the coin name appended, so a coin name of
            // BTC ends the text with " BTC".
            itemView.findViewById<TextView>(com.albera.bitmarket.R.id.spot_withdraw_item_fee).text = (itemView.context.getString(R.string.spot_fee, address.withdrawFee) + " " + coinName)
            itemView.findViewById<FrameLayout>(com.albera.bitmarket.R.id.spot_withdraw_item_container).setOnClickListener { v ->
                onItemClick(this@NetworksAdapter, address, v)
            }
            // Each branch resets both the background and the check icon, so recycled rows do not
            // keep an old highlight.
            if (address.selected) {
                itemView.setBackgroundResource(R.drawable.spot_block_selected_bg)
                itemView.findViewById<ImageView>(com.albera.bitmarket.R.id.spot_withdraw_item_selected).show()
            } else {
                itemView.setBackgroundResource(R.drawable.spot_block_default_bg)
                itemView.findViewById<ImageView>(com.albera.bitmarket.R.id.spot_withdraw_item_selected).hide()
            }
        }

        @SensorsDataInstrumented
        private fun onItemClick(adapter: NetworksAdapter, address: Address, v: View) {
            adapter.onSelected(address)
            // A full rebind after the callback repaints both the old and the new selected rows;
            // without it the highlight would stay on the previous row.
            adapter.notifyDataSetChanged()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }
}
