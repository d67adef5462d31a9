/*
 * Shows the account's asset overview: a header with the total balance and a five-row list with one
 * balance per account section, plus deposit, withdraw and transfer buttons. Observers on view
 * models shared through the parent fragment write each response into cached string fields and into
 * the row beans at fixed indexes, then call updateBalanceViews, which repaints the header and
 * rebinds the list. Provider's show flag decides whether amounts appear or are masked with
 * asterisks. Withdraw runs as a chain: requestWithdrawLimit, then requestUserInfo on success, then
 * handleUserInfo, which decides where to navigate. Tapping a row posts an IndexPair on a
 * LiveDataBus channel.
 */
package com.albera.bitmarket.biz.account.assets

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R as ViewR
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.assets.format.formatBalance
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.bitmarket.biz.account.assets.model.OverviewInfoBean
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.biz.account.data.model.BalanceCoins
import com.albera.bitmarket.biz.account.data.model.ContractCoins
import com.albera.bitmarket.biz.account.data.model.FiatAssets
import com.albera.bitmarket.biz.account.data.model.UserAssetsInfo
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.earn.bean.EarnInfoBean
import com.albera.bitmarket.biz.earn.model.EarnViewModel
import com.albera.bitmarket.biz.spot.AssetCoinsDepositActivity
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.BaseApplication
import com.albera.core.event.LiveDataBus
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.util2.toBigDecimalOrZero as toSafeBigDecimal
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseCustomListFragment
import com.albera.core.util.DecimalStrings
import com.albera.core.util.NumberFormatter
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

import java.math.BigDecimal

class OverviewFragment : BaseCustomListFragment<OverviewInfoBean>() {

    /**
     * Both are lateinit and are assigned in onCreate from the parent fragment's ViewModelStore, so
     * they must not be touched before onCreate runs.
     */
    private lateinit var mViewModel: AssetsViewModel
    private lateinit var mEarnViewModel: EarnViewModel

    /**
     * Header totals are kept as the raw strings the server returns and are formatted only when
     * drawn; "0" is what shows until the first successful user assets response arrives.
     */
    private var totalAssetsBtc = "0"
    private var totalAssetsLocal = "0"
    /**
     * Starts from the app config rate and is replaced by the currencySymbol in the user assets
     * response; bindItem also reads it as the suffix on every row's fiat line.
     */
    private var currencySymbol = MyApplication.getInstance().config.rate

    /**
     * Per-section pairs, each written by its handler together with the matching row bean's crypto
     * and fiat.
     */
    private var spotBalanceBtc = "0"
    private var spotBalanceLocal = "0"
    private var usdFuturesBalanceBtc = "0"
    private var usdFuturesBalanceLocal = "0"
    private var coinFuturesBalanceBtc = "0"
    private var coinFuturesBalanceLocal = "0"
    private var buySellBtc = "0"
    private var buySellLocal = "0"
    private var earnBalanceBtc = "0"
    private var earnBalanceLocal = "0"

    /**
     * Set only by onWithdrawClick and cleared by handleUserInfo, so only the first user info
     * response after a withdraw tap can lead to navigation.
     */
    private var awaitingDepositCheck = false

    /**
     * The same list instance is handed to the adapter in setData, so the handlers' writes to its
     * beans appear once the adapter is notified.
     */
    private var overviewItems = mutableListOf<OverviewInfoBean>()

    override fun getLayoutId() = R.layout.account_assets_overview_frag

    override val itemLayoutId get() = R.layout.account_assets_overview_list_item

    override val recyclerView: RecyclerView get() = requireView().findViewById(ViewR.id.account_assets_rv_content)

    /**
     * Row order is a contract: handlers write to indexes 0 to 4 and TabSwitchListener maps the
     * same positions. Adding or reordering a row means updating all three. Rows 1 and 3 pass one
     * more string argument than the others.
     */
    private fun buildOverviewItems() {
        overviewItems.clear()
        overviewItems.add(
            OverviewInfoBean(
                0, R.drawable.account_assets_overview_ic_spot,
                getString(R.string.account_exchange), "0.00"
            )
        )
        overviewItems.add(
            OverviewInfoBean(
                1, R.drawable.account_assets_overview_ic_future_usd,
                getString(R.string.account_assets_overview_usd_future), "0.00", "0.00"
            )
        )
        overviewItems.add(
            OverviewInfoBean(
                2, R.drawable.account_assets_overview_ic_future_coin,
                getString(R.string.account_assets_overview_coin_future), "0.00"
            )
        )
        overviewItems.add(
            OverviewInfoBean(
                3, R.drawable.account_assets_overview_ic_buy_sell,
                getString(R.string.account_assets_overview_buy_sell), "0.00", "0.00"
            )
        )
        overviewItems.add(
            OverviewInfoBean(
                4, R.drawable.account_assets_overview_ic_earn,
                getString(R.string.account_assets_overview_earn), "0.00"
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The rows must exist before any observer is registered, because a LiveData that already
        // holds a value delivers it once started and the handlers index straight into
        // overviewItems.
        buildOverviewItems()
        parentFragment?.let {
            // Scoping to the parent means this fragment gets the same AssetsViewModel and
            // EarnViewModel instances as any other fragment that asks the same parent for them.
            mViewModel = ViewModelProvider(it).get(AssetsViewModel::class.java)
            mEarnViewModel = ViewModelProvider(it).get(EarnViewModel::class.java)
        }
        // The observers use the fragment as lifecycle owner, so they can run while no view exists;
        // that is why updateBalanceViews reaches its views through the nullable view?.
        mViewModel.userAssetsInfoStateLiveData.observe(this) { b ->
            handleUserAssets(b)
        }
        mViewModel.balanceCoinsLiveData.observe(this) { b ->
            handleBalanceCoins(b)
        }
        mViewModel.contractCoinsState.observe(this) { b ->
            handleUsdFuturesBalance(b)
        }
        mViewModel.coinContractCoinsState.observe(this) { b ->
            handleCoinFuturesBalance(b)
        }
        mViewModel.fiatAssetsState.observe(this) { b ->
            handleFiatAssets(b)
        }
        mEarnViewModel.totalInfo.observe(this) { b ->
            handleEarnInfo(b)
        }
        // Only withdrawLimitLiveData and userInfoLiveData carry a bare BaseRespondModel instead of
        // a Resource; together they form the withdraw chain that onWithdrawClick starts.
        mViewModel.withdrawLimitLiveData.observe(this) {
            handleRefreshResult(it)
        }
        mViewModel.userInfoLiveData.observe(this) {
            handleUserInfo(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The deposit, withdraw and transfer buttons use the anti-shake listener, while the eye
        // icon below uses a plain click listener.
        requireView().findViewById<View>(ViewR.id.account_assets_overview_deposit).setAntiShakeClickListener {
            onDepositClick()
        }
        requireView().findViewById<View>(ViewR.id.account_assets_overview_withdraw).setAntiShakeClickListener {
            onWithdrawClick()
        }
        requireView().findViewById<View>(ViewR.id.account_assets_overview_transfer).setAntiShakeClickListener {
            onTransferClick()
        }
        requireView().findViewById<FontIconTextView>(ViewR.id.account_assets_eye).setOnClickListener {
            // Toggle masking of the asset amounts
            Provider.instance.setFunShow(!Provider.instance.isFunShow())
            // The listener repaints nothing itself; it only flips the flag and posts an empty
            // object on the refresh channel.
            LiveDataBus.peekInstance()
                .getChannel("event_key_refresh_assets_visible").postValue(Any())
        }
        // Until responses arrive, the rows show the placeholder amounts set in buildOverviewItems.
        setData(overviewItems)
        setOnItemClickListener(TabSwitchListener())
    }

    /**
     * Only a SUCCESS Resource whose body reports success updates the header totals; a failed body
     * shows an error toast and leaves the previous totals in place.
     */
    private fun handleUserAssets(b: Resource<*>) {
        if (b.status == DataStatus.SUCCESS) {
            (b.data as BaseRespondModel<*>?)?.let {
                if (it.success) {
                    totalAssetsBtc = (it.data as UserAssetsInfo).sumAssetsBtc
                    totalAssetsLocal = (it.data as UserAssetsInfo).sumAssetsLocal
                    currencySymbol = (it.data as UserAssetsInfo).currencySymbol
                } else {
                    ErrorResponseHandler.showErrorToast(it, BaseApplication.getInstance())
                }
            }
        }
        // This runs for every status, loading and error included, so each emission repaints from
        // whatever values are cached.
        updateBalanceViews()
    }

    private fun handleBalanceCoins(b: Resource<*>) {
        if (b.status == DataStatus.SUCCESS) {
            (b.data as BaseRespondModel<*>?)?.let {
                if (it.success) {
                    spotBalanceBtc = (it.data as BalanceCoins).sumAssetsBtc
                    spotBalanceLocal = (it.data as BalanceCoins).sumAssetsLocal
                    // Like the other handlers, this one checks it.success before reading the
                    // data.
                    overviewItems[0].crypto = (it.data as BalanceCoins).sumAssetsBtc
                    overviewItems[0].fiat = (it.data as BalanceCoins).sumAssetsLocal
                    // Only this handler passes the list to setData again before notifying row 0;
                    // the other handlers only notify their own index.
                    setData(overviewItems)
                    getAdapter()?.notifyItemChanged(0)
                }
            }
        }
        updateBalanceViews()
    }

    private fun handleUsdFuturesBalance(b: Resource<*>) {
        if (b.status == DataStatus.SUCCESS) {
            (b.data as BaseRespondModel<*>?)?.let {
                if (it.success) {
                    // USD-futures and coin-futures responses share the ContractCoins type and
                    // differ only in the row index written, 1 here and 2 below.
                    usdFuturesBalanceBtc = (it.data as ContractCoins).sumBalanceBtc
                    usdFuturesBalanceLocal = (it.data as ContractCoins).sumBalanceLocal
                    overviewItems[1].crypto = (it.data as ContractCoins).sumBalanceBtc
                    overviewItems[1].fiat = (it.data as ContractCoins).sumBalanceLocal
                    getAdapter()?.notifyItemChanged(1)
                }
            }
        }
        updateBalanceViews()
    }

    private fun handleCoinFuturesBalance(b: Resource<*>) {
        if (b.status == DataStatus.SUCCESS) {
            (b.data as BaseRespondModel<*>?)?.let {
                if (it.success) {
                    coinFuturesBalanceBtc = (it.data as ContractCoins).sumBalanceBtc
                    coinFuturesBalanceLocal = (it.data as ContractCoins).sumBalanceLocal
                    overviewItems[2].crypto = (it.data as ContractCoins).sumBalanceBtc
                    overviewItems[2].fiat = (it.data as ContractCoins).sumBalanceLocal
                    getAdapter()?.notifyItemChanged(2)
                }
            }
        }
        updateBalanceViews()
    }

    /**
     * Unlike the three handlers above, this one and handleEarnInfo do not read a success flag;
     * they update row 3 whenever the body's data is a non-null FiatAssets.
     */
    private fun handleFiatAssets(b: Resource<*>) {
        if (b.status == DataStatus.SUCCESS) {
            (b.data as BaseRespondModel<*>?)?.let {
                (it.data as FiatAssets?)?.let { fiat ->
                    buySellBtc = fiat.sumAssetsBtc
                    buySellLocal = fiat.sumAssetsLocal
                    overviewItems[3].crypto = fiat.sumAssetsBtc
                    overviewItems[3].fiat = fiat.sumAssetsLocal
                    getAdapter()?.notifyItemChanged(3)
                }
            }
        }
        updateBalanceViews()
    }

    private fun handleEarnInfo(b: Resource<*>) {
        if (b.status == DataStatus.SUCCESS) {
            (b.data as BaseRespondModel<*>?)?.let {
                (it.data as EarnInfoBean?)?.let { info ->
                    earnBalanceBtc = info.totalData?.earnBalance ?: "0.00"
                    earnBalanceLocal = info.totalData?.sumAssetsLocal ?: "0.00"
                    overviewItems[4].crypto = info.totalData?.earnBalance ?: "0.00"
                    overviewItems[4].fiat = info.totalData?.sumAssetsLocal ?: "0.00"
                    getAdapter()?.notifyItemChanged(4)
                }
            }
        }
        updateBalanceViews()
    }

    /**
     * Called at the end of every data handler. With the flag set, the header shows asterisks and
     * the eye-off glyph; otherwise it shows the formatted BTC total and the local total followed
     * by the currency symbol.
     */
    fun updateBalanceViews() {
        if (Provider.instance.isFunShow()) {
            view?.findViewById<ThousandsView?>(ViewR.id.account_assets_total_balance)?.text = "*******"
            view?.findViewById<DINTextVIew?>(ViewR.id.account_assets_total_currency)?.text = "≈*******"
            view?.findViewById<FontIconTextView?>(ViewR.id.account_assets_eye)?.setText(
                R.string.assets_icon_eye_off
            )
        } else {
            view?.findViewById<ThousandsView?>(ViewR.id.account_assets_total_balance)?.text = totalAssetsBtc.formatBalance()
            view?.findViewById<DINTextVIew?>(ViewR.id.account_assets_total_currency)?.text =
                "≈${DecimalStrings.padDecimals(totalAssetsLocal, 2)} $currencySymbol"
            view?.findViewById<FontIconTextView?>(ViewR.id.account_assets_eye)?.setText(
                R.string.assets_icon_eye
            )
        }
        // This rebinds every row, so a change of the show flag also reaches the per-row masking in
        // bindItem, not just the header.
        notifyDataChanged()
    }

    /**
     * Handles every userInfoLiveData emission, not only those from the withdraw chain. It copies
     * account fields onto the session user: cid to title, areaCode to actionText, email, phone and
     * Google bindings compared with "T" to enabled, clickable and visible, and so on.
     */
    private fun handleUserInfo(b: BaseRespondModel<*>) {
        if (b.success) {
            val config = UserSessionManager.getUser()
            val userInfo = b.data as UserInfo
            config?.title = userInfo.accountInfo?.cid
            config?.actionText = userInfo.accountInfo?.areaCode
            config?.enabled = userInfo.accountInfo?.bindEmail == "T"
            config?.clickable = userInfo.accountInfo?.bindPhone == "T"
            config?.visible = userInfo.accountInfo?.bindGoogle == "T"
            config?.badge = userInfo.accountInfo?.userIntroNo
            // columns is written only when introUserTotal is non-null, so otherwise the previous
            // value is kept.
            userInfo.accountInfo?.introUserTotal?.let { config?.columns = it }
            config?.message = userInfo.accountInfo?.email
            config?.footer = userInfo.accountInfo?.phone
            config?.tag = userInfo.kycInfo?.country
            userInfo.kycInfo?.let { kycInfo ->
                config?.rows = kycInfo.kycStatus

                // The pending flag is consumed only when kycInfo is present; if it is absent the
                // flag stays set for the next user info response.
                if (awaitingDepositCheck) {
                    awaitingDepositCheck = false
                    // A missing levelInfo counts as level 2, which passes the check below and goes
                    // on to the deposit activity.
                    val level = (userInfo.levelInfo?.level ?: 2)
                    // Users below level 1 are sent to the security tips first
                    if (level < 1 && level != 10 && level != 11) {
                        activity?.startActivity(
                            Intent(
                                activity, SecurityTipsActivity::class.java
                            )
                        )
                        return
                    }
                    // Reached on the withdraw path; the request code 162 differs from the 161 used
                    // by a direct deposit tap.
                    activity?.let { AssetCoinsDepositActivity.start(it, 162) }
                }
            }
        }
    }

    /**
     * Does nothing if there is no session user. A spacing of 0 opens the security tips in mode 1.
     * Otherwise the deposit activity opens only if the country check does not forbid it.
     */
    private fun onDepositClick() {
        SensorsTracker.AssetTracker.trackDepositClick("资产","数字货币列表")
        val dialogConfig = UserSessionManager.getUser()
        dialogConfig?.let {
            if (it.spacing == 0) {
                openSecurityTips()
            } else {
                if (!ForbiddenCheck(requireActivity()).isCountryForbidden()) {
                    activity?.let { AssetCoinsDepositActivity.start(it, 161) }
                }
            }
        }
    }

    /**
     * The target direction depends on the parent's isDefaultVisible: spot to futures when true,
     * spot to fiat when false. Both use request code 101.
     */
    private fun onTransferClick() {
        SensorsTracker.AssetTracker.trackTransferClick("现货交易")
        (parentFragment as AssetsFragment2?)?.let {
            if (it.isDefaultVisible()) {
                TransferActivity.startForResult(requireActivity(), TransferActivity.FROM_SPOT_TO_FUTURE, 101)
            } else {
                TransferActivity.startForResult(requireActivity(), TransferActivity.FROM_SPOT_TO_FIAT, 101)
            }
        }
    }

    /**
     * A spacing of 0 opens security tips in mode 3. Otherwise the user is sent to the tips page
     * unless Google is bound or both email and phone are bound, using the flags handleUserInfo
     * stored.
     */
    private fun onWithdrawClick() {
        SensorsTracker.AssetTracker.trackWithdrawalClick("资产","数字货币列表")
        val dialogConfig = UserSessionManager.getUser()
        dialogConfig?.let {
            if (it.spacing == 0) {
                SecurityTipsActivity.start(requireContext(), 3)
            } else {
                // Example: email bound, phone not, Google not gives visible=false, enabled=true,
                // clickable=false, so !false && (false || true) is true and the tips page opens.
                // With Google bound, the whole condition is false.
                if (!it.visible && (!it.enabled || !it.clickable)) {
                    activity ?: return
                    startActivity(
                        Intent(
                            activity, SecurityTipsActivity::class.java
                        )
                    )
                } else {
                    // The flag must be set before the request, because the response feeds
                    // handleRefreshResult, which requests user info, which handleUserInfo reads
                    // together with the flag.
                    awaitingDepositCheck = true
                    mViewModel.requestWithdrawLimit(null)
                }
            }
        }
    }

    private fun openSecurityTips() {
        SecurityTipsActivity.start(requireContext(), 1)
    }

    /**
     * An unsuccessful withdraw-limit response ends the chain here and leaves awaitingDepositCheck
     * set.
     */
    private fun handleRefreshResult(b: BaseRespondModel<*>) {
        if (b.success) {
            mViewModel.requestUserInfo()
        }
    }

    /**
     * Each row's fiat line is hidden when its value is null, empty or numerically zero, whether or
     * not amounts are masked, so masking never reveals which sections are empty.
     */
    override fun bindItem(itemView: View, coin: OverviewInfoBean) {
        itemView.findViewById<ImageView>(ViewR.id.account_assets_overview_iv_icon).setImageResource(coin.icon)
        itemView.findViewById<DINTextVIew>(ViewR.id.account_assets_overview_tv_name).text = coin.name
        if (Provider.instance.isFunShow()) {
            itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_crypto).text = "*******"
            // compareTo ignores scale, so "0", "0.00" and "0.00000000" all count as zero; equals
            // would treat "0.00" and BigDecimal.ZERO as different.
            if (coin.fiat.isNullOrEmpty() || coin.fiat.toSafeBigDecimal().compareTo(
                    BigDecimal.ZERO
                ) == 0
            ) {
                itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_fiat).hide()
            } else {
                itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_fiat).show()
                itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_fiat).text = "≈*******"
            }
        } else {
            // The crypto amount is grouped with 8 places, then passed to padDecimals with 2, and
            // always labelled BTC, whatever section the row stands for.
            itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_crypto).text =
                "${DecimalStrings.padDecimals(
                    NumberFormatter.formatGrouped(
                        coin.crypto,
                        8
                    ), 2
                )} BTC"
            if (coin.fiat.isNullOrEmpty() || coin.fiat.toSafeBigDecimal().compareTo(
                    BigDecimal.ZERO
                ) == 0
            ) {
                itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_fiat).hide()
            } else {
                itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_fiat).show()
                // fiat is non-null here because this branch runs only when the null-or-empty check
                // above was false.
                itemView.findViewById<TextView>(ViewR.id.account_assets_overview_tv_fiat).text =
                    "≈${NumberFormatter.formatGrouped(
                        coin.fiat!!,
                        2
                    )} $currencySymbol"
            }
        }
    }

    /**
     * Declared as a nested class rather than inner, so it holds no reference to the fragment and
     * reaches others only through the LiveDataBus channel.
     */
    class TabSwitchListener : BaseCustomListFragment.OnItemClickListener<OverviewInfoBean> {
        override fun onItemClick(position: Int, itemView: View, item: OverviewInfoBean) {
            // Maps rows to IndexPair values: 0 to (1), 1 to (2, 0), 2 to (2, 1), 3 to (3), 4 to
            // (4). The two futures rows share first index 2 and differ in the second. Any other
            // position posts nothing.
            when (position) {
                0 -> {
                    LiveDataBus.peekInstance().getTypedChannel(
                        "event_key_switch_earn_frag_tab", IndexPair::class
                    ).postValue(IndexPair(1))
                }
                1 -> {
                    LiveDataBus.peekInstance().getTypedChannel(
                        "event_key_switch_earn_frag_tab", IndexPair::class
                    ).postValue(IndexPair(2, 0))
                }
                2 -> {
                    LiveDataBus.peekInstance().getTypedChannel(
                        "event_key_switch_earn_frag_tab", IndexPair::class
                    ).postValue(IndexPair(2, 1))
                }
                3 -> {
                    LiveDataBus.peekInstance().getTypedChannel(
                        "event_key_switch_earn_frag_tab", IndexPair::class
                    ).postValue(IndexPair(3))
                }
                4 -> {
                    LiveDataBus.peekInstance().getTypedChannel(
                        "event_key_switch_earn_frag_tab", IndexPair::class
                    ).postValue(IndexPair(4))
                }
            }
        }
    }
}
