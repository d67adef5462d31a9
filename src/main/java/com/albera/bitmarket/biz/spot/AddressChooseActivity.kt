/*
 * Lets the user pick a deposit network for a coin before the deposit screen opens. start packs the
 * type, the coin and its display details into the Intent. onCreate sets up the layout and the
 * ViewModel, then initViews reads the extras, shows a loading overlay and, for type 161, observes
 * the deposit-address request. On success the data is stored, the overlay is hidden and a
 * bottom-sheet list opens. Picking an entry marks it selected and enables confirm, which finishes
 * this screen and starts DepositActivity with the chosen network.
 */
package com.albera.bitmarket.biz.spot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as ModuleR
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.albera.bitmarket.biz.spot.deposit.DepositActivity
import com.albera.bitmarket.biz.spot.deposit.DepositAddressChooseAdapter
import com.albera.bitmarket.biz.trading.data.model.Address
import com.albera.bitmarket.biz.trading.data.model.DepositAddress
import com.albera.core.config.http.EndpointChecker
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

class AddressChooseActivity : BaseActivity() {

    private var viewModel: AddressChooseViewModel? = null

    private var type: Int? = null
    var coinType: Int? = null
        private set
    var name: String? = null
        private set
    var fullName: String? = null
        private set
    var logo: String? = null
        private set

    /**
     * Set from a successful response and shared by the dialog, the network label's click handler
     * and selectNetwork, which changes isSelected on its list items in place.
     */
    var depositAddress: DepositAddress? = null
        private set

    var adapter: DepositAddressChooseAdapter? = null
    private var dialog: BottomSheetDialog? = null

    /**
     * Stays null until an entry is picked. The confirm handler reads it with !!, and
     * updateConfirmButton keeps confirm unclickable while it is null.
     */
    private var selectedAddress: Address? = null

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(ModuleR.id.address_choose_toolbar)
        setupToolbar(toolbar)

        type = intent.getIntExtra("key_type", 0);
        coinType = intent.getIntExtra("key_coin_type", 0);
        name = intent.getStringExtra("key_name");
        fullName = intent.getStringExtra("key_full_name");
        logo = intent.getStringExtra("key_logo");

        // The overlay is hidden only by a successful response. An error shows just a toast, and
        // for any type other than 161 no request is made, so the overlay remains.
        findViewById<FrameLayout>(ModuleR.id.address_choose_loading).visibility = View.VISIBLE

        findViewById<DINTextVIew>(ModuleR.id.address_choose_title).text = "Deposit " + name

        // viewModel is assigned in onCreate before initViews runs, so this ?. call reaches the
        // ViewModel.
        if (type == 161) {
            viewModel?.loadDepositAddress(coinType!!)?.observe(this, Observer {
                handleDepositResult(it)
            })
        }
    }

    /**
     * Loading and any other statuses fall through with no effect. A success with null data also
     * changes nothing.
     */
    private fun handleDepositResult(result: Resource<BaseRespondModel<DepositAddress>>) {
        if (result.status == DataStatus.SUCCESS) {
            result.data?.let { showDepositAddress(it) }
        } else if (result.status == DataStatus.ERROR) {
            Toast.makeText(this, R.string.sys_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDepositAddress(baseRespondModel: BaseRespondModel<DepositAddress>) {
        findViewById<FrameLayout>(ModuleR.id.address_choose_loading).visibility = View.GONE

        depositAddress = baseRespondModel.data

        // With a null or empty list the method returns before the network label gets its click
        // listener, so the label does nothing. If depositAddress itself is null, the listener is
        // still attached, and showAddressDialog returns at once.
        depositAddress?.let {
            if (it.addressList.isNullOrEmpty()) {
                Toast.makeText(this,
                        getString(R.string.spot_address_choose_no_data),
                        Toast.LENGTH_LONG).show()
                return
            } else {
                // show dialog
                showAddressDialog(depositAddress, selectedAddress)
            }
        }

        findViewById<FontIconTextView>(ModuleR.id.address_choose_network_tv).setOnClickListener {
            showAddressDialog(depositAddress, selectedAddress)
        }
    }

    /**
     * Called by the adapter when a row is picked. Entries are matched by network string, so if two
     * entries share a network, the last one becomes selectedAddress.
     */
    private fun selectNetwork(address: Address) {
        depositAddress?.let {
            if (it.addressList.isNullOrEmpty()) {
                Toast.makeText(this,
                        getString(R.string.spot_address_choose_no_data),
                        Toast.LENGTH_SHORT).show()
            } else {
                for (item in it.addressList) {
                    if (address.network == item.network) {
                        item.isSelected = true
                        // 更新
                        findViewById<FontIconTextView>(ModuleR.id.address_choose_network_tv).text =
                                address.network
                        selectedAddress = item
                    } else {
                        item.isSelected = false
                    }
                }
            }
        }

        updateConfirmButton(selectedAddress)

        // Redraws the whole list so that both the cleared and the newly set isSelected flags show.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Does nothing when no dialog exists. Reopening the dialog through the label calls this again
     * with the current selection.
     */
    private fun updateConfirmButton(address: Address?) {
        dialog?.let {
            it.findViewById<DINTextVIew>(ModuleR.id.address_choose_list_confirm)!!.isClickable =
                    address != null
        }
    }

    private fun showAddressDialog(data: DepositAddress?, address: Address?) {
        data ?: return
        // Each call builds a new dialog and adapter and replaces the fields. A previous dialog is
        // no longer referenced.
        dialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        dialog?.let {
            it.setContentView(R.layout.spot_address_choose_list)

            it.findViewById<TextView>(ModuleR.id.address_choose_tip_tv)!!.visibility = View.VISIBLE

            it.findViewById<FontIconTextView>(ModuleR.id.address_choose_list_close)!!.setOnClickListener {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                    dialog = null
                }
            }

            adapter = DepositAddressChooseAdapter(data.addressList, type!!)
            adapter!!.setOnAddressSelectedListener(object :
                    DepositAddressChooseAdapter.OnAddressSelectedListener {
                override fun onAddressSelected(address: Address, position: Int) {
                    selectNetwork(address)
                }
            })

            // Dismisses the dialog, finishes this screen, then launches DepositActivity with the
            // network of selectedAddress. Every value read here with !! must have been present in
            // the Intent.
            it.findViewById<DINTextVIew>(ModuleR.id.address_choose_list_confirm)!!.setOnClickListener {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                    dialog = null
                }
                finish()
                DepositActivity.start(this,
                    coinType!!,
                    name!!,
                    fullName!!,
                    EndpointChecker.resolveUrl(logo!!),
                    selectedAddress!!.network)
            }

            // This runs after setOnClickListener because that call makes the view clickable.
            // Running it first would leave confirm clickable with no address chosen.
            updateConfirmButton(address)

            it.findViewById<RecyclerView>(ModuleR.id.address_choose_list_rv)!!.adapter = adapter
            it.findViewById<RecyclerView>(ModuleR.id.address_choose_list_rv)!!.layoutManager =
                    LinearLayoutManager(this)

            it.create()
            it.show()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spot_address_choose_layout)
        viewModel = ViewModelProvider(this).get(AddressChooseViewModel::class.java)
        initViews()
    }

    companion object {
        /**
         * initViews reads these extras back under the same keys.
         */
        fun start(
            context: Context, type: Int, coinType: Int, name: String,
            fullName: String, logo: String
        ) {
            val intent = Intent()
            intent.setClass(context, AddressChooseActivity::class.java)
            intent.putExtra("key_type", type);
            intent.putExtra("key_coin_type", coinType);
            intent.putExtra("key_name", name);
            intent.putExtra("key_full_name", fullName);
            intent.putExtra("key_logo", logo);
            context.startActivity(intent)
        }
    }
}
