/*
 * Shows the spot-account asset list: a header row with totals, a search box and action buttons,
 * followed by one expandable row per coin. The fragment shares AssetsViewModel with its parent
 * fragment. The assetCoinsResult observer fills the view model's coinList and requests balances.
 * The balanceResult observer then merges wallets into coinList, sorts it and rebuilds allCoins and
 * displayCoins. Search text and the hide-small-assets flag narrow displayCoins, which the adapter
 * reads directly. Withdrawals first refresh the user info, and the userInfoResult observer then
 * checks KYC status and opens the withdraw screen for selectedCoin or a coin picker.
 */
package com.albera.bitmarket.biz.account.assets

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.data.model.Wallet
import com.albera.bitmarket.biz.common.TradeMapTransmit
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.deposit.DepositActivity
import com.albera.bitmarket.biz.trading.exchange.ExchangeActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.biz.trading.withdraw.WithdrawActivity
import com.albera.bitmarket.biz.account.data.Provider as AccountProvider
import com.albera.bitmarket.util.ErrorHandler
import com.albera.bitmarket.util.DialogHelper
import com.albera.core.BaseApplication
import com.albera.core.image.url.IconUrlHelper
import com.albera.core.model.WithdrawCoinBean
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseFragment
import com.albera.core.util.ActivityTracker
import com.albera.core.util.AccountStore
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.ImageLoader
import com.albera.core.util.NumberFormatter
import com.albera.core.util.PercentFormatter
import com.albera.core.util.TextWatcherAdapter
import com.albera.core.ext.ViewUtils as ViewVisibility
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import com.albera.core.widget.NoPaddingTextView

class SpotFragment : BaseFragment(), View.OnClickListener {

    /**
     * SpotAdapter holds this exact list, so every rebuild clears and refills it in place and then
     * notifies the adapter; assigning a new list would leave the adapter showing the old one.
     */
    private val displayCoins = ArrayList<AssetCoin>()

    // 未过滤小额资产的列表
    private val allCoins = ArrayList<AssetCoin>(

    )
    /**
     * Filled from the balance response and used only in the expanded row's estimate label.
     */
    private var currencySymbol = ""
    private var adapter: SpotAdapter? = null
    /**
     * Trimmed search text, kept so that a later balance refresh can apply the same filter again.
     */
    private var searchText = ""

    /**
     * totalBtc and totalLocal are the header totals; they stay "0" until the first successful
     * balance response.
     */
    private var totalBtc = "0"
    private var totalLocal = "0"
    /**
     * Suffix shown after the local total. It starts from the app config and is replaced by the
     * response's currency symbol.
     */
    private var rate: String? = null

    private var hideSmallCoins = false
    /**
     * pendingWithdraw and selectedCoin are set just before requestUserInfo and consumed once by
     * the userInfoResult observer; a null selectedCoin means the header button started the flow,
     * so a coin picker opens.
     */
    private var pendingWithdraw = false
    private var selectedCoin: AssetCoin? = null

    /**
     * One slot shared by all rows: it holds the pair mapping of the coin expanded most recently,
     * and openExchange reads it.
     */
    private var tradeMapTransmit : TradeMapTransmit ?= null

    /**
     * Stays null when there is no parent fragment; every observer registration and call below is
     * then skipped.
     */
    private var viewModel: AssetsViewModel? = null

    init {
        // Reads the rate at construction so the header has a suffix before any balance response
        // arrives.
        val myApp = MyApplication.getInstance()
        val userInfoBean = myApp.config
        rate = userInfoBean.rate
    }

    /**
     * Handles the three header buttons, which bindHeader wires through DebouncedClickListener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.spot_header_deposit -> {
                // Opens the coin picker with 161; the header withdraw path uses 162 instead.
                activity?.let {  AssetCoinsActivity.start(it, 161) }
            }
            R.id.spot_header_withdraw -> {
                // With no logged-in user, the withdraw button does nothing.
                val u = AccountStore.currentUser()
                if(u != null) {
                    // 未绑定谷歌验证，且邮箱与手机未同时绑定时，先引导完成安全设置
                    if (!u.bindGoogle && (!u.bindEmail || !u.bindPhone)) {
                        activity?.let {
                            startActivity(Intent(it,SecurityTipsActivity::class.java))
                        }
                    } else {
                        pendingWithdraw = true
                        // Clears any coin left from a row withdraw so the observer opens the
                        // picker instead.
                        selectedCoin = null
                        // 先刷新用户信息，在 userInfoResult 的回调里继续提现流程
                        viewModel?.requestUserInfo(null)
                    }
                }
            }
            R.id.spot_header_transfer -> {
                val accountFragment = parentFragment
                accountFragment?.let {
                    // If the parent asks to switch tabs, tab 4 of MainActivity is selected instead
                    // of opening TransferActivity; under any other host activity nothing happens.
                    if((accountFragment as AssetsFragment).shouldSwitchTab()) {
                    if(activity is MainActivity) {
                        (activity as MainActivity).selectTab(4)
                    }
                } else {
                    TransferActivity.start(requireActivity(),241,101)
                }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragment?.let {
            // The view model is scoped to the parent fragment, so sibling fragments under the same
            // parent share its coinList and results.
            viewModel = ViewModelProvider(it).get(AssetsViewModel::class.java)
        }
        // First step of the load chain. Observers use the fragment itself as owner, so they stay
        // registered across view recreation until the fragment is destroyed.
        viewModel?.assetCoinsResult?.observe(this, Observer { b ->
            if (b.status == DataStatus.SUCCESS) {
                b.data?.let {
                    if(it.success) {
                        val newCoins = it.data.assetCoinList
                        // Replaces coinList in place, then fetches balances; the balance observer
                        // fills in the amounts.
                        viewModel?.coinList?.clear()
                        viewModel?.coinList?.addAll(newCoins)
                        viewModel?.requestBalances()
                    } else {

                        ErrorHandler.handle(it, BaseApplication.getInstance())
                    }
                }
            }
        })

        // Second step: merges wallet balances into coinList and rebuilds both display lists.
        viewModel?.balanceResult?.observe(this, Observer { b ->
            if (b.status == DataStatus.SUCCESS) {
                b.data?.let {

                    val coins = ArrayList<Wallet>()
                    // Drops wallets whose total parses to zero, for example "0" or "0.00".
                    if(it.success) it.data.walletList.forEach { n ->
                        if(n.totalBalance.toFloat() != 0f) {
                            coins.add(n)
                        }
                    }
                    // Every coin is first reset to zero and collapsed, then overwritten by the
                    // wallet with the same coinType. Coins without a wallet keep "0.0", and if two
                    // wallets share a coinType, the last one wins.
                    if(it.success) {
                        viewModel?.let { vm ->
                            vm.coinList.forEach { c ->
                                c.isExpand = false
                                c.totalBalance = "0.0"
                                c.totalBTCBalance = "0.0"
                                c.totalLocalBalance = "0.0"
                                c.availableBalance = "0.0"
                                c.frozenBalance = "0.0"
                                coins.forEach { co ->
                                    if(c.coinType == co.coinType) {
                                        c.totalBalance = co.totalBalance
                                        c.totalBTCBalance = co.totalBTCBalance
                                        c.totalLocalBalance = co.totalLocalBalance
                                        c.availableBalance = co.availableBalance
                                        c.frozenBalance = co.frozenBalance
                                    }
                                }
                            }
                            val list = vm.coinList
                            // Sorting runs only for two or more coins. For example, local balances
                            // 5, 120 and 30 end up ordered 120, 30, 5.
                            if(list.size > 1) {
                                vm.coinList.sortWith(AssetCoinLocalBalanceComparator())
                            }
                            allCoins.clear()
                            allCoins += vm.coinList
                            displayCoins.clear()
                            // Hides coins worth less than 0.01 BTC. For example, 0.005 is hidden
                            // while 0.01 stays.
                            if(hideSmallCoins) {
                                allCoins.forEach { c ->
                                    if(c.totalBTCBalance.toDouble() >= 0.01) {
                                        displayCoins += c
                                    }
                                }
                            } else {
                                displayCoins += vm.coinList
                            }
                            // Reapplies the current search, which rebuilds both lists from
                            // coinList again.
                            if (searchText.isNotEmpty()) filterCoins(searchText)
                            this@SpotFragment.currencySymbol = it.data.currencySymbol
                        }
                        // The header totals update on success even when viewModel is null.
                        totalBtc = it.data.sumAssetsBtc
                        totalLocal = PercentFormatter.format(it.data.sumAssetsLocal, it.data.priceScale)
                        // The header then reads " = <totalLocal> <currency symbol>".
                        rate = it.data.currencySymbol
                        adapter?.notifyDataSetChanged()
                    } else {
                        ErrorHandler.handle(b.data, BaseApplication.getInstance())
                    }
                }
            }
        })

        // After a successful action, the observer asks the view model to refresh.
        viewModel?.actionResult?.observe(this, Observer { b ->
            if(b.success) {
                viewModel?.refresh()
            }
        })

        // Copies the fresh account and KYC fields into the cached user; a bind flag counts as true
        // only when the server sends "T".
        viewModel?.userInfoResult?.observe(this, Observer {
            if(it.success) {
                val user = AccountStore.currentUser()
                it.data.let { info ->
                    user?.areaCode = info.accountInfo?.areaCode
                    user?.bindEmail = info.accountInfo?.bindEmail == "T"
                    user?.bindPhone = info.accountInfo?.bindPhone == "T"
                    user?.bindGoogle = info.accountInfo?.bindGoogle =="T"
                    user?.userIntroNo = info.accountInfo?.userIntroNo
                    // introUserTotal is overwritten only when the response carries a value.
                    info.accountInfo?.introUserTotal?.let{
                        user?.introUserTotal = it
                    }
                    user?.email = info.accountInfo?.email
                    user?.phone = info.accountInfo?.phone
                    user?.country = info.kycInfo?.country
                    // The withdraw continuation runs only when kycStatus is present; if it is
                    // null, pendingWithdraw stays set until a later user-info result.
                    info.kycInfo?.kycStatus?.let { kycStatus ->
                        user?.kycStatus = kycStatus
                        if(pendingWithdraw) {
                            pendingWithdraw = false
                            // Any KYC status other than 1 sends the user to the security tips
                            // screen instead of withdrawing.
                            if(!(kycStatus == 1)) {
                                activity?.let {
                                    it.startActivity(Intent(activity,SecurityTipsActivity::class.java))
                                }
                            } else {
                                if(selectedCoin != null) {
                                    // Builds the withdraw request from the chosen coin; needMemo
                                    // turns the integer 1 into true and any other value into
                                    // false.
                                    val coin = WithdrawCoinBean()
                                    coin.coinShortName = selectedCoin!!.coinShortName
                                    coin.coinName = selectedCoin!!.coinName
                                    coin.coinType = selectedCoin!!.coinType
                                    coin.needMemo = selectedCoin!!.needMemo == 1
                                    coin.withdrawFee = selectedCoin!!.withdrawFee
                                    coin.availableBalance = selectedCoin!!.availableBalance
                                    coin.minWithdrawCount = selectedCoin!!.minWithdrawCount
                                    coin.withdrawPrecision = selectedCoin!!.withdrawPrecision
                                    coin.iconUrl = selectedCoin!!.iconUrl
                                    WithdrawActivity.startForResult(this@SpotFragment,coin,193)
                                } else {
                                    activity?.let { AssetCoinsActivity.start(it, 162) }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is created for each view over the same displayCoins list.
        adapter = SpotAdapter(displayCoins)
        view.findViewById<RecyclerView>(R.id.assets_icons).adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.account_assets_bottom
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Position 0 is the header and coin i sits at position i + 1, so three coins give four items.
     */
    inner class SpotAdapter(private val coins: List<AssetCoin>) : RecyclerView.Adapter<SpotAdapter.SpotViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpotViewHolder {
            val viewHolder: SpotViewHolder
            if (viewType == 0) {
                viewHolder = SpotViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.account_assets_spot_header, parent, false))
            } else {
                viewHolder = SpotViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.account_assets_spot_coin, parent, false))
            }
            return viewHolder
        }

        override fun onBindViewHolder(viewHolder: SpotViewHolder, position: Int) {
            if (position == 0) {
                viewHolder.bindHeader()
            } else {
                viewHolder.bindCoin(coins[position - 1])
            }
        }

        override fun getItemCount(): Int {
            return coins.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // The view type equals the position, so each position has its own type: only 0
            // inflates the header, and holders are never reused across positions.
            return position
        }

        inner class SpotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Stops the header from adding a second TextWatcher each time the same holder is
             * rebound.
             */
            private var searchWatched = false

            @SuppressLint("SetTextI18n")
            fun bindHeader() {
                // When assets are hidden, the BTC total is masked and the local-currency line is
                // hidden.
                if(AccountProvider.getInstance().isAssetsHidden()) {
                    itemView.findViewById<DINTextVIew>(R.id.spot_balances_btc).text = "*******"
                    ViewVisibility.hide(itemView.findViewById<DINTextVIew>(R.id.spot_balances_currency))
                } else {
                    ViewVisibility.show(itemView.findViewById<DINTextVIew>(R.id.spot_balances_currency))

                    itemView.findViewById<DINTextVIew>(R.id.spot_balances_btc).text = totalBtc
                    itemView.findViewById<DINTextVIew>(R.id.spot_balances_currency).text = " = " + totalLocal + " " + rate
                }
                if (!searchWatched) itemView.findViewById<AppCompatEditText>(R.id.spot_search).addTextChangedListener(object : TextWatcherAdapter() {
                    override fun afterTextChanged(editable: Editable?) {
                        val search = editable.toString()
                        // Stores the trimmed text and filters on it, so "  btc " searches for
                        // "btc".
                        searchText = search.trim()
                        filterCoins(search.trim())
                    }
                })
                searchWatched = true

                itemView.findViewById<AppCompatEditText>(R.id.spot_search).setOnEditorActionListener(SearchEditorActionListener)

                itemView.findViewById<TextView>(R.id.spot_header_deposit).setOnClickListener(DebouncedClickListener(this@SpotFragment))
                itemView.findViewById<TextView>(R.id.spot_header_withdraw).setOnClickListener(DebouncedClickListener(this@SpotFragment))
                itemView.findViewById<TextView>(R.id.spot_header_transfer).setOnClickListener(DebouncedClickListener(this@SpotFragment))

                // The icon and the label both toggle the filter and pass the icon so its checkbox
                // glyph can update.
                itemView.findViewById<FontIconTextView>(R.id.spot_hide_small_icon).setOnClickListener(DebouncedClickListener({
                    val icon = itemView.findViewById<FontIconTextView>(R.id.spot_hide_small_icon)
                    toggleHideSmall(icon)
                }))

                itemView.findViewById<TextView>(R.id.spot_hide_small_label).setOnClickListener(DebouncedClickListener({
                    val icon = itemView.findViewById<FontIconTextView>(R.id.spot_hide_small_icon)
                    toggleHideSmall(icon)
                }))
            }

            fun bindCoin(coin: AssetCoin) {
                // 这里禁用法币的充值和提现
                if(coin.coinShortName == "USD") {
                    // Changes the coin object itself, so these flags also stay off in coinList
                    // until a new coin list replaces the object.
                    coin.canRecharge = false
                    coin.canWithdraw = false
                }
                ImageLoader.with(itemView.context)
                        .load(IconUrlHelper.fullUrl(coin.iconUrl))
                        .placeholder(R.drawable.pic_coin_default)
                        .into(itemView.findViewById<ImageView>(R.id.spot_coin_logo))

                itemView.findViewById<NoPaddingTextView>(R.id.spot_coin_name).text = coin.coinShortName
                itemView.findViewById<TextView>(R.id.spot_coin_full_name).text = coin.coinName
                itemView.findViewById<DINTextVIew>(R.id.spot_balance).text = if(AccountProvider.getInstance().isAssetsHidden()) "****" else coin.totalBalance


                // Only an expanded row shows available, in-order and estimated amounts, each
                // masked when assets are hidden.
                if (coin.isExpand) {
                    ViewVisibility.show(itemView.findViewById<ConstraintLayout>(R.id.spot_operate))
                    ViewVisibility.hide(itemView.findViewById<View>(R.id.spot_divide1))
                    itemView.findViewById<DINTextVIew>(R.id.spot_available).text = if(AccountProvider.getInstance().isAssetsHidden()) "******" else NumberFormatter.format(coin.availableBalance)
                    itemView.findViewById<DINTextVIew>(R.id.spot_in_order).text = if(AccountProvider.getInstance().isAssetsHidden()) "******" else NumberFormatter.format(coin.frozenBalance)
                    itemView.findViewById<TextView>(R.id.spot_estimate_label).text = itemView.context.getString(R.string.fund_amount_format, currencySymbol)
                    itemView.findViewById<DINTextVIew>(R.id.spot_estimate).text = if(AccountProvider.getInstance().isAssetsHidden()) "****" else coin.totalLocalBalance

                    // A disabled action is dimmed to half alpha and its listener is cleared, so a
                    // listener bound earlier for another coin cannot fire.
                    if (coin.canWithdraw) {
                        itemView.findViewById<TextView>(R.id.spot_withdraw).alpha = 1f
                        itemView.findViewById<TextView>(R.id.spot_withdraw).setOnClickListener(DebouncedClickListener({ startWithdraw(coin) }))
                    } else {
                        itemView.findViewById<TextView>(R.id.spot_withdraw).alpha = 0.5f
                        itemView.findViewById<TextView>(R.id.spot_withdraw).setOnClickListener(null)
                    }
                    if (coin.canRecharge) {
                        itemView.findViewById<TextView>(R.id.spot_deposit).alpha = 1f
                        itemView.findViewById<TextView>(R.id.spot_deposit).setOnClickListener(DebouncedClickListener({ startDeposit(coin) }))
                    } else {
                        itemView.findViewById<TextView>(R.id.spot_deposit).alpha = 0.5f
                        itemView.findViewById<TextView>(R.id.spot_deposit).setOnClickListener(null)
                    }
                    // canTrade is set by toggleExpand from the trade mapping lookup before this
                    // row is rebound.
                    if (coin.canTrade) {
                            itemView.findViewById<TextView>(R.id.spot_trade).alpha = 1f
                            itemView.findViewById<TextView>(R.id.spot_trade).setOnClickListener(DebouncedClickListener({ openExchange() }))
                    } else {
                        itemView.findViewById<TextView>(R.id.spot_trade).alpha = 0.5f
                        itemView.findViewById<TextView>(R.id.spot_trade).setOnClickListener(null)
                    }
                } else {
                    ViewVisibility.show(itemView.findViewById<View>(R.id.spot_divide1))
                    ViewVisibility.hide(itemView.findViewById<ConstraintLayout>(R.id.spot_operate))
                }

                // Tapping anywhere on the row toggles its expansion.
                itemView.setOnClickListener(DebouncedClickListener({
                    toggleExpand(coin)
                }))
            }
        }
    }

    /**
     * Keeps at most one expanded row: the coin whose coinType matches is flipped and every other
     * coin is collapsed. The bean flips only if its coinType is found in coinList.
     */
    private fun toggleExpand(bean: AssetCoin) {
        ActivityTracker.track(activity)
        viewModel?.coinList?.let { coins ->
            for (coin in coins) {
                if (coin.coinType == bean.coinType) {
                    bean.isExpand = !bean.isExpand
                } else {
                    coin.isExpand = false
                }
            }
        }
        if(bean.isExpand) {
            // Looks up tradable pairs only on expansion, which also replaces the shared
            // tradeMapTransmit.
            bean.canTrade = resolveTradeMapping(bean)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Asks the market provider for a mapping among the coin's pairs against USDT, BTC, ETH, BMX
     * and BHD; for "ETH" the first candidate is "ETH/USDT". It stores the result for openExchange
     * and returns whether a mapping was found.
     */
    private fun resolveTradeMapping(coin: AssetCoin): Boolean {
        val marketMap = Provider.getInstance()
        val trades = marketMap.findMapping(coin.coinShortName + "/USDT", coin.coinShortName + "/BTC",
                coin.coinShortName + "/ETH", coin.coinShortName + "/BMX",
                coin.coinShortName + "/BHD")
        return if(trades != null) {
            tradeMapTransmit = TradeMapTransmit.CREATOR.fromMapping(trades)
            true
        } else {
            tradeMapTransmit = null
            false
        }
    }

    /**
     * Rebuilds from allCoins, which a search may already have narrowed, so the search filter
     * survives a toggle.
     */
    private fun toggleHideSmall(icon: FontIconTextView) {
        hideSmallCoins = !hideSmallCoins
        displayCoins.clear()
        if (hideSmallCoins) {
            icon.text = getString(R.string.app_icon_checkbox_on)
            for (c in allCoins) {
                if (c.totalBTCBalance.toDouble() >= 0.01) {
                    displayCoins.add(c)
                }
            }
        } else {
            icon.text = getString(R.string.app_icon_checkbox_off)
            displayCoins.addAll(allCoins)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilds both lists from coinList. After this call, allCoins holds only the search matches,
     * so a later hide-small toggle stays within the search.
     */
    private fun filterCoins(search: String) {
        viewModel?.let {
            displayCoins.clear()
            allCoins.clear()
            // An empty search restores the full coinList in both lists, still honouring
            // hideSmallCoins.
            if (search.isEmpty()) {
                if (hideSmallCoins) {
                    for (c in it.coinList) {
                        if (c.totalBTCBalance.toDouble() >= 0.01) {
                            displayCoins.add(c)
                        }
                    }
                } else {
                    displayCoins.addAll(it.coinList)
                }
                adapter?.notifyDataSetChanged()

                allCoins.addAll(it.coinList)
                return
            }
            for (c in it.coinList) {
                // Matching is case-insensitive substring. For example, "bt" matches "BTC" and
                // "WBTC".
                if (c.coinShortName!!.toLowerCase().contains(search.toLowerCase())) {
                    if (hideSmallCoins) {
                        if (c.totalBTCBalance.toDouble() >= 0.01) {
                            displayCoins.add(c)
                        }
                    } else {
                        displayCoins.add(c)
                    }

                    allCoins.add(c)
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens the deposit screen for a coin that allows deposits; otherwise it shows a tips dialog.
     */
    private fun startDeposit(coin: AssetCoin) {
        if (coin.canRecharge) {
            activity?.let {
                DepositActivity.start(it,coin.coinType,coin.coinShortName,coin.coinName, IconUrlHelper.fullUrl(coin.iconUrl))
            }
        } else {
            activity?.let {
                DialogHelper.showTips(it, R.string.dialog_tips, R.string.cannot_recharge)
            }
        }
    }

    /**
     * Does nothing when the last expanded coin had no trade mapping.
     */
    private fun openExchange() {
        tradeMapTransmit?.let { transmit ->
            activity?.let { ExchangeActivity.start(it,transmit,true) }
        }
    }

    /**
     * Follows the same security check as the header withdraw, but records the coin so the
     * user-info observer opens its withdraw screen directly.
     */
    private fun startWithdraw(coin: AssetCoin) {
        if (coin.canWithdraw) {
            val user = AccountStore.currentUser()
            user?.let {
                // 未绑定谷歌验证，且邮箱与手机未同时绑定时，先引导完成安全设置
                if (!it.bindGoogle && (!it.bindEmail || !it.bindPhone)) {
                    activity?.let {
                        it.startActivity(Intent(activity,SecurityTipsActivity::class.java))
                    }
                } else {
                    pendingWithdraw = true
                    selectedCoin = coin
                    // 先刷新用户信息，在 userInfoResult 的回调里继续提现流程
                    viewModel?.requestUserInfo(coin)
                }
            }
        } else {
            activity?.let {
                DialogHelper.showTips(it, R.string.dialog_tips, R.string.cannot_withdraw)
            }
        }
    }

    /**
     * Lets callers rebind every row, which also picks up the current isAssetsHidden setting,
     * because each bind reads it again.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }
}
