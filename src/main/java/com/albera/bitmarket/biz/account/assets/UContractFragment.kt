/*
 * Shows the contract wallet balances as a list: one header row with the totals and actions, then
 * one row per coin that can be tapped to open its details. The fragment gets the view model from
 * its grandparent fragment, asks it to load the coins and observes the result. Each successful
 * load refills the wallet lists, stores the totals and redraws the adapter. Row taps come back
 * through the companion into toggleExpand, which leaves one row open at a time. The amount-masking
 * flag is read from Provider each time a row is bound.
 */
package com.albera.bitmarket.biz.account.assets

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.ContractCoins
import com.albera.bitmarket.biz.account.data.model.ContractWallet
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.BaseApplication
import com.albera.core.ext.ViewUtils
import com.albera.core.config.http.EndpointChecker
import com.albera.core.event.LiveDataBus
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.KeyboardUtils
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.util.StringHelper
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

class UContractFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return com.alsavo.bitmarket.R.layout.spot_account_assets_bottom
    }

    /**
     * Built on first use, in observeContractCoins after the view exists, because
     * requireParentFragment throws if the fragment has no parent at that point.
     */
    private val assetsViewModel: AssetsViewModel by lazy {
        initAssetsViewModel(this)
    }
    private val allWallets = ArrayList<ContractWallet>()
    /**
     * The adapter keeps a reference to this list, so it is only ever cleared and refilled in place
     * and never replaced.
     */
    private val displayWallets = ArrayList<ContractWallet>()
    private var adapter: ContractAdapter? = null
    private val sortedWallets = ArrayList<ContractWallet>()
    /**
     * The totals start at "0" and are replaced on each successful load; bindHeader reads them
     * whenever the header is bound.
     */
    private var sumBalanceBtc = "0"
    private var sumBalanceLocal = "0"
    private var hideZeroBalance = false

    /**
     * Starts as the configured rate from MyApplication and is overwritten by the currencySymbol of
     * each successful response.
     */
    private var currencySymbol = MyApplication.getInstance().config.rate

    private fun createAssetsViewModel(): AssetsViewModel {
        // The view model is scoped to the grandparent fragment, so any fragment that asks that
        // same owner gets the same AssetsViewModel instance and the same loaded state.
        return ViewModelProvider(requireParentFragment().requireParentFragment()).get(
            AssetsViewModel::class.java)
    }

    companion object {
        /**
         * Called by each coin row's click listener; it only passes the tap on to toggleExpand.
         */
        fun onWalletClick(fragment: UContractFragment, wallet: ContractWallet) {
            fragment.toggleExpand(wallet)
        }

        @JvmStatic
        private fun initAssetsViewModel(fragment: UContractFragment): AssetsViewModel {
            return fragment.createAssetsViewModel()
        }

        @JvmStatic
        private fun onContractCoinsChanged(fragment: UContractFragment, it: Resource<*>) {
            if (it.status === DataStatus.SUCCESS) {
                val respondModel = it.data as com.albera.core.model.BaseRespondModel<ContractCoins>?
                if (respondModel != null) {
                    if (respondModel.success) {
                        fragment.allWallets.clear()
                        fragment.allWallets.addAll(respondModel.data.walletList)
                        // Sorting compares walletBalance as a Float, highest first. For example,
                        // balances "5", "12.5" and "0" become 12.5, 5, 0.
                        if (fragment.allWallets.size > 1) {
                            fragment.allWallets.sortByDescending { bean -> bean.walletBalance.toFloat() }
                        }
                        fragment.sortedWallets.clear()
                        fragment.sortedWallets.addAll(fragment.allWallets)
                        fragment.displayWallets.clear()
                        // With hideZeroBalance set, only rows whose balance parses to a nonzero
                        // Double are shown, so the sorted 12.5, 5, 0 list would display 12.5 and
                        // 5.
                        if (fragment.hideZeroBalance) {
                            for (bean in fragment.sortedWallets) {
                                if (bean.walletBalance.toDouble() != 0.0) {
                                    fragment.displayWallets.add(bean)
                                }
                            }
                        } else {
                            fragment.displayWallets.addAll(fragment.allWallets)
                        }
                        fragment.sumBalanceBtc = respondModel.data.sumBalanceBtc
                        fragment.sumBalanceLocal = respondModel.data.sumBalanceLocal
                        fragment.currencySymbol = respondModel.data.currencySymbol
                        // A single full refresh rebinds the header too, so the new totals and
                        // currency symbol show up together with the new rows.
                        fragment.adapter?.notifyDataSetChanged()
                    } else {
                        // The response came back but its success flag is false; the error toast
                        // uses the application context, so it works even if the fragment is
                        // detached.
                        ErrorResponseHandler.showErrorToast(it.data, BaseApplication.getInstance())
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter wraps displayWallets itself, which is why later changes to that list appear
        // once the adapter is notified.
        adapter = ContractAdapter(displayWallets)
        this.view?.findViewById<RecyclerView>(R.id.assets_icons)?.adapter = adapter
        observeContractCoins()
    }

    private fun observeContractCoins() {
        assetsViewModel.requestCoinContractCoins()
        // The observer is tied to the view lifecycle, so results stop arriving once the view is
        // destroyed and a new observer is added each time the view is recreated.
        assetsViewModel.coinContractCoinsState.observe(viewLifecycleOwner) {
            onContractCoinsChanged(this,it)
        }
    }

    /**
     * The flip is applied to the tapped wallet object, and every other displayed entry is
     * collapsed. Tapping an open row therefore closes it, and tapping a closed row opens it and
     * closes the one that was open. This works when the tapped coin appears once in the list.
     */
    private fun toggleExpand(bean: ContractWallet) {
        KeyboardUtils.hideKeyboard(activity)
        for (ele in displayWallets) {
            if (ele.coinShortName == bean.coinShortName) {
                bean.isExpand = !bean.isExpand
            } else {
                ele.isExpand = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 外部触发刷新数据
     */
    fun refreshList() {
        // Rebinding every row makes it read the current funShow state from Provider again, so
        // masking changes show without reloading data.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Position 0 is always the header, and the wallets start at position 1.
     */
    inner class ContractAdapter(private val wallets: List<ContractWallet>) : RecyclerView.Adapter<ContractAdapter.ContractViewHolder>() {
        inner class ContractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            @SuppressLint("SetTextI18n")
            fun bindHeader(hasAssets: Boolean) {
                // When funShow is true, all amounts are masked and the local-currency line is
                // hidden.
                if (Provider.instance.isFunShow()) {
                    itemView.findViewById<FontIconTextView>(R.id.contract_balances_eyes)
                        .setText(com.alsavo.bitmarket.R.string.assets_icon_eye_off)
                    itemView.findViewById<ThousandsView>(R.id.contract_balances_btc).text =
                        "*******"
                    ViewUtils.hide(itemView.findViewById<DINTextVIew>(R.id.contract_balances_currency))
                } else {
                    itemView.findViewById<FontIconTextView>(R.id.contract_balances_eyes)
                        .setText(com.alsavo.bitmarket.R.string.assets_icon_eye)
                    ViewUtils.show(itemView.findViewById<DINTextVIew>(R.id.contract_balances_currency))
                    itemView.findViewById<ThousandsView>(R.id.contract_balances_btc).text =
                        sumBalanceBtc.formatBalance()
                    itemView.findViewById<DINTextVIew>(R.id.contract_balances_currency).text =
                        " ≈ $sumBalanceLocal $currencySymbol"
                }
                // The action buttons and the eye toggle get click listeners only when at least one
                // wallet is listed. With an empty list, only the button colours change.
                if (hasAssets) {
                    itemView.findViewById<TextView>(R.id.contract_trade)
                        .setTextColor(ContextCompat.getColor(requireContext(), com.alsavo.bitmarket.R.color.white))
                    itemView.findViewById<TextView>(R.id.contract_transfer)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                com.alsavo.bitmarket.R.color.color_primary
                            )
                        )
                    itemView.findViewById<TextView>(R.id.contract_trade)
                        .setOnClickListener(DebouncedClickListener({
                            // Switching tabs only works when the host activity is MainActivity; in
                            // any other activity the tap does nothing.
                            if (activity is MainActivity) {
                                (activity as MainActivity).selectTab(4)
                            }
                        }))
                    itemView.findViewById<TextView>(R.id.contract_transfer)
                        .setOnClickListener(DebouncedClickListener({
                            // The transfer screen is started from the grandparent fragment with
                            // request code 101, so that fragment receives the result; if there is
                            // no grandparent, nothing happens and nothing is tracked.
                            this@UContractFragment.parentFragment?.parentFragment?.let { host ->
                                TransferActivity.startForResultFromFragment(
                                    host,
                                    TransferActivity.FROM_FUTURE_TO_SPOT,
                                    101
                                )
                                //神策埋点
                                SensorsTracker.AssetTracker.trackTransferClick("合约资产")
                            }
                        }))
                    itemView.findViewById<FontIconTextView>(R.id.contract_balances_eyes)
                        .setOnClickListener(DebouncedClickListener({
                            // The flag is inverted in Provider and an empty event is posted so
                            // that listeners on that channel can refresh; this header does not
                            // redraw itself here.
                            Provider.instance.setFunShow(!Provider.instance.isFunShow())
                            LiveDataBus.getInstance().getChannel("event_key_refresh_assets_visible")
                                .postValue(Any())
                        }))
                } else {
                    itemView.findViewById<TextView>(R.id.contract_trade)
                        .setTextColor(ContextCompat.getColor(requireContext(), com.alsavo.bitmarket.R.color.white))
                    itemView.findViewById<TextView>(R.id.contract_transfer)
                        .setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                com.alsavo.bitmarket.R.color.color_secondary
                            )
                        )
                }
            }

            fun bindCoin(coin: ContractWallet) {
                GlideUtils.withContext(itemView.context).load(EndpointChecker.resolveUrl(coin.coinIcon))
                    .placeholder(com.alsavo.bitmarket.R.drawable.pic_coin_default).into(itemView.findViewById<ImageView>(R.id.contract_coin_logo))
                itemView.findViewById<TextView>(R.id.contract_coin_name).text = coin.coinShortName
                itemView.findViewById<TextView>(R.id.contract_coin_full_name).text = coin.coinFullName
                // The summary balance uses accountAssets, while the expanded details below use the
                // separate wallet, margin and PNL fields.
                itemView.findViewById<DINTextVIew>(R.id.contract_balance).text = if (Provider.instance.isFunShow()) "****" else coin.accountAssets.formatBalance()
                // The detail group is shown while isExpand is true and hidden while it is false.
                if (coin.isExpand) {
                    ViewUtils.show(itemView.findViewById<Group>(R.id.contract_operate))
                    // Each detail value has trailing zeros removed before formatting, or is masked
                    // with asterisks while funShow is true.
                    itemView.findViewById<ThousandsView>(R.id.contract_wallet_balance)
                        .setText(if (Provider.instance.isFunShow()) "******" else StringHelper.stripTrailingZeros(coin.walletBalance).formatBalance())
                    itemView.findViewById<ThousandsView>(R.id.contract_bond_balance)
                        .setText(if(Provider.instance.isFunShow()) "******" else StringHelper.stripTrailingZeros(coin.marginBalance).formatBalance())
                    itemView.findViewById<ThousandsView>(R.id.contract_store_bond)
                        .setText(if(Provider.instance.isFunShow()) "******" else StringHelper.stripTrailingZeros(coin.positionMargin).formatBalance())
                    itemView.findViewById<ThousandsView>(R.id.contract_entrust_bond)
                        .setText(if(Provider.instance.isFunShow()) "******" else StringHelper.stripTrailingZeros(coin.orderMargin).formatBalance())
                    itemView.findViewById<ThousandsView>(R.id.contract_unrealized)
                        .setText(if(Provider.instance.isFunShow()) "******" else StringHelper.stripTrailingZeros(coin.unrealizedPNL).formatBalance())
                } else {
                    ViewUtils.hide(itemView.findViewById<Group>(R.id.contract_operate))
                }
                // The listener is set again on every bind, so the tapped row always passes on the
                // wallet it currently shows.
                itemView.setOnClickListener(DebouncedClickListener({
                    onWalletClick(this@UContractFragment, coin)
                }))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContractViewHolder {
            // Because getItemViewType returns the position, only the header has type 0 and each
            // coin row gets its own type, so all of them inflate the coin layout.
            return if (viewType == 0) {
                ContractViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        com.alsavo.bitmarket.R.layout.account_assets_contract_header, parent, false
                    )
                )
            } else {
                ContractViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        com.alsavo.bitmarket.R.layout.account_assets_contract_coin, parent, false
                    )
                )
            }
        }

        override fun onBindViewHolder(holder: ContractViewHolder, position: Int) {
            if (position == 0) {
                holder.bindHeader(wallets.isNotEmpty())
            } else {
                // The adapter position is shifted by one for the header; for example, position 3
                // binds wallets[2].
                holder.bindCoin(wallets[position - 1])
            }
        }

        override fun getItemCount(): Int {
            // Even with no wallets the count is 1, so the header with its totals is always shown.
            return wallets.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }
    }
}
