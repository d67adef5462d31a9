/*
 * Lists the saved withdrawal addresses for one coin type and lets the user pick, delete or add
 * one. The coin type comes from the "key_coin_type" extra; without it the activity shows an error
 * and finishes. loadAddresses asks WithdrawViewModel to query addresses, and the
 * accountAddressLiveData observer rebuilds the rows through populateAddresses. A successful delete
 * reported on addressDeleteLiveData triggers another load. Tapping a row returns its id, address
 * and memo to the caller, and a successful add through AddCoinAdrActivity reloads the list on
 * return.
 */
package com.albera.bitmarket.biz.trading.withdraw

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as ModuleR
import com.albera.bitmarket.biz.trading.data.model.AccountAddress
import com.albera.bitmarket.biz.trading.data.model.AddressItem
import com.albera.bitmarket.ui.assects.activity.AddCoinAdrActivity
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.widget.FontIconDrawableTextView

class AddressManagerActivity : BaseActivity() {
    private lateinit var viewModel: WithdrawViewModel
    private lateinit var inflater: LayoutInflater
    /**
     * Stays -1 until onCreate reads a valid coin type; onActivityResult uses it to reload after an
     * add.
     */
    private var currentCoinType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.trading_address_manage)
        val toolbar = findViewById<Toolbar>(ModuleR.id.address_manage_toolbar)
        this.setupToolbar(toolbar)
        val coinType = this.intent.getIntExtra("key_coin_type", -1)
        // -1 is both the default and the "missing" value. Finishing here skips the setup, so
        // viewModel and inflater stay uninitialised.
        if (coinType == -1) {
            Toast.makeText(this, R.string.system_error, Toast.LENGTH_SHORT).show()
            this.finish()
        } else {
            this.currentCoinType = coinType
            this.viewModel = ViewModelProvider(this).get(WithdrawViewModel::class.java)
            this.inflater = LayoutInflater.from(this)
            // The spinner is shown before the first load, and the address observer turns it off.
            findViewById<SwipeRefreshLayout>(ModuleR.id.address_manage_refresh).isRefreshing = true
            findViewById<SwipeRefreshLayout>(ModuleR.id.address_manage_refresh).setOnRefreshListener {
                loadAddresses(
                    coinType
                )
            }
            findViewById<TextView>(ModuleR.id.address_manage_add).setOnClickListener {
                val intent = Intent(this, AddCoinAdrActivity::class.java)
                intent.putExtra("coinType", coinType)
                // Request code 170 is the one onActivityResult checks before reloading.
                this@AddressManagerActivity.startActivityForResult(intent, 170)
            }
            viewModel.accountAddressLiveData.observe(this) {
                // The spinner stops for every status, including failures, but rows change only on
                // SUCCESS.
                findViewById<SwipeRefreshLayout>(ModuleR.id.address_manage_refresh).isRefreshing = false
                if (it.status == DataStatus.SUCCESS) {
                    // Old rows are removed on every success. If the payload or its addressList is
                    // null, the container stays empty and the empty view keeps its current
                    // visibility.
                    findViewById<LinearLayout>(ModuleR.id.address_manage_container).removeAllViews()
                    var data = it.data
                    if (data != null) {
                        // A cast to a nullable type still throws if data.data holds a non-null
                        // value of another type.
                        val addressList = (data.data as AccountAddress?)?.addressList
                        if (addressList != null)
                            if (addressList.isEmpty()) {
                                findViewById<FontIconDrawableTextView>(ModuleR.id.address_manage_empty).show()
                            } else {
                                findViewById<FontIconDrawableTextView>(ModuleR.id.address_manage_empty).hide()
                                this.populateAddresses(addressList)
                            }
                    }
                }
            }
            viewModel.addressDeleteLiveData.observe(this) {
                if (it.status == DataStatus.SUCCESS) {
                    if (it.data != null) {
                        val info = it.data
                        if (info != null) {
                            // On success a toast shows and the list reloads. On failure the server
                            // message is shown in a one-button dialog.
                            if (info.success) {
                                Toast.makeText(this, R.string.op_suc, Toast.LENGTH_SHORT)
                                    .show()
                                this.loadAddresses(coinType)
                            } else {
                                val dialog = CommonDialog()
                                dialog.title = this.getString(R.string.dialog_tips)
                                dialog.message = info.msg
                                dialog.positiveText = this.getString(R.string.ok)
                                dialog.positiveListener = { it1 -> it1.dismiss() }
                                dialog.create(this).show()
                            }
                        }
                    }
                }
            }
            this.loadAddresses(coinType)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun populateAddresses(addressList: List<AddressItem>) {
        // Adds one row per address to the container, in list order.
        val size = addressList.size
        for (i in 0..size - 1) {
            // attachToRoot is false, so the row gets the container's layout params but is attached
            // only by addView below.
            val view = this.inflater.inflate(
                R.layout.trading_address_item,
                findViewById<LinearLayout>(ModuleR.id.address_manage_container),
                false
            )
            view.findViewById<TextView>(ModuleR.id.address_manage_mark).text = addressList[i].remark
            view.findViewById<TextView>(ModuleR.id.address_manage_address).text = addressList[i].address
            // The memo line is shown only for a non-null, non-empty memo; otherwise it keeps its
            // visibility from the layout.
            if (addressList[i].memo != null) {
                if (addressList[i].memo!!.length > 0) {
                    view.findViewById<TextView>(ModuleR.id.address_manage_memo).show()
                    view.findViewById<TextView>(ModuleR.id.address_manage_memo).text = getString(R.string.spot_memo) + ":" + addressList[i].memo
                }
            }
            // Only the last row hides its divider; with 3 addresses, only the row at index 2 loses
            // it.
            if (i == addressList.size - 1) {
                view.findViewById<View>(ModuleR.id.address_manage_line).hide()
            }
            findViewById<LinearLayout>(ModuleR.id.address_manage_container).addView(view)
            view.setOnClickListener {
                val intent = Intent()
                intent.putExtra("key_withdraw_id", addressList[i].id)
                intent.putExtra("key_withdraw_address", addressList[i].address)
                intent.putExtra("key_withdraw_memo", addressList[i].memo)
                // -1 is Activity.RESULT_OK. The memo extra may be null.
                this.setResult(-1, intent)
                this.finish()
            }
            // The delete result arrives at the addressDeleteLiveData observer, which reloads on
            // success. Returning true consumes the long press so the click listener does not also
            // fire.
            view.setOnLongClickListener {
                val dialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
                dialog.title = getString(R.string.confrim_delete)
                dialog.positiveText = getString(R.string.confirm)
                dialog.positiveListener =
                    { it1 ->
                        this.viewModel.deleteWithdrawAddress(addressList[i].id)
                        it1.dismiss()
                    }
                dialog.negativeText = getString(R.string.cancel)
                dialog.negativeListener = { it1 -> it1.dismiss() }
                dialog.create(this).show()
                true
            }
        }

    }

    private fun loadAddresses(coinType: Int) {
        this.viewModel.queryAccountAddress(coinType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the add screen returns -1 with a coinType extra other than -1. The
        // reload uses currentCoinType, not the coin type that came back.
        if (resultCode == -1 && requestCode == 170 && data != null && data.getIntExtra(
                "coinType",
                -1
            ) != -1
        ) {
            findViewById<SwipeRefreshLayout>(ModuleR.id.address_manage_refresh).isRefreshing = true
            this.loadAddresses(this.currentCoinType)
        }
    }
}
