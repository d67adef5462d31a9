/*
 * Shows contract wallet balances as a list: a header with totals and two actions, followed by one
 * row per coin that can expand to show five balance figures. Data comes through an AssetsViewModel
 * scoped to the grandparent fragment. On each successful response the fragment sorts the wallets,
 * refills the list the adapter holds and redraws it. The adapter reads the fragment's total and
 * currency fields directly, so those fields must be set before notifyDataSetChanged runs. Balances
 * are masked whenever Provider.instance.isFunShow() returns true, and this is checked again on
 * every bind.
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.ContractCoins
import com.albera.bitmarket.biz.account.data.model.ContractWallet
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.BaseApplication
import com.albera.core.config.http.EndpointChecker
import com.albera.core.event.LiveDataBus
import com.albera.core.util2.gone
import com.albera.core.util2.visible as show
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.KeyboardUtils
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.util.StringHelper
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

class ContractFragment : BaseFragment() {
    /**
     * Assigned in observeAssets and null before that, so the safe calls on it do nothing until the
     * view has been created.
     */
    private var viewModel: AssetsViewModel? = null
    /**
     * Created in onViewCreated; refreshList, onAssetsLoaded and onCoinClick skip the redraw while
     * it is still null.
     */
    private var adapter: ContractAdapter? = null
    /**
     * When true, wallets whose walletBalance parses to zero are left out of displayWallets.
     */
    private var hideZeroBalance = false
    /**
     * Holds the last response's wallets, sorted by balance from high to low.
     */
    private val allWallets = ArrayList<ContractWallet>()
    /**
     * This is the exact list the adapter reads, so it must be edited in place; replacing it would
     * leave the adapter showing the old list.
     */
    private val displayWallets = ArrayList<ContractWallet>()
    /**
     * Copy of allWallets that the zero-balance filter reads from.
     */
    private val sortedWallets = ArrayList<ContractWallet>()
    /**
     * Header totals are stored as strings and formatted only when the header binds; both stay "0"
     * until the first success.
     */
    private var sumBalanceBtc = "0"
    private var sumBalanceLocal = "0"
    /**
     * Starts from the application config's rate value and is replaced by each successful response.
     */
    private var currencySymbol = MyApplication.getInstance().config.rate
    override fun getLayoutId(): Int {
        return R.layout.spot_account_assets_bottom
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter keeps a reference to displayWallets itself, so later in-place edits plus
        // notifyDataSetChanged are enough to update the rows.
        adapter = ContractAdapter(displayWallets)
        // If the layout has no assets_icons view, no adapter is attached, but the data is still
        // requested below.
        requireView().findViewById<RecyclerView>(R.id.assets_icons)?.adapter = adapter
        observeAssets()
    }


    private fun observeAssets() {
        // The ViewModel is scoped two fragment levels up, so sibling pages under that fragment
        // share one instance and its LiveData; requireParentFragment throws IllegalStateException
        // when this fragment is not nested that deep.
        val model: AssetsViewModel =
            ViewModelProviders.of(
                requireParentFragment().requireParentFragment()
            )
                .get(AssetsViewModel::class.java)

        viewModel = model
        // The request goes out before the observer is added; LiveData replays its latest value to
        // a newly active observer, so an early result is not lost.
        viewModel?.requestContractCoins()
        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed and
        // added again on the next onViewCreated.
        viewModel?.contractCoinsState?.observe(viewLifecycleOwner) { resource: Resource<BaseRespondModel<ContractCoins>> ->
            onAssetsLoaded(
                resource
            )
        }
    }

    private fun onAssetsLoaded(resource: Resource<BaseRespondModel<ContractCoins>>) {
        // Only SUCCESS is handled; loading and error states leave the current list and totals
        // untouched, and a null body is ignored as well.
        if (resource.status == DataStatus.SUCCESS) {
            val response: BaseRespondModel<ContractCoins>? =
                resource.data
            if (response != null) {
                if (response.success) {
                    allWallets.clear()
                    // data!! throws if a body marked success carries no data.
                    allWallets.addAll(response.data!!.walletList)
                    if(allWallets.size>1){
                        // Negating the value sorts high to low: balances "0.5", "2", "0" become
                        // "2", "0.5", "0". The sort is stable, so equal balances keep their
                        // response order, and toFloat throws NumberFormatException on a balance
                        // that is not a number.
                        allWallets.sortBy { -it.walletBalance.toFloat() }
                    }
                    sortedWallets.clear()
                    sortedWallets.addAll(allWallets)
                    displayWallets.clear()
                    if (hideZeroBalance) {
                        for (wallet in sortedWallets) {
                            if (wallet.walletBalance.toDouble() != 0.0) displayWallets.add(wallet)
                        }
                    } else {
                        // At this point allWallets has the same contents and order as
                        // sortedWallets, so either source gives the same result.
                        displayWallets.addAll(allWallets)
                    }
                    sumBalanceBtc = response.data!!.sumBalanceBtc
                    sumBalanceLocal = response.data!!.sumBalanceLocal
                    currencySymbol = response.data!!.currencySymbol
                    // The totals are assigned just above, so the header binds the new values in
                    // this same redraw.
                    adapter?.notifyDataSetChanged()
                } else {
                    // A body with success false is passed to the error handler as a toast, and the
                    // list stays as it was.
                    ErrorResponseHandler.showErrorToast(
                        resource.data,
                        BaseApplication.getInstance()
                    )
                }
            }
        }
    }

    // Toggles the clicked coin's expanded state and collapses all other coins.
    private fun onCoinClick(bean: ContractWallet) {
        // The keyboard is hidden first, so tapping a row also dismisses any open input.
        KeyboardUtils.hideKeyboard(activity)
        for (wallet in displayWallets) {
            // Rows match by coinShortName, not by identity, and the flag flipped is always bean's;
            // if two rows share a short name, it flips once per match.
            if (wallet.coinShortName == bean.coinShortName) {
                bean.isExpand = !bean.isExpand
            } else {
                wallet.isExpand = false
            }
        }
        // A full redraw is needed because both the tapped row and any previously expanded row
        // change.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Position 0 is always the header and position n shows walletList[n - 1], so an empty list
     * shows only the header.
     */
    inner class ContractAdapter(private val walletList: List<ContractWallet>) :
        RecyclerView.Adapter<ContractAdapter.ContractViewHolder>() {

        inner class ContractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            @SuppressLint("SetTextI18n")
            fun bindHeader(hasAssets: Boolean) {
                if (Provider.instance.isFunShow()) {
                    itemView.findViewById<FontIconTextView>(R.id.contract_balances_eyes)
                        .setText(R.string.assets_icon_eye_off)
                    itemView.findViewById<ThousandsView>(R.id.contract_balances_btc)
                        .setText("*******")
                    itemView.findViewById<DINTextVIew>(R.id.contract_balances_currency)
                        .gone()
                } else {
                    itemView.findViewById<FontIconTextView>(R.id.contract_balances_eyes)
                        .setText(R.string.assets_icon_eye)
                    itemView.findViewById<DINTextVIew>(R.id.contract_balances_currency)
                        .show()
                    itemView.findViewById<ThousandsView>(R.id.contract_balances_btc)
                        .text = sumBalanceBtc.formatBalance()
                    // The text is built as " ≈ ", then the local total with thousands separators,
                    // a space and the currency symbol from the last response.
                    itemView.findViewById<DINTextVIew>(R.id.contract_balances_currency).text =
                        " ≈ " + NumberFormatter.addThousandsSeparator(sumBalanceLocal) + " " + currencySymbol
                }
                if (hasAssets) {
                    itemView.findViewById<TextView>(R.id.contract_trade).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
                    itemView.findViewById<TextView>(R.id.contract_transfer).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_primary
                        )
                    )
                    itemView.findViewById<TextView>(R.id.contract_trade)
                        .setOnClickListener(DebouncedClickListener({
                            val activity = activity
                            if (activity is MainActivity) {
                                (activity as MainActivity).selectTab(4)
                            }
                        }))
                    itemView.findViewById<TextView>(R.id.contract_transfer)
                        .setOnClickListener(DebouncedClickListener({
                            // The transfer screen is started from the grandparent fragment, so its
                            // result returns there and not here; nothing happens if either parent
                            // is missing.
                            val f = parentFragment
                            if (f != null) {
                                val f1 = f.parentFragment
                                if (f1 != null) {
                                    TransferActivity.startForResultFromFragment(
                                        f1,
                                        TransferActivity.FROM_FUTURE_TO_SPOT,
                                        101
                                    )
                                    SensorsTracker.AssetTracker.trackTransferClick("合约资产")
                                }
                            }
                        }))
                    itemView.findViewById<FontIconTextView>(R.id.contract_balances_eyes)
                        .setOnClickListener(DebouncedClickListener({
                            // Only the global mask flag and the event channel change here; this
                            // listener does not notify the adapter itself.
                            Provider.instance.setFunShow(!Provider.instance.isFunShow())
                            LiveDataBus.getInstance()
                                .getChannel("event_key_refresh_assets_visible")
                                .postValue(Any())
                        }))
                } else {
                    itemView.findViewById<TextView>(R.id.contract_trade).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
                    itemView.findViewById<TextView>(R.id.contract_transfer).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_secondary
                        )
                    )
                }
            }

            fun bindCoin(coin: ContractWallet) {
                // The image URL first passes through EndpointChecker.resolveUrl, and the default
                // coin picture shows while it loads.
                GlideUtils.withContext(itemView.context)
                    .load(
                        EndpointChecker.resolveUrl(coin.coinIcon)
                    )
                    .placeholder(R.drawable.pic_coin_default)
                    .into(itemView.findViewById<ImageView>(R.id.contract_coin_logo))

                itemView.findViewById<TextView>(R.id.contract_coin_name)
                    .setText(coin.coinShortName)
                itemView.findViewById<TextView>(R.id.contract_coin_full_name)
                    .setText(coin.coinFullName)
                val balance = itemView.findViewById<DINTextVIew>(R.id.contract_balance)
                // The collapsed balance masks with four asterisks, while the expanded figures
                // below use six.
                balance.text =
                    if (Provider.instance.isFunShow()) "****" else coin.accountAssets.formatBalance()
                // The detail group and its five balances are filled only when isExpand is true.
                // When it is false, the group is hidden.
                if (coin.isExpand) {
                    itemView.findViewById<Group>(R.id.contract_operate)
                        .show()
                    // Each detail value has its trailing zeros stripped before formatting, so
                    // "1.5000" is passed on as "1.5".
                    itemView.findViewById<ThousandsView>(R.id.contract_wallet_balance).text =
                        if (Provider.instance.isFunShow()) "******" else 
                            StringHelper.stripTrailingZeros(coin.walletBalance)
                        .formatBalance()
                    itemView.findViewById<ThousandsView>(R.id.contract_bond_balance).text =
                        if (Provider.instance.isFunShow()) "******" else 
                            StringHelper.stripTrailingZeros(coin.marginBalance)
                        .formatBalance()
                    itemView.findViewById<ThousandsView>(R.id.contract_store_bond).text =
                        if (Provider.instance.isFunShow()) "******" else 
                            StringHelper.stripTrailingZeros(coin.positionMargin)
                        .formatBalance()
                    itemView.findViewById<ThousandsView>(R.id.contract_entrust_bond).text =
                        if (Provider.instance.isFunShow()) "******" else 
                            StringHelper.stripTrailingZeros(coin.orderMargin)
                        .formatBalance()
                    itemView.findViewById<ThousandsView>(R.id.contract_unrealized).text =
                        if (Provider.instance.isFunShow()) "******" else 
                            StringHelper.stripTrailingZeros(coin.unrealizedPNL)
                        .formatBalance()
                } else {
                    // Hidden explicitly, so a reused holder never keeps a previous expanded state.
                    itemView.findViewById<Group>(R.id.contract_operate)
                        .gone()
                }
                // The listener is set again on every bind, so the captured coin always matches the
                // row now shown.
                itemView.setOnClickListener(DebouncedClickListener({
                    onCoinClick(coin)
                }))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ContractViewHolder {
            var view: View
            // viewType equals the position (see getItemViewType), so only position 0 inflates the
            // header layout.
            if (viewType == 0) {
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.account_assets_contract_header, parent, false)
            } else {
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.account_assets_contract_coin, parent, false)
            }
            return ContractViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: ContractViewHolder,
            position: Int
        ) {
            if (position == 0) {
                holder.bindHeader(walletList.isNotEmpty())
            } else {
                holder.bindCoin(walletList[position - 1])
            }
        }

        override fun getItemCount(): Int {
            return walletList.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // Returning the position gives every row its own view type, so a holder is never
            // reused at another position and the header holder stays at position 0.
            return position
        }

    }

    /**
     * Redraws every row from the data already held, without fetching again, so a changed mask flag
     * is picked up.
     */
    fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

}
