/*
 * Shows the user's fiat wallets in a list whose first row is a summary header, followed by one row
 * per wallet. Data arrives through the parent fragment's AssetsViewModel: onAssetsLoaded stores
 * the totals and the full wallet list, then fills displayedWallets, which is the list the adapter
 * reads. The hide-small toggle and the search box in the header both rebuild displayedWallets from
 * wallets and call notifyDataSetChanged, so wallets stays the unfiltered source. A masking flag
 * held by Provider decides whether balances are drawn or replaced by asterisks.
 */
package com.albera.bitmarket.biz.account.assets

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.FiatAssets
import com.albera.bitmarket.biz.account.data.model.FiatWallet
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.history.TradingFiatHistoryActivity
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.EndpointChecker
import com.albera.core.event.LiveDataBus
import com.albera.core.ext.NumberUtil
import com.albera.core.util2.gone
import com.albera.core.util2.setAntiShakeListener as setOnDebouncedClickListener
import com.albera.core.util2.visible as show
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.language.LanguageHelper
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import java.math.BigDecimal
import java.util.Locale

/**
 * Also serves as the click listener for the header's eye and history views, which bindHeader wires
 * to this fragment.
 */
class FiatFragment : BaseFragment(), View.OnClickListener {

    private var viewModel: AssetsViewModel? = null

    /**
     * When true, wallets whose BTC balance converts to 0.0 are left out of displayedWallets; only
     * handleHideSmallClick flips it.
     */
    private var hideSmall: Boolean = false
    /**
     * Full, unfiltered wallet list from the last successful load; every filter below starts from
     * it.
     */
    private val wallets = ArrayList<FiatWallet>()
    /**
     * Totals from the last load, drawn by the header; both stay "0" until a load succeeds.
     */
    private var sumBtc: String = "0"
    private var sumLocal: String = "0"

    /**
     * Filtered rows that the adapter reads by reference, so this list must be changed in place and
     * never reassigned.
     */
    private val displayedWallets = ArrayList<FiatWallet>()

    /**
     * Last trimmed query from the search box; handleHideSmallClick reapplies it after toggling the
     * balance filter.
     */
    private var searchQuery: String = ""

    private var adapter: FlatAdapter? = null

    /**
     * Rebinds every row, for example after the masking flag changed, since onClick does not redraw
     * the header itself.
     */
    fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.account_assets_fiat_eye -> {
                // Flips the masking flag and posts on the event bus; nothing here rebinds rows, so
                // the new state shows only once refreshList or another notify runs.
                Provider.instance.setFunShow(!Provider.instance.isFunShow())
                LiveDataBus.peekInstance().getChannel("event_key_refresh_assets_visible").postValue(Object())
            }
            R.id.account_assets_history -> {
                //历史委托
                TradingFiatHistoryActivity.start(requireContext())
            }
        }
    }

    /**
     * Currency label appended to local-currency amounts; it is read once, when the fragment is
     * created.
     */
    private var rate = MyApplication.getInstance().config.rate

    override fun getLayoutId(): Int {
        return R.layout.account_assets_fiat_frag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to the parent fragment, so this page reads the state the parent
        // holds; without a parent, viewModel stays null and nothing is observed.
        parentFragment?.let {
            viewModel = ViewModelProvider(it).get(AssetsViewModel::class.java)
        }
        // The fragment itself is the lifecycle owner, so updates can arrive while no view exists;
        // adapter may then be null, and only the fields change until onViewCreated builds an
        // adapter over them.
        viewModel?.fiatAssetsState?.observe(this, Observer { resource ->
            onAssetsLoaded(resource)
        })
    }

    /**
     * Only SUCCESS changes anything; any other status leaves the last data on screen.
     */
    private fun onAssetsLoaded(resource: Resource<*>) {
        when (resource.status) {
            DataStatus.SUCCESS -> {
                // The payload is cast twice; if either cast fails, assets is null and the call
                // does nothing.
                val assets = (resource.data as? BaseRespondModel<*>)?.data as? FiatAssets
                assets?.let {
                    sumBtc = it.sumAssetsBtc
                    sumLocal = it.sumAssetsLocal
                    // A null wallet list returns from onAssetsLoaded after the totals were already
                    // stored, leaving the old rows in place and the adapter un-notified.
                    val list = it.walletList ?: return
                    if (!list.isEmpty()) {
                        list[0].isExpand = true
                    }
                    wallets.clear()
                    wallets.addAll(list)
                    displayedWallets.clear()
                    // Only the balance filter is applied here; for example, a wallet with
                    // totalBTCBalance "0" is dropped when hideSmall is true.
                    if (hideSmall) {
                        wallets.forEach { wallet ->
                            if (NumberUtil.toDouble(wallet.totalBTCBalance) != 0.0) {
                                displayedWallets.add(wallet)
                            }
                        }
                    } else {
                        displayedWallets.addAll(list)
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
            else -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter keeps a reference to displayedWallets rather than a copy, so each filter
        // below rebuilds that same list in place and then calls notifyDataSetChanged.
        // A new view starts with an empty search field, so no query of an earlier view is kept.
        searchQuery = ""
        adapter = FlatAdapter(displayedWallets)
        view.findViewById<RecyclerView>(R.id.account_assets_fiat_rv_container)?.adapter = adapter
    }

    /**
     * Row 0 is the header and row n shows wallets[n - 1], so the item count is one more than the
     * list size; an empty list still shows the header.
     */
    inner class FlatAdapter(private val wallets: List<FiatWallet>) :
            RecyclerView.Adapter<FlatAdapter.FlatViewHolder>() {


        override fun onBindViewHolder(holder: FlatViewHolder, position: Int) {
            // Position 0 is the summary header; coin rows follow it.
            if (position == 0) {
                holder.bindHeader()
            } else {
                val coin = wallets[position - 1]
                holder.bind(coin)
            }
        }

        /**
         * Only view type 0 inflates the header layout; every other type gets the coin row layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlatViewHolder {
            return if (viewType == 0) {
                val itemView: View =
                        LayoutInflater.from(parent.context).inflate(R.layout.account_assets_fiat_header, parent, false)
                FlatViewHolder(itemView)
            } else {
                val itemView: View =
                        LayoutInflater.from(parent.context).inflate(R.layout.account_assets_flat_coin, parent, false)
                FlatViewHolder(itemView)
            }
        }

        override fun getItemCount(): Int {
            return wallets.size + 1
        }

        /**
         * Each position is its own view type, so the header holder is only rebound at position 0
         * and coin holders are never shared between positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class FlatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Prevents a second watcher being added when notifyDataSetChanged rebinds this header
             * holder; the click listeners below are plain setters and are simply replaced.
             */
            private var searchWatched = false

            @SuppressLint("SetTextI18n")
            fun bindHeader() {
                // When masked, the BTC total becomes asterisks and the local estimate is hidden;
                // otherwise the estimate reads as the approximation sign, the formatted local
                // total, then rate.
                if (Provider.instance.isFunShow()) {
                    itemView.findViewById<ThousandsView>(R.id.fiat_balances_btc).text = "*******"
                    itemView.findViewById<DINTextVIew>(R.id.fiat_balances_currency).gone()
                    itemView.findViewById<FontIconTextView>(R.id.account_assets_fiat_eye)
                            .setText(R.string.assets_icon_eye_off)
                } else {
                    itemView.findViewById<FontIconTextView>(R.id.account_assets_fiat_eye)
                            .setText(R.string.assets_icon_eye)
                    itemView.findViewById<DINTextVIew>(R.id.fiat_balances_currency).show()
                    itemView.findViewById<ThousandsView>(R.id.fiat_balances_btc).text = sumBtc.formatBalance()
                    itemView.findViewById<DINTextVIew>(R.id.fiat_balances_currency).text =
                            "\u2248" + NumberFormatter.formatDisplayNumber(sumLocal) + " $rate"
                }

                // Buy and sell open the same web page with a type query of buy or sell; the
                // language check picks which URL variant is used.
                itemView.findViewById<TextView>(R.id.fiat_header_buy).setOnClickListener(DebouncedClickListener({
                    (activity)?.let {
                        WebInfoActivity.start(it,
                                getString(R.string.market_fiat_trading),
                                ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(this@FiatFragment.context)) + "?type=buy")
                    }
                }))
                itemView.findViewById<TextView>(R.id.fiat_header_sell).setOnClickListener(DebouncedClickListener({
                    (activity)?.let {
                        WebInfoActivity.start(it,
                                getString(R.string.market_fiat_trading),
                                ApiEndpoints.getBuyCryptoUrl(LanguageHelper.isChinese(this@FiatFragment.context)) + "?type=sell")
                    }
                }))
                itemView.findViewById<TextView>(R.id.fiat_header_transfer).setOnClickListener(DebouncedClickListener({
                    (parentFragment)?.let {
                        // The transfer screen is started from the parent fragment with request
                        // code 101, so any result handling has to use that fragment and that code.
                        TransferActivity.startForResultFromFragment(it, TransferActivity.FROM_FIAT_TO_SPOT, 101)
                    }
                    // Records the transfer tap for analytics after the screen has been started.
                    SensorsTracker.AssetTracker.trackTransferClick("\u6cd5\u5e01\u8d44\u4ea7")
                }))
                if (!searchWatched) {
                    searchWatched = true
                    itemView.findViewById<AppCompatEditText>(R.id.account_assets_fiat_search)
                            .addTextChangedListener(SearchTextWatcher(this@FiatFragment))
                }
                // Taps on the view over the label toggle the filter; the icon is passed in so
                // handleHideSmallClick can redraw the checkbox state.
                itemView.findViewById<View>(R.id.fiat_hide_small_label_masker).setOnClickListener(DebouncedClickListener({
                    val icon = itemView.findViewById<FontIconTextView>(R.id.fiat_hide_small_icon)
                    this@FiatFragment.handleHideSmallClick(icon)
                }))
                itemView.findViewById<FontIconTextView>(R.id.account_assets_fiat_eye).setOnDebouncedClickListener(
                        this@FiatFragment)
                itemView.findViewById<TextView>(R.id.account_assets_history).setOnDebouncedClickListener(
                    this@FiatFragment
                )
            }

            /**
             * The balance is masked with four asterisks when the flag is set; the local estimate
             * is hidden whenever it equals zero, masked or not.
             */
            fun bind(coin: FiatWallet) {
                GlideUtils.withContext(itemView.context)
                        .load(EndpointChecker.resolveUrl(coin.coinIcon))
                        .placeholder(R.drawable.pic_coin_default)
                        .into(itemView.findViewById<ImageView>(R.id.flat_coin_logo))
                itemView.findViewById<DINTextVIew>(R.id.flat_coin_name).text = coin.coinName
                itemView.findViewById<TextView>(R.id.flat_coin_full_name).text = coin.coinFullName
                itemView.findViewById<ThousandsView>(R.id.flat_balance).text =
                        if (Provider.instance.isFunShow()) "****" else coin.totalBalance.formatBalance()
                // BigDecimal.compareTo ignores scale, so a value of 0.00 counts as zero just as 0
                // does.
                if (NumberUtil.toBigDecimal(coin.totalLocalBalance).compareTo(BigDecimal.ZERO) == 0) {
                    itemView.findViewById<ThousandsView>(R.id.flat_estimate).gone()
                } else {
                    itemView.findViewById<ThousandsView>(R.id.flat_estimate).show()
                    itemView.findViewById<ThousandsView>(R.id.flat_estimate).text =
                            if (Provider.instance.isFunShow())
                                "**** $rate"
                            else "${NumberFormatter.limitDecimals(coin.totalLocalBalance, 2)} $rate"

                }
            }

            /**
             * Passes the trimmed text to handleSearch on every edit, so clearing the box restores
             * the balance-filtered list.
             */
            inner class SearchTextWatcher(private val fragment: FiatFragment) : SimpleTextWatcher() {

                override fun afterTextChanged(s: Editable?) {
                    val text = s.toString().trim()
                    fragment.handleSearch(text)
                }
            }
        }
    }

    private fun handleHideSmallClick(icon: FontIconTextView) {
        // The list is rebuilt from all wallets with the balance filter and the current query applied.
        hideSmall = !hideSmall
        displayedWallets.clear()
        if (hideSmall) {
            // Checked state uses the primary colour and unchecked the secondary, so the icon shows
            // which filter is active.
            icon.setText(getString(R.string.app_icon_checkbox_on))
            icon.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_primary))
            wallets.forEach { wallet ->
                if (NumberUtil.toDouble(wallet.totalBTCBalance) != 0.0) {
                    displayedWallets.add(wallet)
                }
            }
        } else {
            icon.setText(getString(R.string.app_icon_checkbox_off))
            icon.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_secondary))
            displayedWallets.addAll(wallets)
        }
        // handleSearch clears displayedWallets again and refills it, so its result with both
        // filters is what the adapter finally shows.
        handleSearch(searchQuery)
    }

    /**
     * Stores the query for later reapplication, then refills displayedWallets: an empty query
     * keeps every wallet that passes the balance filter, and any other query also requires a name
     * match.
     */
    private fun handleSearch(text: String) {
        searchQuery = text
        displayedWallets.clear()
        if (text.isEmpty()) {
            if (hideSmall) {
                wallets.forEach { wallet ->
                    if (NumberUtil.toDouble(wallet.totalBTCBalance) != 0.0) {
                        displayedWallets.add(wallet)
                    }
                }
            } else {
                displayedWallets.addAll(wallets)
            }
            adapter?.notifyDataSetChanged()
            return
        }
        // Matching is a case-insensitive substring test on coinName only, not coinFullName; for
        // example, the query "eu" matches a coin name "EUR".
        wallets.forEach { wallet ->
            val fullName: String = wallet.coinName.lowercase(Locale.getDefault())
            val lowerCaseText = text.lowercase(Locale.getDefault())
            if (fullName.contains(lowerCaseText)) {
                if (hideSmall) {
                    if (NumberUtil.toDouble(wallet.totalBTCBalance) != 0.0) {
                        displayedWallets.add(wallet)
                    }
                } else {
                    displayedWallets.add(wallet)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

}
