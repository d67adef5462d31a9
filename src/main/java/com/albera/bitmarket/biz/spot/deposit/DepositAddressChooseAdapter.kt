/*
 * Shows a list of deposit address networks, one row per entry, and highlights each entry whose
 * isSelected flag is set. Each bind passes the current listener and the fixed addressType into the
 * row, so a click hands the tapped Address and that type back to the caller. The adapter never
 * changes selection or redraws rows on click. The highlight moves only after the caller updates
 * isSelected and the rows rebind.
 */
package com.albera.bitmarket.biz.spot.deposit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.biz.trading.data.model.Address
import com.albera.core.widget.DINTextVIew

/**
 *平台地址选择列表
 */
class DepositAddressChooseAdapter(private val addresses: List<Address>, private val addressType: Int) :
        RecyclerView.Adapter<DepositAddressChooseAdapter.AddressChooseViewHolder>() {
    /**
     * Stays null until setOnAddressSelectedListener is called; taps on rows bound before then
     * reach only the analytics call.
     */
    private var listener: OnAddressSelectedListener? = null

    override fun onBindViewHolder(holder: AddressChooseViewHolder, position: Int) {
        // The listener is captured when the row is bound, so a listener set later reaches a row
        // only after that row is rebound.
        holder.bind(addresses[position], addressType, listener)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressChooseViewHolder {
        return AddressChooseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.spot_address_choose_list_item, parent, false))
    }

    /**
     * Call this before the list is shown so that the first bound rows already carry the listener.
     */
    fun setOnAddressSelectedListener(listener: OnAddressSelectedListener) {
        this.listener = listener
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
            listener?.onAddressSelected(address, addressType)
            // Runs after the listener call, so the click is tracked even when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

    }

    interface OnAddressSelectedListener {
        fun onAddressSelected(address: Address, type: Int)
    }
}
