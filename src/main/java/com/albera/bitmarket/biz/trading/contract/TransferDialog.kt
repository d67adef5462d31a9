/*
 * A bottom sheet that lists either coins or accounts and reports which row the user taps. The host
 * creates it with newInstance, which stores the type and title in the arguments, then passes the
 * list and a listener through the setters before showing it. onCreate reads the arguments, and
 * onViewCreated builds one row per list item into the container. Tapping an unchecked row calls
 * the listener with the type and row index and closes the sheet, while tapping the checked row
 * only closes it.
 */
package com.albera.bitmarket.biz.trading.contract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as AlberaR
import com.albera.bitmarket.biz.trading.data.model.TransferAccount
import com.albera.bitmarket.biz.trading.data.model.TransferCoin
import com.albera.core.util2.visible
import com.albera.core.ui.BaseBottomDialogFragment
import com.albera.core.widget.FontIconTextView

class TransferDialog : BaseBottomDialogFragment() {
    /**
     * Taken from the activity in onCreate. Rows are inflated only through it, so it must be set
     * before onViewCreated runs.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Read from the arguments and 0 when the key is absent. 0 matches neither branch in
     * onViewCreated, so no rows are built.
     */
    private var transferType: Int = 0
    private var title: String = ""
    /**
     * Read only when the view is created, so a list set after that does not change the rows shown.
     */
    private var coins: List<TransferCoin>? = null
    private var accounts: List<TransferAccount>? = null
    /**
     * Receives the transfer type and the zero-based position of the tapped row in the list that
     * was shown.
     */
    private var selectionListener: ((Int, Int) -> Unit)? = null

    companion object {
        /**
         * Only the type and title go into the arguments, so they are the only values that outlive
         * a re-created fragment.
         */
        fun newInstance(type: Int, title: String): TransferDialog {
            val dialog = TransferDialog()
            val args = Bundle()
            args.putInt("key_type", type)
            args.putString("key_title", title)
            dialog.arguments = args
            return dialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transferType = it.getInt("key_type", 0)
            title = it.getString("key_title") ?: ""
        }
        activity?.let {
            inflater = LayoutInflater.from(it)
        }
        // The lists and the listener are not kept when the system re-creates the dialog, so a
        // restored one closes and the host opens it again with them.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 1 lists coins, 2 lists accounts
        when(transferType) {
            1 -> addCoinViews()
            2 -> addAccountViews()
        }
        (this.view?.findViewById<View>(AlberaR.id.transfer_dialog_title) as TextView).text = title
        (this.view?.findViewById<View>(AlberaR.id.transfer_dialog_close) as FontIconTextView).setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.trading_transfer_container

    /**
     * Must be called before the sheet is shown so that addCoinViews sees the list.
     */
    fun setCoins(coins: List<TransferCoin>) {
        this.coins = coins
    }

    fun setAccounts(accounts: List<TransferAccount>) {
        this.accounts = accounts
    }

    fun setSelectionListener(block: (Int, Int) -> Unit) {
        selectionListener = block
    }

    private fun addCoinViews() {
        coins?.forEachIndexed { index, coin ->
            val v = inflater?.inflate(R.layout.trading_transfer_coin_item, view?.findViewById<View>(AlberaR.id.transfer_container) as ViewGroup?, false)
            v?.findViewById<TextView>(AlberaR.id.transfer_dialog_coin_name)?.text = coin.coinName
            v?.findViewById<TextView>(AlberaR.id.transfer_dialog_coin_token)?.text = coin.coinFullName
            v?.findViewById<TextView>(AlberaR.id.transfer_dialog_amount)?.text = coin.transferOutBalance
            // The checked row is the current selection and gets a check mark and a highlighted
            // background. Every other row gets a transparent background.
            if (coin.checked) {
                v?.findViewById<FontIconTextView>(AlberaR.id.transfer_dialog_coin_check)?.visible()
                v?.setBackgroundResource(R.color.account_assets_overview_item_pressed)
            } else {
                v?.setBackgroundResource(android.R.color.transparent)
            }
            v?.setOnClickListener {
                // Tapping the row that is already selected closes the sheet without calling the
                // listener.
                if (coin.checked) {
                    dismiss()
                } else {
                    // For example, tapping the third coin in a type 1 sheet calls the listener
                    // with (1, 2).
                    selectionListener?.invoke(transferType, index)
                    dismiss()
                }
            }
            (view?.findViewById<View>(AlberaR.id.transfer_container) as LinearLayout).addView(v)
        }
    }

    private fun addAccountViews() {
        accounts?.forEachIndexed { index, account ->
            val v = inflater?.inflate(R.layout.trading_transfer_account_item, view?.findViewById<View>(AlberaR.id.transfer_container) as ViewGroup?, false)
            // accountResId is used directly as a drawable resource for the row icon.
            v?.findViewById<ImageView>(AlberaR.id.transfer_dialog_account_icon)?.setImageResource(account.accountResId)
            v?.findViewById<TextView>(AlberaR.id.transfer_dialog_account_name)?.text = account.name
            if (account.checked) {
                v?.findViewById<FontIconTextView>(AlberaR.id.transfer_dialog_account_check)?.visible()
                v?.setBackgroundResource(R.color.account_assets_overview_item_pressed)
            } else {
                v?.setBackgroundResource(android.R.color.transparent)
            }
            v?.setOnClickListener {
                // Works like the coin rows: only an unchecked account triggers the listener before
                // the sheet closes.
                if (account.checked) {
                    dismiss()
                } else {
                    selectionListener?.invoke(transferType, index)
                    dismiss()
                }
            }
            (view?.findViewById<View>(AlberaR.id.transfer_container) as LinearLayout).addView(v)
        }
    }
}
