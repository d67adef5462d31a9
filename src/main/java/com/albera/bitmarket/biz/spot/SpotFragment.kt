/*
 * Shows the spot account's coin list under a header with totals, live search, a
 * hide-small-balances switch and deposit, withdraw, transfer, history and balance-mask actions. It
 * shares an AssetsViewModel with its parent fragment. A coin-list result refills the view model's
 * assetCoins and requests balances, and the balance result merges wallet amounts into those coins,
 * sorts them and rebuilds the local lists. allCoins holds the coins matching the search, and
 * displayCoins is that set after the small-balance filter; the adapter reads displayCoins with the
 * header at position 0. Withdraw runs as a chain (withdraw limit, then user info) that opens the
 * next screen only while pendingDepositAddress is set.
 */
package com.albera.bitmarket.biz.spot

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.assets.AssetsFragment2
import com.albera.bitmarket.biz.account.assets.AssetsViewModel
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.data.model.AssetCoins
import com.albera.bitmarket.biz.account.data.model.BalanceCoins
import com.albera.bitmarket.biz.account.data.model.SpotAssetsDetail
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.account.data.model.Wallet
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.spot.withdraw.WithdrawActivity
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.history.TradingCryptoHistoryActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.BaseApplication
import com.albera.core.config.http.EndpointChecker
import com.albera.core.event.LiveDataBus
import com.albera.core.ext.NumberUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker.AssetTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.StringUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Locale

/**
 * Implements View.OnClickListener so the header buttons, eye icon and history link all route
 * through onClick, which dispatches by view id.
 */
class SpotFragment : BaseFragment(), View.OnClickListener {

    /**
     * Taken from the parent fragment in onCreate; stays null when there is no parent, and then no
     * observers are attached and filterCoins returns at once.
     */
    private var assetsViewModel: AssetsViewModel? = null
    private var adapter: SpotAdapter? = null
    /**
     * When true, coins whose totalBTCBalance parses to exactly 0.0 are left out of displayCoins;
     * starts false.
     */
    private var hideSmallBalances = false
    /**
     * Set by the withdraw click and cleared in onUserInfoLoaded, so a user-info result opens a
     * screen only once per withdraw click.
     */
    private var pendingDepositAddress = false
    /**
     * The withdraw click resets this to null; when non-null, onUserInfoLoaded opens
     * WithdrawActivity for this coin instead of AssetCoinsDepositActivity.
     */
    private var selectedCoin: AssetCoin? = null
    /**
     * Last trimmed search text, kept so a balance refresh can reapply the same filter.
     */
    private var searchKeyword = ""

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private val displayCoins = ArrayList<AssetCoin>()
    /**
     * Coins matching the current search before the small-balance filter; toggleHideSmall rebuilds
     * displayCoins from it, so toggling keeps the search result.
     */
    private val allCoins = ArrayList<AssetCoin>()

    /**
     * Header totals shown until the first balance result arrives; sumAssetsLocal is then truncated
     * to the response's priceScale.
     */
    private var sumAssetsBtc: String = "0"
    private var sumAssetsLocal: String = "0"
    /**
     * Header currency label; starts from the app config and is replaced by the balance response's
     * currencySymbol, while coin rows read the config rate directly.
     */
    private var rate: String = MyApplication.getInstance().config.rate


    /**
     * Flips the flag, swaps the checkbox glyph and colour, and rebuilds displayCoins from allCoins
     * only. Example: allCoins holds BTC worth 0.5 BTC and ETH worth 0; switching on shows BTC
     * alone, switching off shows both.
     */
    private fun toggleHideSmall(icon: FontIconTextView) {
        hideSmallBalances = !hideSmallBalances
        displayCoins.clear()
        if (hideSmallBalances) {
            icon.text = getString(R.string.app_icon_checkbox_on)
            icon.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_primary))
            for (item in allCoins) {
                if (NumberUtil.toDouble(item.totalBTCBalance) != 0.0) {
                    displayCoins.add(item)
                }
            }
        } else {
            icon.text = getString(R.string.app_icon_checkbox_off)
            icon.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_secondary))
            displayCoins.addAll(allCoins)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilds both lists from the view model's full assetCoins, dereferenced with !!, so a null
     * list throws. Matching is a case-insensitive substring test on coinShortName in the default
     * locale: "Bt" lowercases to "bt" and matches "BTC".
     */
    private fun filterCoins(text: String) {
        val viewModel = assetsViewModel ?: return
        displayCoins.clear()
        allCoins.clear()
        // Empty text restores the full set: allCoins gets every coin, displayCoins every coin or
        // only those with a nonzero BTC value.
        if (text.isEmpty()) {
            if (hideSmallBalances) {
                for (item in viewModel.assetCoins!!) {
                    if (NumberUtil.toDouble(item.totalBTCBalance) != 0.0) {
                        displayCoins.add(item)
                    }
                }
            } else {
                displayCoins.addAll(viewModel.assetCoins!!)
            }
            adapter?.notifyDataSetChanged()
            allCoins.addAll(viewModel.assetCoins!!)
            return
        }
        for (item in viewModel.assetCoins!!) {
            val coinName = item.coinShortName.lowercase(Locale.getDefault())
            val keyword = text.lowercase(Locale.getDefault())
            if (coinName.contains(keyword)) {
                if (hideSmallBalances) {
                    if (NumberUtil.toDouble(item.totalBTCBalance) != 0.0) {
                        displayCoins.add(item)
                    }
                } else {
                    displayCoins.add(item)
                }
                // allCoins takes every match, including zero-balance ones, so switching the filter
                // off later shows them again.
                allCoins.add(item)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun showSecurityTips() {
        SecurityTipsActivity.start(requireContext(), 1)
    }

    override fun getLayoutId(): Int = R.layout.spot_account_assets_bottom

    /**
     * Redraws header and rows from the current lists and mask state without rebuilding the lists.
     */
    fun notifyListChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.spot_header_deposit -> {
                AssetTracker.trackDepositClick("资产", "数字货币列表")
                val user = UserSessionManager.getUser()
                // With no logged-in user the click does nothing.
                if (user != null) {
                    // A spacing of 0 sends the user to SecurityTipsActivity with type 1 instead of
                    // the deposit flow.
                    if (user.spacing == 0) {
                        showSecurityTips()
                    } else {
                        val securityCheck = ForbiddenCheck(requireActivity())
                        // The deposit screen opens only when ForbiddenCheck reports the country as
                        // not forbidden, with request code 0xA1.
                        if (!securityCheck.isCountryForbidden()) {
                            activity?.let {
                                AssetCoinsDepositActivity.start(it, 0xA1)
                            }
                        }
                    }
                }
            }

            R.id.spot_header_withdraw -> {
                AssetTracker.trackWithdrawalClick("资产", "数字货币列表")
                val user = UserSessionManager.getUser()
                if (user != null) {
                    if (user.spacing == 0) {
                        SecurityTipsActivity.start(requireContext(), 3)
                    } else if (user.visible || user.enabled && user.clickable) {
                        pendingDepositAddress = true
                        selectedCoin = null
                        assetsViewModel?.requestWithdrawLimit(null)
                    } else {
                        activity?.let {
                            startActivity(Intent(it, SecurityTipsActivity::class.java))
                        }
                    }
                }
            }

            R.id.spot_header_transfer -> {
                AssetTracker.trackTransferClick("现货交易")

                parentFragment?.let {
                    // The parent must be AssetsFragment2, or this cast throws. Its visibility
                    // state only selects the transfer type, FROM_SPOT_TO_FUTURE or FROM_SPOT_TO_FIAT.
                    // The request code is 101 in both cases.
                    if ((it as AssetsFragment2).isDefaultVisible()) {
                        TransferActivity.startForResult(
                            requireActivity(),
                            TransferActivity.FROM_SPOT_TO_FUTURE, 101
                        )
                    } else {
                        TransferActivity.startForResult(
                            requireActivity(),
                            TransferActivity.FROM_SPOT_TO_FIAT, 101
                        )
                    }
                }
            }

            R.id.account_assets_spot_eye -> {
                // Flips the mask held by Provider, which bindHeader and bindCoin read on their
                // next bind, and posts an empty event on the visibility refresh channel.
                Provider.instance.setFunShow(!Provider.instance.isFunShow())
                LiveDataBus.getInstance().getChannel("event_key_refresh_assets_visible")
                    .postValue(Any())
            }

            R.id.account_assets_history -> {
                TradingCryptoHistoryActivity.start(requireContext())
            }

            else -> {}
        }
    }

    /**
     * The view model comes from the parent's ViewModelProvider, so it is the instance scoped to
     * the parent fragment. Observers use the fragment, not its view, as lifecycle owner, so they
     * are registered once per fragment instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        assetsViewModel =
            parentFragment?.let { ViewModelProvider(it).get(AssetsViewModel::class.java) }
        assetsViewModel?.coinListState?.observe(this) { onAssetCoinsLoaded(it) }
        assetsViewModel?.balanceCoinsLiveData?.observe(this) { onBalancesLoaded(it) }
        assetsViewModel?.withdrawLimitLiveData?.observe(this) { onAssetsRefreshed(it) }
        assetsViewModel?.userInfoLiveData?.observe(this) { onUserInfoLoaded(it) }
    }

    /**
     * The adapter wraps displayCoins by reference. The RecyclerView lookup uses !!, so a layout
     * without assets_icons throws here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter =
            SpotAdapter(
                displayCoins
            )
        this.view?.findViewById<RecyclerView>(R.id.assets_icons)!!.setAdapter(adapter)
    }

    /**
     * Only a successful withdraw-limit response moves on to the user-info request; otherwise the
     * chain stops and pendingDepositAddress stays set.
     */
    private fun onAssetsRefreshed(response: BaseRespondModel<*>) {
        if (response.success) {
            assetsViewModel?.requestUserInfo()
        }
    }

    /**
     * Acts only on success with non-null kycInfo while the flag is set; the flag is cleared before
     * navigating. With a level of 1 or more and no selectedCoin, AssetCoinsDepositActivity opens
     * with 0xA2; a lower level opens SecurityTipsActivity.
     */
    private fun onUserInfoLoaded(response: BaseRespondModel<*>) {
        if (!response.success) return
        val userInfo = response.data as UserInfo
        val kycInfo = userInfo.kycInfo
        if (kycInfo != null) {
            val status = kycInfo.kycStatus
            if (pendingDepositAddress) {
                pendingDepositAddress = false
                val levelInfo = userInfo.levelInfo
                // Examples: null levelInfo defaults to 2 and passes; level 0 goes to
                // SecurityTipsActivity.
                val level = levelInfo?.level ?: 2
                if (level >= 1 || userInfo.levelInfo?.level == 10 || userInfo.levelInfo?.level == 11) {
                    if (selectedCoin != null) {
                        val coinType = selectedCoin!!.coinType
                        val coinName = selectedCoin!!.coinShortName
                        WithdrawActivity.startForResult(this, coinType, coinName, 193)
                    } else {
                        activity?.let {
                            AssetCoinsDepositActivity.start(it, 0xA2)
                        }
                    }
                } else {
                    activity?.startActivity(
                        Intent(activity, SecurityTipsActivity::class.java)
                    )
                }
            }
        }
    }

    /**
     * Ignores any status other than SUCCESS and null data. On success it clears and refills the
     * view model's assetCoins in place, then requests balances; the list is shown only after
     * onBalancesLoaded merges amounts into it. An unsuccessful response shows an error toast.
     */
    private fun onAssetCoinsLoaded(resource: Resource<*>) {
        val response: BaseRespondModel<*>
        if (resource.status == DataStatus.SUCCESS
            && resource.data as BaseRespondModel<*>? != null
        ) {
            response = resource.data as BaseRespondModel<*>
            if (response.success) {
                val coinsData = response.data as AssetCoins
                val newCoins = ArrayList(coinsData.assetCoinList)

                // 更新数据源
                assetsViewModel?.assetCoins?.clear()
                assetsViewModel?.assetCoins?.addAll(newCoins)
                assetsViewModel?.requestBalanceCoins()
            } else {
                ErrorResponseHandler.showErrorToast(response, BaseApplication.Companion.getInstance())
            }
        }
    }

    private fun onBalancesLoaded(asset: Resource<*>) {
        val activeCoins: MutableList<Wallet> = ArrayList()
        val response: BaseRespondModel<*>
        if (asset.status == DataStatus.SUCCESS
            && asset.data as BaseRespondModel<*>? != null
        ) {
            response = asset.data as BaseRespondModel<*>
            if (response.success) {
                for (wallet in (response.data as BalanceCoins).walletList) {
                    // Wallets with a zero total are skipped, so their coins keep the 0.0 values
                    // set below.
                    if (wallet.totalBalance.toFloat() == 0.0f) continue
                    activeCoins.add(wallet)
                }
                val viewModel = assetsViewModel
                if (viewModel != null) {
                    for (coin in viewModel.assetCoins!!) {
                        // Every coin is first collapsed and reset to zero, so a coin whose wallet
                        // is now empty or absent keeps no amounts from the previous load.
                        coin.isExpand = false
                        coin.totalBalance = "0.0"
                        coin.totalBTCBalance = "0.0"
                        coin.totalLocalBalance = "0.0"
                        coin.availableBalance = "0.0"
                        coin.availableLocalBalance = "0.0"
                        coin.frozenBalance = "0.0"
                        coin.frozenLocalBalance = "0.0"
                        for (wallet2 in activeCoins) {
                            // Matching is by coinType; if several wallets share a coinType, the
                            // last one's amounts win.
                            if (coin.coinType != wallet2.coinType) continue
                            coin.totalBalance = wallet2.totalBalance
                            coin.totalBTCBalance = wallet2.totalBTCBalance
                            coin.totalLocalBalance = wallet2.totalLocalBalance
                            coin.availableBalance = wallet2.availableBalance
                            coin.availableLocalBalance = wallet2.availableLocalBalance
                            coin.frozenBalance = wallet2.frozenBalance
                            coin.frozenLocalBalance = wallet2.frozenLocalBalance
                        }
                    }
                    if (viewModel.assetCoins!!.size > 1) {
                        // The lambda names its parameters o2, o1, so compareValues receives
                        // (second, first) and the order is descending by totalLocalBalance.
                        // Example: local values 5.0 and 20.0 sort as 20.0, 5.0.
                        viewModel.assetCoins!!.sortWith { o2, o1 ->
                            kotlin.comparisons.compareValues(
                                NumberUtil.toDouble(o1.totalLocalBalance),
                                NumberUtil.toDouble(o2.totalLocalBalance)
                            )
                        }
                    }
                    // Rebuilds the lists from the sorted full set, then reapplies an active
                    // search, which rebuilds both lists again.
                    allCoins.clear()
                    allCoins.addAll(viewModel.assetCoins!!)
                    displayCoins.clear()
                    if (hideSmallBalances) {
                        for (coin in allCoins) {
                            if (NumberUtil.toDouble(coin.totalBTCBalance) != 0.0) {
                                displayCoins.add(coin)
                            }
                        }
                    } else {
                        displayCoins.addAll(viewModel.assetCoins!!)
                    }
                    if (searchKeyword.isNotEmpty()) filterCoins(searchKeyword)
                }
                sumAssetsBtc = (response.data as BalanceCoins).sumAssetsBtc
                // The truncated local sum is asserted non-null with !!.
                sumAssetsLocal = StringUtils.truncateDecimals(
                    (response.data as BalanceCoins).sumAssetsLocal,
                    (response.data as BalanceCoins).priceScale
                )!!
                rate = (response.data as BalanceCoins).currencySymbol
                adapter?.notifyDataSetChanged()
            } else {
                ErrorResponseHandler.showErrorToast(asset.data, BaseApplication.Companion.getInstance())
            }
        }
    }

    /**
     * Shows a header row at position 0 followed by one row per coin, so the item count is
     * coins.size + 1 and a coin row reads coins[position - 1]: position 3 shows coins[2].
     */
    inner class SpotAdapter(private val coins: MutableList<AssetCoin>) :
        RecyclerView.Adapter<SpotAdapter.SpotViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotViewHolder {
            // View type 0 is the header; every other type inflates the coin row layout.
            return if (viewType == 0) {
                SpotViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.spot_account_assets_header, parent, false)
                )
            } else {
                SpotViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.spot_account_assets_coin, parent, false)
                )
            }
        }

        override fun onBindViewHolder(holder: SpotViewHolder, position: Int) {
            if (position == 0) {
                holder.bindHeader()
            } else {
                holder.bindCoin(coins[position - 1])
            }
        }

        override fun getItemCount(): Int {
            return coins.size + 1
        }

        // 每个位置各用一种类型，类型 0 为头部
        override fun getItemViewType(position: Int): Int {
            // Because no other position shares type 0, the header holder and its
            // searchWatcherAdded flag are reused only for position 0.
            return position
        }

        inner class SpotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Stops bindHeader from adding another search TextWatcher each time it reruns on this
             * holder.
             */
            private var searchWatcherAdded = false

            fun bindCoin(coin: AssetCoin) {
                // A USD row gets canRecharge and canWithdraw set to false on the model object
                // itself.
                if (coin.coinShortName == "USD") {
                    coin.canRecharge = false
                    coin.canWithdraw = false
                }
                GlideUtils.withContext(itemView.context)
                    .load(EndpointChecker.resolveUrl(coin.iconUrl))
                    .placeholder(R.drawable.pic_coin_default)
                    .into(itemView.findViewById<ImageView>(R.id.spot_coin_logo))
                itemView.findViewById<DINTextVIew>(R.id.spot_coin_name)
                    .setText(coin.coinShortName)
                itemView.findViewById<TextView>(R.id.spot_coin_full_name)
                    .setText(coin.coinName)
                val spotBalance = itemView.findViewById<ThousandsView>(R.id.spot_balance)
                // The balance shows **** while the Provider mask is on.
                if (Provider.instance.isFunShow())
                    spotBalance.setText("****")
                else
                    spotBalance.setText(coin.totalBalance.formatBalance())
                // BigDecimal compareTo ignores scale, unlike equals, so "0.0" and "0" both hide
                // the estimate.
                if (NumberUtil.toBigDecimal(coin.totalBalance)
                        .compareTo(BigDecimal.ZERO) == 0
                ) {
                    ViewUtils.gone(itemView.findViewById<ThousandsView>(R.id.spot_estimate))
                } else {
                    ViewUtils.visible(itemView.findViewById<ThousandsView>(R.id.spot_estimate))
                    // Shows totalLocalBalance limited to 2 decimals plus the config rate, or ****
                    // plus the rate while masked.
                    itemView.findViewById<ThousandsView>(R.id.spot_estimate).setText(
                        if (Provider.instance.isFunShow()) "****" + " " + MyApplication.getInstance()
                            .config.rate else NumberFormatter.limitDecimals(
                            coin.totalLocalBalance,
                            2
                        ) + " " + MyApplication.getInstance().config.rate)
                }
                // Tapping a row opens the detail screen with a SpotAssetsDetail filled from this
                // coin.
                ViewUtils.setClickListener(itemView) {
                    val detail = SpotAssetsDetail()
                    detail.copyFrom(coin)
                    SpotAssetsDetailActivity.start(this@SpotFragment, detail)
                }
            }

            @SuppressLint("SetTextI18n")
            fun bindHeader() {
                if (Provider.instance.isFunShow()) {
                    itemView.findViewById<ThousandsView>(R.id.spot_balances_btc).setText("*******")
                    ViewUtils.gone(itemView.findViewById<DINTextVIew>(R.id.spot_balances_currency))
                    itemView.findViewById<FontIconTextView>(R.id.account_assets_spot_eye)
                        .setText(R.string.assets_icon_eye_off)
                } else {
                    itemView.findViewById<FontIconTextView>(R.id.account_assets_spot_eye)
                        .setText(R.string.assets_icon_eye)
                    ViewUtils.visible(itemView.findViewById<DINTextVIew>(R.id.spot_balances_currency))
                    itemView.findViewById<ThousandsView>(R.id.spot_balances_btc)
                        .setText(sumAssetsBtc.formatBalance())
                    itemView.findViewById<DINTextVIew>(R.id.spot_balances_currency)
                        .setText(
                            " ≈ " + NumberFormatter.addThousandsSeparator(sumAssetsLocal) + " " + rate
                        )
                }
                if (!searchWatcherAdded) {
                    searchWatcherAdded = true
                    itemView.findViewById<AppCompatEditText>(R.id.account_assets_spot_ed_search)
                        .addTextChangedListener(object : SimpleTextWatcher() {
                            override fun afterTextChanged(s: Editable?) {
                                // Each text change trims the input, stores it and refilters, so
                                // the search runs live as the user types.
                                searchKeyword = s.toString().trim()
                                filterCoins(searchKeyword)
                            }
                        })
                }
                // Returning true consumes every editor action, so the keyboard action key triggers
                // nothing here.
                itemView.findViewById<AppCompatEditText>(R.id.account_assets_spot_ed_search)
                    .setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                        true
                    }
                // The header buttons go through DebouncedClickListener to the fragment's onClick.
                itemView.findViewById<TextView>(R.id.spot_header_deposit)
                    .setOnClickListener(DebouncedClickListener(this@SpotFragment))
                itemView.findViewById<TextView>(R.id.spot_header_withdraw)
                    .setOnClickListener(DebouncedClickListener(this@SpotFragment))
                itemView.findViewById<TextView>(R.id.spot_header_transfer)
                    .setOnClickListener(DebouncedClickListener(this@SpotFragment))
                // A separate masker view takes taps on the hide-small label and passes the
                // checkbox icon to toggleHideSmall.
                itemView.findViewById<View>(R.id.spot_hide_small_label_masker)
                    .setOnClickListener(DebouncedClickListener({ v: View? ->
                        toggleHideSmall(
                            itemView.findViewById<FontIconTextView>(R.id.spot_hide_small_icon)
                        )
                    }))
                // The eye icon and history link also reach onClick, through
                // ViewUtils.setAntiShakeListener.
                ViewUtils.setAntiShakeListener(
                    itemView.findViewById<FontIconTextView>(R.id.account_assets_spot_eye),
                    this@SpotFragment
                )
                ViewUtils.setAntiShakeListener(
                    itemView.findViewById<TextView>(R.id.account_assets_history),
                    this@SpotFragment
                )
            }
        }
    }

    companion object
}
