/*
 * Runs a screen that moves a coin balance from the spot account to the futures or fiat account, or
 * back. onCreate sets the layout, initViews wires the click handlers and the amount-precision
 * watcher, and initData reads the launch extras, builds the account list, observes three
 * TransferViewModel streams and starts the first coin load. transferType is the shared state
 * behind the labels, the arrows and the key sent to loadCoins and transfer. selectedCoin drives
 * the displayed coin, input precision, validation and submission. Picks in TransferDialog come
 * back through onSelectionChanged.
 */
package com.albera.bitmarket.biz.trading.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.trading.data.model.TransferAccount
import com.albera.bitmarket.biz.trading.data.model.TransferCoin
import com.albera.core.ext.ViewUtils
import com.albera.core.config.http.EndpointChecker
import com.albera.core.config.http.ErrorHandler
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.util.NumberFormatter
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.StringHelper
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.FontIconTextView

/**
 * 划转页面 — 支持现货/合约/法币三种账户之间的资产划转。
 */
class TransferActivity : BaseActivity(), View.OnClickListener {

    /**
     * Index of the last coin picked in the coin dialog, written by onSelectionChanged; stays -1
     * until the first pick.
     */
    private var selectedIndex = -1
    /**
     * One of the four FROM_* constants. It falls back to spot-to-futures when the launch intent
     * has no type. The switch button and the account dialog both change it.
     */
    private var transferType = FROM_SPOT_TO_FUTURE
    /**
     * Fiat is always present. Futures is inserted before it only for a ready user, so the list is
     * either [futures, fiat] or [fiat]. The index checks in initData and onSelectionChanged depend
     * on this order.
     */
    private val accounts = ArrayList<TransferAccount>()

    /**
     * Can be a placeholder coin that is not in coins (see the coin observer); null until the first
     * successful load.
     */
    private var selectedCoin: TransferCoin? = null
    /**
     * Cleared and refilled in place on every successful coin load; selectCoin indexes into it with
     * the dialog's index.
     */
    private var coins = mutableListOf<TransferCoin>()
    /**
     * Coin requested by the launcher; null when started through the startForResult variants. It
     * stays set, so every reload tries to reselect it.
     */
    private var coinName: String? = ""
    /**
     * Set true when a submit starts, reset to false when any transfer response arrives, then set
     * true again only on success. onBackPressed returns RESULT_OK while it is true.
     */
    private var isSubmitted = false

    /**
     * Assigned at the start of initData; the observers and onClick both use it.
     */
    private lateinit var viewModel: TransferViewModel

    /**
     * Provides four ways to start the screen. Two pass a coin name and two do not. The fragment
     * variants call Fragment.startActivityForResult, so the result goes back to that fragment.
     * start() uses plain startActivity and receives no result.
     */
    companion object Launcher {
        private const val KEY_TRANSFER_TYPE = "key_transfer_type"
        private const val KEY_COIN_NAME = "key_coin_name"

        const val FROM_SPOT_TO_FUTURE = 241
        const val FROM_SPOT_TO_FIAT = 242
        const val FROM_FUTURE_TO_SPOT = 243
        const val FROM_FIAT_TO_SPOT = 244

        fun startForResult(activity: Activity, type: Int, requestCode: Int) {
            val intent = Intent(activity, TransferActivity::class.java)
            intent.putExtra(KEY_TRANSFER_TYPE, type)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startForResultFromFragment(fragment: Fragment, type: Int, requestCode: Int) {
            val intent = Intent(fragment.context, TransferActivity::class.java)
            intent.putExtra(KEY_TRANSFER_TYPE, type)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun start(context: Context, coinName: String, type: Int) {
            val intent = Intent(context, TransferActivity::class.java)
            intent.putExtra(KEY_TRANSFER_TYPE, type)
            intent.putExtra(KEY_COIN_NAME, coinName)
            context.startActivity(intent)
        }

        fun startWithCoinFromFragment(fragment: Fragment, coinName: String, type: Int, requestCode: Int) {
            val intent = Intent(fragment.context, TransferActivity::class.java)
            intent.putExtra(KEY_TRANSFER_TYPE, type)
            intent.putExtra(KEY_COIN_NAME, coinName)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * setContentView must come first because both init methods look up views. initViews then
     * attaches listeners before initData fills the views and starts loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_transfer)
        initViews()
        initData()
    }

    /**
     * Removes the two error-code callbacks that initData registered. Their lambdas capture this
     * activity, and without this step the shared ErrorHandler would keep them after the screen is
     * gone.
     */
    override fun onDestroy() {
        ErrorHandler.getInstance().unregisterCallback(12507)
        ErrorHandler.getInstance().unregisterCallback(12514)
        super.onDestroy()
    }

    /**
     * A back press while the full-screen loading overlay is visible only hides the overlay. The
     * next back press leaves the screen, reporting RESULT_OK when isSubmitted is true, which
     * includes a submit still in flight.
     */
    override fun onBackPressed() {
        val loadingLayout = findViewById<FrameLayout>(R.id.transfer_loading)
        if (ViewUtils.isVisible(loadingLayout)) {
            ViewUtils.hide(loadingLayout!!)
            return
        }
        if (isSubmitted) {
            setResult(RESULT_OK)
        }
        super.onBackPressed()
    }

    private fun initData() {
        viewModel = ViewModelProvider(this).get(TransferViewModel::class.java)

        // 注册错误回调，特定错误码显示弹窗提示
        ErrorHandler.getInstance().registerCallback(12507) {
            CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                title = getString(R.string.dialog_tips)
                message = getString(R.string.trading_not_transfer_future_tips)
                positiveText = getString(R.string.confirm)
                positiveListener = { it.dismiss() }
            }.create(this@TransferActivity).show()
        }
        ErrorHandler.getInstance().registerCallback(12514) {
            CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                title = getString(R.string.dialog_tips)
                message = getString(R.string.trading_not_transfer_fiat_tips)
                positiveText = getString(R.string.confirm)
                positiveListener = { it.dismiss() }
            }.create(this@TransferActivity).show()
        }

        val intent = intent
        // The extras are read after the callbacks are registered and before the views are
        // labelled, because the when block below depends on transferType.
        transferType = intent.getIntExtra(KEY_TRANSFER_TYPE, FROM_SPOT_TO_FUTURE)
        coinName = intent.getStringExtra(KEY_COIN_NAME)

        // 账户类型：161 合约，162 法币
        val user = UserSessionManager.getUser()
        // The futures entry is added only when a user exists and isReady is true; otherwise the
        // list holds just the fiat entry.
        if (user != null && user.isReady) {
            accounts.add(
                TransferAccount(
                    R.drawable.account_assets_overview_ic_future_usd,
                    161, getString(R.string.account_futures)
                )
            )
        }
        accounts.add(
            TransferAccount(
                R.drawable.account_assets_overview_ic_buy_sell,
                162,
                getString(R.string.account_fiat)
            )
        )

        // Labels both sides, checks the matching account and shows the arrow on the non-spot side.
        // That arrow also decides the dialog title in showTransferDialog. A type outside the four
        // constants matches no branch and leaves the layout's defaults.
        when (transferType) {
            FROM_SPOT_TO_FUTURE -> {
                findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_exchange)
                findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_futures)
                accounts[0].checked = true
                ViewUtils.show(findViewById(R.id.transfer_to_arrow))
            }
            FROM_SPOT_TO_FIAT -> {
                findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_exchange)
                findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_fiat)
                // With two accounts, fiat sits at index 1. With only one account, index 0 is fiat.
                if (accounts.size > 1) accounts[1].checked = true else accounts[0].checked = true
                ViewUtils.show(findViewById(R.id.transfer_to_arrow))
            }
            FROM_FUTURE_TO_SPOT -> {
                findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_futures)
                findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_exchange)
                accounts[0].checked = true
                ViewUtils.show(findViewById(R.id.transfer_from_arrow))
            }
            FROM_FIAT_TO_SPOT -> {
                findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_fiat)
                findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_exchange)
                if (accounts.size > 1) accounts[1].checked = true else accounts[0].checked = true
                ViewUtils.show(findViewById(R.id.transfer_from_arrow))
            }
        }

        // 观察LiveData
        viewModel.getCoinsLiveData().observe(this) { resource ->
            ViewUtils.hide(findViewById(R.id.transfer_loading))
            // Hides the overlay on every emission but acts only on success with data. It picks a
            // coin in this order: the coin whose name matches coinName, a placeholder when that
            // name is missing and nothing is selected yet, otherwise the first coin. For example,
            // coinName "ABC" absent on the first load gives the placeholder. A later reload with a
            // coin already selected falls through to coins[0].
            if (resource.status == DataStatus.SUCCESS && resource.data != null) {
                val coinList = resource.data!!
                coins.clear()
                coins.addAll(coinList)
                val name = coinName
                if (name != null && name.isNotEmpty()) {
                    var foundIndex = -1
                    // Linear scan that stops at the first exact, case-sensitive name match.
                    for (i in 0..coins.size - 1) {
                        if (coins[i].coinName == name) {
                            foundIndex = i
                            break
                        }
                    }
                    if (foundIndex >= 0) {
                        selectedCoin = coins[foundIndex]
                        selectedCoin!!.checked = true
                        refreshCoinViews()
                        return@observe
                    }
                    // 指定币种不在列表中且尚未选中币种时，使用占位币种
                    if (selectedCoin == null) {
                        // The placeholder keeps the requested name on screen even though the list
                        // lacks it. It is never added to coins.
                        selectedCoin = TransferCoin(0, name, "", 0, "", "0", "0", true)
                        refreshCoinViews()
                        return@observe
                    }
                }
                // An empty list leaves selectedCoin and the views unchanged.
                if (coins.isNotEmpty()) {
                    selectedCoin = coins[0]
                    selectedCoin!!.checked = true
                    refreshCoinViews()
                }
            }
        }

        // Copies only transferOutBalance into whichever coin is selected when the response
        // arrives, then redraws. Nothing happens when no coin is selected or the load failed.
        viewModel.getBalanceLiveData().observe(this) { resource ->
            ViewUtils.hide(findViewById(R.id.transfer_loading))
            if (resource.status == DataStatus.SUCCESS && resource.data != null) {
                val coinBalance = resource.data!!
                selectedCoin?.let { coin ->
                    coin.transferOutBalance = coinBalance.transferOutBalance
                    refreshCoinViews()
                }
            }
        }

        // Resets the in-flight state on every response. Success with data shows a toast, sets
        // RESULT_OK and finishes. Tracking runs on any SUCCESS, even with null data, and reads the
        // coin name and amount from the views as they are at that moment.
        viewModel.getTransferLiveData().observe(this) { resource ->
            ViewUtils.hide(findViewById(R.id.transfer_submit_loading))
            isSubmitted = false
            if (resource.status == DataStatus.SUCCESS) {
                if (resource.data != null) {
                    Toast.makeText(this@TransferActivity, getString(R.string.success), Toast.LENGTH_SHORT).show()
                    isSubmitted = true
                    setResult(RESULT_OK)
                    finish()
                }
                val coinNameValue = findViewById<TextView>(R.id.transfer_coin_name).text.toString()
                val amount = findViewById<AppCompatEditText>(R.id.transfer_amount).text.toString()
                SensorsTracker.AssetTracker.trackAssetTransfer(getTransferDescription(transferType), coinNameValue, amount)
            }
        }

        // 加载币种
        viewModel.loadCoins(getTransferKey(transferType))
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.transfer_toolbar)
        setupToolbar(toolbar)

        // Shows a zero balance until a coin arrives and refreshCoinViews replaces it.
        findViewById<TextView>(R.id.transfer_available).text =
            getString(R.string.account_available, "0.0")

        // 统一使用DebouncedClickListener
        findViewById<FontIconTextView>(R.id.transfer_switch).setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView>(R.id.transfer_coin_name).setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView>(R.id.transfer_amount_all).setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView>(R.id.transfer_submit).setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView>(R.id.transfer_from).setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView>(R.id.transfer_to).setOnClickListener(DebouncedClickListener(this))

        // 金额输入框精度控制
        findViewById<AppCompatEditText>(R.id.transfer_amount).addTextChangedListener(object : SimpleTextWatcher() {
            // Limits decimals to the selected coin's coinUnit, or 4 when no coin is selected. It
            // removes one trailing character per call. Editing the Editable here fires the watcher
            // again, so it repeats until the text fits. A dangling "." is dropped as well. Example
            // with limit 0: "5.1" has 1 digit, becomes "5.", and then "5".
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                val s = editable.toString()
                var digits = 0
                if (s.contains(".")) {
                    // Counts every character after the first dot, so "1.234" gives 3.
                    digits = editable.length - s.indexOf(".") - 1
                }
                val limit = selectedCoin?.coinUnit ?: 4
                if (digits > limit) {
                    editable.delete(editable.length - 1, editable.length)
                    val afterDelete = editable.toString()
                    if (afterDelete.endsWith(".")) {
                        editable.delete(editable.length - 1, editable.length)
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Reverses the direction while keeping the same non-spot account. It reloads coins for
            // the new key, swaps the labels and arrows, and clears the amount because the balance
            // it was checked against no longer applies. Unlike an account pick, it does not show
            // the loading overlay.
            R.id.transfer_switch -> {
                when (transferType) {
                    FROM_SPOT_TO_FUTURE -> {
                        transferType = FROM_FUTURE_TO_SPOT
                        viewModel.loadCoins(getTransferKey(transferType))
                        findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_futures)
                        findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_exchange)
                        ViewUtils.show(findViewById(R.id.transfer_from_arrow))
                        ViewUtils.hide(findViewById(R.id.transfer_to_arrow))
                        findViewById<AppCompatEditText>(R.id.transfer_amount).setText("")
                    }
                    FROM_FUTURE_TO_SPOT -> {
                        transferType = FROM_SPOT_TO_FUTURE
                        viewModel.loadCoins(getTransferKey(transferType))
                        findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_exchange)
                        findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_futures)
                        ViewUtils.hide(findViewById(R.id.transfer_from_arrow))
                        ViewUtils.show(findViewById(R.id.transfer_to_arrow))
                        findViewById<AppCompatEditText>(R.id.transfer_amount).setText("")
                    }
                    FROM_SPOT_TO_FIAT -> {
                        transferType = FROM_FIAT_TO_SPOT
                        viewModel.loadCoins(getTransferKey(transferType))
                        findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_fiat)
                        findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_exchange)
                        ViewUtils.show(findViewById(R.id.transfer_from_arrow))
                        ViewUtils.hide(findViewById(R.id.transfer_to_arrow))
                        findViewById<AppCompatEditText>(R.id.transfer_amount).setText("")
                    }
                    FROM_FIAT_TO_SPOT -> {
                        transferType = FROM_SPOT_TO_FIAT
                        viewModel.loadCoins(getTransferKey(transferType))
                        findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_exchange)
                        findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_fiat)
                        ViewUtils.hide(findViewById(R.id.transfer_from_arrow))
                        ViewUtils.show(findViewById(R.id.transfer_to_arrow))
                        findViewById<AppCompatEditText>(R.id.transfer_amount).setText("")
                    }
                }
            }
            R.id.transfer_coin_name -> showTransferDialog(1)
            // Copies the balance text unchanged; the precision watcher then trims any digits
            // beyond coinUnit.
            R.id.transfer_amount_all -> selectedCoin?.let {
                findViewById<AppCompatEditText>(R.id.transfer_amount).setText(it.transferOutBalance)
            }
            // A visible submit spinner blocks a second request. The nonce is the current
            // milliseconds plus 16 random characters, new for each submission. The amount is sent
            // as the typed string along with the coin id and the direction key.
            R.id.transfer_submit -> {
                if (ViewUtils.isVisible(findViewById(R.id.transfer_submit_loading))) return
                if (!validateAmount()) return
                selectedCoin?.let { coin ->
                    isSubmitted = true
                    ViewUtils.show(findViewById(R.id.transfer_submit_loading))
                    val nonce = System.currentTimeMillis().toString() + StringHelper.randomString(16)
                    val amount = findViewById<AppCompatEditText>(R.id.transfer_amount).text.toString()
                    viewModel.transfer(nonce, amount, coin.coinId, getTransferKey(transferType))
                }
            }
            // Only the non-spot side opens the account dialog. For a spot-to-X transfer that is
            // the "to" side, and for X-to-spot it is the "from" side.
            R.id.transfer_from -> {
                if (transferType == FROM_SPOT_TO_FUTURE || transferType == FROM_SPOT_TO_FIAT) return
                showTransferDialog(2)
            }
            R.id.transfer_to -> {
                if (transferType == FROM_FUTURE_TO_SPOT || transferType == FROM_FIAT_TO_SPOT) return
                showTransferDialog(2)
            }
        }
    }

    // selectedType 1：选择币种；其他：选择账户
    private fun onSelectionChanged(selectedType: Int, index: Int) {
        // Clears the check on the old coin before swapping, so only the new pick stays checked.
        // index must be a valid position in coins.
        if (selectedType == 1) {
            selectedIndex = index
            selectedCoin?.checked = false
            selectCoin(index)
            selectedCoin?.checked = true
            refreshCoinViews()
        } else {
            // Each call swaps futures and fiat on the non-spot side and keeps the direction.
            // Choosing the account that is already the counterpart changes nothing.
            val pickedFuture = accounts.size > 1 && index == 0
            val currentFuture = transferType == FROM_SPOT_TO_FUTURE || transferType == FROM_FUTURE_TO_SPOT
            if (pickedFuture == currentFuture) return
            when (transferType) {
                FROM_SPOT_TO_FUTURE -> {
                    transferType = FROM_SPOT_TO_FIAT
                    findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_fiat)
                }
                FROM_SPOT_TO_FIAT -> {
                    transferType = FROM_SPOT_TO_FUTURE
                    findViewById<TextView>(R.id.transfer_to).text = getString(R.string.account_futures)
                }
                FROM_FUTURE_TO_SPOT -> {
                    transferType = FROM_FIAT_TO_SPOT
                    findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_fiat)
                }
                FROM_FIAT_TO_SPOT -> {
                    transferType = FROM_FUTURE_TO_SPOT
                    findViewById<TextView>(R.id.transfer_from).text = getString(R.string.account_futures)
                }
            }
            // Keeps exactly one account checked, so the dialog shows the new counterpart on its
            // next opening.
            for (account in accounts) account.checked = false
            accounts[index].checked = true
            // The overlay stays up until the coin observer's next emission hides it, or until back
            // is pressed.
            ViewUtils.show(findViewById(R.id.transfer_loading))
            viewModel.loadCoins(getTransferKey(transferType))
        }
    }

    /**
     * Throws if index is outside coins. Callers pass the position the coin dialog reports.
     */
    private fun selectCoin(index: Int) {
        selectedCoin = coins[index]
        refreshCoinViews()
    }

    // type 1：选择币种；2：选择账户
    private fun showTransferDialog(type: Int) {
        var title: String
        val dialog: TransferDialog
        if (type == 1) {
            title = if (ViewUtils.isVisible(findViewById(R.id.transfer_to_arrow))) {
                getString(R.string.account_to)
            } else {
                getString(R.string.account_from)
            }
            dialog = TransferDialog.newInstance(type, title)
            dialog.setSelectionListener { t, i -> onSelectionChanged(t, i) }
            dialog.setCoins(coins)
        } else {
            title = if (ViewUtils.isVisible(findViewById(R.id.transfer_to_arrow))) {
                getString(R.string.account_to)
            } else {
                getString(R.string.account_from)
            }
            dialog = TransferDialog.newInstance(type, title)
            dialog.setSelectionListener { t, i -> onSelectionChanged(t, i) }
            dialog.setAccounts(accounts)
        }
        dialog.show(supportFragmentManager, "TransferDialog")
    }

    /**
     * Does nothing while no coin is selected. The icon path is passed through
     * EndpointChecker.resolveUrl, with a default drawable shown while it loads. The coin name
     * fills both the selector and the unit label, and the balance is shown with thousands
     * separators.
     */
    private fun refreshCoinViews() {
        selectedCoin?.let { coin ->
            GlideUtils.withActivity(this)
                .load(EndpointChecker.resolveUrl(coin.coinIcon))
                .placeholder(R.drawable.pic_coin_default)
                .into(findViewById<ImageView>(R.id.transfer_coin_icon))
            findViewById<TextView>(R.id.transfer_coin_name).text = coin.coinName
            findViewById<TextView>(R.id.transfer_amount_coin_unit).text = coin.coinName
            findViewById<TextView>(R.id.transfer_available).text = getString(
                R.string.account_available,
                NumberFormatter.addThousandsSeparator(coin.transferOutBalance)
            )
        }
    }

    private fun validateAmount(): Boolean {
        val coin = selectedCoin ?: return false
        val amountText = findViewById<AppCompatEditText>(R.id.transfer_amount).text
        if (amountText.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.trading_amount_error), Toast.LENGTH_SHORT).show()
            return false
        }
        val amount = findViewById<AppCompatEditText>(R.id.transfer_amount).text.toString().toDoubleOrNull()
        if (amount == null) {
            Toast.makeText(this, getString(R.string.trading_amount_error), Toast.LENGTH_SHORT).show()
            return false
        }
        if (amount < coin.minTransferInCount.toDouble()) {
            Toast.makeText(
                this,
                getString(R.string.trading_amount_limit, coin.minTransferInCount + coin.coinName),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        if (amount > coin.transferOutBalance.toDouble()) {
            Toast.makeText(this, getString(R.string.trading_amount_error), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * The key goes to both loadCoins and transfer, so the coin list and the request always use the
     * same direction. An unknown type maps to "".
     */
    private fun getTransferKey(type: Int): String {
        return when (type) {
            FROM_SPOT_TO_FUTURE -> "spot_to_contract"
            FROM_SPOT_TO_FIAT -> "spot_to_fiat"
            FROM_FUTURE_TO_SPOT -> "contract_to_spot"
            FROM_FIAT_TO_SPOT -> "fiat_to_spot"
            else -> ""
        }
    }

    /**
     * Used only as the tracking label for a transfer; an unknown type maps to "".
     */
    private fun getTransferDescription(type: Int): String {
        return when (type) {
            FROM_SPOT_TO_FUTURE -> "从现货账户到合约账户"
            FROM_SPOT_TO_FIAT -> "从现货账户到法币账户"
            FROM_FUTURE_TO_SPOT -> "从合约账户到现货账户"
            FROM_FIAT_TO_SPOT -> "从法币账户到现货账户"
            else -> ""
        }
    }
}
