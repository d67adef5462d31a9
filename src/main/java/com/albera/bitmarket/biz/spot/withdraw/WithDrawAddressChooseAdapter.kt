/*
 * Shows the address networks for a withdrawal, one row per entry, and highlights and marks each
 * entry whose isSelected flag is set. A click hands the tapped Address and the adapter's fixed
 * addressType to the listener, if one is set, and records the click for analytics. The adapter
 * never changes selection or redraws rows itself. The highlight follows isSelected only when rows
 * rebind.
 */
package com.albera.bitmarket.biz.spot.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.biz.market.data.modle.Address
import com.albera.core.widget.DINTextVIew

/**
 *平台地址选择列表
 */
class WithDrawAddressChooseAdapter(private val addresses: List<Address>, private val addressType: Int) :
        RecyclerView.Adapter<WithDrawAddressChooseAdapter.AddressChooseViewHolder>() {

    /**
     * Passed into each bind as it stands at that moment; while it is null, taps reach only the
     * analytics call.
     */
    private var listener: OnAddressSelectedListener? = null

    override fun onBindViewHolder(holder: AddressChooseViewHolder, position: Int) {
        // Every row is bound with the addressType given to the constructor, so every callback from
        // this list carries the same type.
        holder.bind(addresses[position], addressType, listener)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressChooseViewHolder {
        return AddressChooseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.spot_address_choose_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return addresses.size
    }

    inner class AddressChooseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(address: Address, addressType: Int, listener: OnAddressSelectedListener?) {
            itemView.findViewById<DINTextVIew>(com.albera.bitmarket.R.id.address_choose_list_item_tv).text = address.network
            itemView.findViewById<RelativeLayout>(com.albera.bitmarket.R.id.address_choose_list_item_rl).setOnClickListener { v ->
                onItemClick(listener, address, addressType, v)
            }
            // Both branches set visibility and background because a recycled row would otherwise
            // keep the state of the row it showed before.
            if (address.isSelected) {
                itemView.findViewById<TextView>(com.albera.bitmarket.R.id.address_choose_list_item_select).visibility = (View.VISIBLE)
                itemView.setBackgroundResource(R.drawable.spot_block_selected_bg)
            } else {
                itemView.findViewById<TextView>(com.albera.bitmarket.R.id.address_choose_list_item_select).visibility = (View.GONE)
                itemView.setBackgroundResource(R.drawable.spot_block_default_bg)
            }
        }


        @SensorsDataInstrumented
        private fun onItemClick(listener: OnAddressSelectedListener?, address: Address, addressType: Int, v: View) {
            // With no listener this call is skipped, and only the analytics tracking below runs.
            listener?.onAddressSelected(address, addressType)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

    }

    interface OnAddressSelectedListener {
        fun onAddressSelected(address: Address, type: Int)
    }
}
