/*
 * Runs a crypto withdrawal form for one coin. It reads the coin id and name from the launching
 * intent, then loads the wallet balance, the coin's networks (Address entries) and the 24-hour
 * limit through WithdrawViewModel LiveData observers. Typing and focus changes keep addressValid
 * and amountValid up to date. To check an address, one verifyAddress call is sent per network, and
 * a CountDownLatch is awaited on an IO coroutine; onMatchResult counts the replies and
 * checkAddressMatch applies the outcome on the main thread. Submit opens a summary sheet, then
 * AuthDialogFragment, whose token goes into the WithdrawRequest; the submit observer then either
 * opens the detail screen or asks for email confirmation.
 */
package com.albera.bitmarket.biz.spot.withdraw

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsavo.bitmarket.R as AppR
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.integration.android.IntentIntegrator
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.biz.spot.data.modle.Address
import com.albera.bitmarket.biz.spot.data.modle.ResAddress
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.spot.data.modle.WithdrawAddress
import com.albera.bitmarket.biz.spot.data.modle.WithdrawLimit
import com.albera.bitmarket.biz.spot.data.modle.WithdrawRequest
import com.albera.bitmarket.biz.spot.data.modle.WithdrawResult
import com.albera.bitmarket.biz.trading.history.CryptoWithdrawDetailActivity
import com.albera.bitmarket.biz.trading.history.TradingCryptoHistoryActivity
import com.albera.bitmarket.biz.trading.withdraw.AddressManagerActivity
import com.albera.bitmarket.common.SpannableHelper
import com.albera.core.ui.common.ScanActivity
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.config.http.ErrorHandler
import com.albera.core.util2.gone as hide
import com.albera.core.util2.isVisible as isShowing
import com.albera.core.util2.toBigDecimalOrZero as parseDecimal
import com.albera.core.util2.toDoubleOrZero as parseDouble
import com.albera.core.util2.visible as show
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.DebouncedClickListener
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WithdrawActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initData, which onCreate runs before any click, watcher or dialog can reach it.
     */
    private lateinit var viewModel: WithdrawViewModel
    /**
     * Kept so the submit-result observer can dismiss it once the server answers.
     */
    private var authDialog: AuthDialogFragment? = null
    /**
     * Built lazily on the first showNetworkDialog call and reused after that; checkAddressMatch
     * refreshes its tip and list while it is showing.
     */
    private var networkDialog: BottomSheetDialog? = null
    /**
     * The network whose fee, minimum, memo rule and withdrawToken are used. It is null until
     * initData auto-picks the sole network, a single address match picks one, or the network sheet
     * is confirmed.
     */
    private var currentAddress: Address? = null
    /**
     * Pending choice inside the network sheet. Confirm copies it into currentAddress; close rolls
     * it back to currentAddress.
     */
    private var selectedAddress: Address? = null
    /**
     * -1 when the launching intent has no coin id, in which case initData stops before any
     * loading.
     */
    private var coinId = 0
    /**
     * Set by the selectCoin observer; its availableBalance feeds the Max button and the upper
     * bound in amountWatcher.
     */
    private var wallet: Wallet? = null
    /**
     * Id returned by the address manager. It is sent as withdrawAddrId unless the address field
     * has since been changed to differ from withdrawAddress.
     */
    private var withdrawId = 0
    /**
     * Cleared when the address field gains focus or when the error callback registered in onStart
     * fires. Only checkAddressMatch sets it to true.
     */
    private var addressValid = false
    private var amountValid = false
    /**
     * The 24-hour limit tip built by the limit observer; updateNetworkInfo appends the network's
     * tipMessage lines to it.
     */
    private var tipText: CharSequence? = null
    /**
     * Sized to the number of networks on each checkAddress call; onMatchResult counts it down once
     * per reply.
     */
    private var countDownLatch: CountDownLatch? = null
    /**
     * Replies and successful replies for the current verification round; both are reset to 0 once
     * checkAddressMatch evaluates a full round.
     */
    private var responseCount = 0
    private var successCount = 0
    private var withdrawAddress = ""
    private var coinName = ""
    /**
     * Networks for this coin, appended by the address-list observer; verification, the network
     * sheet and selection flags all work on these same objects.
     */
    private val addressList: MutableList<Address> = ArrayList()
    private var network = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initListeners and initData look up views.
        setContentView(AppR.layout.spot_withdraw)

        val toolbar = findViewById<Toolbar>(R.id.spot_withdraw_toolbar)
        setupToolbar(toolbar)

        // Listeners go on first, so the watchers are already attached when initData writes the
        // default labels.
        initListeners()
        initData()
    }

    private fun initData() {
        viewModel = ViewModelProvider(this).get(WithdrawViewModel::class.java)
        coinId = intent.getIntExtra("key_coin_id", -1)
        coinName = intent.getStringExtra("key_coin_name") ?: ""
        findViewById<TextView>(R.id.spot_withdraw_coin_name).text =
            getString(AppR.string.spot_withdraw_coin, coinName)
        // Receive label starts at "0 <coin>" and returns to that whenever the amount is empty or
        // below the fee.
        findViewById<TextView>(R.id.spot_withdraw_receive).text = "0 $coinName"
        findViewById<EditText>(R.id.spot_withdraw_amount).hint =
            getString(AppR.string.spot_minimum, "0")
        // Without a coin id, no observers are attached and nothing is queried; only the labels
        // above are filled.
        if (coinId == -1) return
        findViewById<TextView>(R.id.spot_withdraw_amount_unit).text = coinName
        // The resource data is cast to Wallet; a null wallet leaves the available balance
        // untouched.
        viewModel.selectCoin(coinName).observe(this, { resource: Resource<*> ->
            val wallet = resource.data as Wallet?
            if (wallet != null) {
                this.wallet = wallet
                findViewById<ThousandsView>(R.id.spot_withdraw_available).let {
                    it.text = wallet.availableBalance
                }
            }
        })
        // The networks are appended to addressList; with exactly one network it becomes current
        // and is flagged selected so the sheet adapter shows it ticked.
        viewModel.getAddressList().observe(this, { resource1: Resource<BaseRespondModel<WithdrawAddress>> ->
            if (resource1.status == DataStatus.SUCCESS) {
                val respondModel = resource1.data
                if (respondModel != null) {
                    val withdrawAddress = respondModel.data
                    if (withdrawAddress != null) {
                        val addressList = withdrawAddress.addressList
                        if (addressList != null) {
                            this.addressList.addAll(addressList)
                            if (addressList.size == 1) {
                                currentAddress = addressList[0]
                                addressList[0].selected = true
                            } else if (addressList.size > 1) {
                                findViewById<FontIconTextView>(R.id.spot_withdraw_network_nav_icon).let {
                                    it.show()
                                }
                            }
                            // Runs even when no network is current; in that case the amount fields
                            // are shown and the maintenance frame is hidden.
                            updateNetworkInfo()
                        }
                    }
                }
            }
        })
        // The auth dialog is dismissed for every status, so a failed submit also closes it.
        viewModel.getSubmitResult().observe(this, { resource2: Resource<BaseRespondModel<WithdrawResult>> ->
            if (authDialog != null) authDialog!!.dismiss()
            if (resource2.status == DataStatus.SUCCESS) {
                val respondModel = resource2.data
                if (respondModel != null && respondModel.success) {
                    val result = respondModel.data
                    // FINISHED opens the withdrawal detail, sets RESULT_OK, tracks the submit and
                    // finishes. WAIT_FOR_EMAIL_CONFIRM shows the email dialog instead, and any
                    // other status does nothing.
                    if (result.status == "FINISHED") {
                        startActivity(CryptoWithdrawDetailActivity.newIntent(this, result.id.toLong(), 2))
                        setResult(RESULT_OK)
                        // The tracking values are read from the on-screen views before finish()
                        // tears them down.
                        SensorsTracker.AssetTracker.trackSubmitWithdraw(result.id, findViewById<TextView>(R.id.spot_withdraw_coin_name).text.toString(), network, findViewById<EditText>(R.id.spot_withdraw_amount).text.toString(), findViewById<TextView>(R.id.spot_withdraw_fee).text.toString(), findViewById<EditText>(R.id.spot_withdraw_address).text.toString())
                        finish()
                    } else if (result.status == "WAIT_FOR_EMAIL_CONFIRM") {
                        showSuccessDialog(result.confirmEmail)
                    }
                }
            }
        })
        // Every verifyAddress reply, success or not, reaches onMatchResult, which keeps the latch
        // count right.
        viewModel.getVerifyResult().observe(this, { resource3: Resource<ResAddress?> ->
            onMatchResult(
                resource3
            )
        })
        viewModel.getWithdrawLimit().observe(this, { resource4: Resource<WithdrawLimit> ->
            if (resource4.status == DataStatus.SUCCESS) {
                // Builds "<available>/<limit>BTC". For example, todayAvailableWithdrawBTC "0.5"
                // with user.spacing 2 gives "0.5/100BTC", followed by the sale tip.
                val textBuilder = StringBuilder()
                val limit = resource4.data
                textBuilder.append(limit?.todayAvailableWithdrawBTC).append('/').append(
                    getWithdrawLimitBtc()
                ).append("BTC")
                val text = textBuilder.toString()
                val tips = "\n\n" + getString(AppR.string.spot_withdraw_sale_tip)
                tipText = SpannableHelper.buildTips(
                    this,
                    getString(AppR.string.spot_withdraw_24_limit), text, tips
                )
                findViewById<TextView>(R.id.spot_withdraw_available_tips).text = tipText
            }
        })
        // Called only after every observer above is registered.
        viewModel.queryAddresses(coinId)
    }

    override fun onClick(v: View?) {
        // Focusing the clicked view takes focus off the address field, whose focus listener then
        // starts address verification before the click is handled.
        if (v != null) {
            v.isFocusable = true
        }
        if (v != null) {
            v.isFocusableInTouchMode = true
        }
        if (v != null) {
            v.requestFocus()
        }
        when (v?.id) {
            AppR.id.spot_withdraw_history -> {
                TradingCryptoHistoryActivity.start(this)
            }
            AppR.id.spot_withdraw_fee_explain_ll -> {
                // Explains network fees; the positive button opens a web page chosen by whether
                // the app language is Chinese.
                val d2 = CommonDialog()
                d2.title = getString(AppR.string.spot_network)
                d2.message = getString(AppR.string.spot_network_fee_explain)
                d2.positiveText = getString(AppR.string.spot_view_detail)
                d2.positiveListener = { dialog ->
                    WebInfoActivity.start(
                        this@WithdrawActivity,
                        "ExampleExchange",
                        if (LanguageHelper.isChinese(this@WithdrawActivity)) "https://www.exchange.example/fee/cn" else "https://www.exchange.example/fee/en"
                    )
                    dialog.dismiss()
                }
                val dialog = d2.create(this)
                dialog.show()
            }
            AppR.id.spot_withdraw_amount_max -> {
                // Puts the wallet's available balance into the field, or "0.0" without a wallet;
                // amountWatcher then re-validates it.
                val withdrawAmount = findViewById<EditText>(R.id.spot_withdraw_amount)
                withdrawAmount.setText(wallet?.availableBalance ?: "0.0")
            }
            AppR.id.spot_withdraw_address_scan -> {
                // Launches ScanActivity through ZXing; the scanned text arrives in
                // onActivityResult under IntentIntegrator.REQUEST_CODE.
                val integrator = IntentIntegrator(this@WithdrawActivity)
                integrator.captureActivity = ScanActivity::class.java
                integrator.setOrientationLocked(false)
                integrator.initiateScan()
            }
            AppR.id.spot_withdraw_address_edit -> {
                // The chosen saved address comes back in onActivityResult under this same request
                // code.
                val intent = Intent(this@WithdrawActivity, AddressManagerActivity::class.java)
                intent.putExtra("key_coin_type", coinId)
                startActivityForResult(intent, 0xa3)
            }
            AppR.id.spot_withdraw_submit -> {
                // Submit does nothing unless both validity flags are true and a network name is
                // shown, the same checks updateSubmitButton uses for its alpha.
                if (addressValid) {
                    if (amountValid) {
                        val network = findViewById<TextView>(R.id.spot_withdraw_network_nav).text
                        if (network.isNotEmpty()) {
                            showOrderDialog()
                        }
                    }
                }
            }
            AppR.id.spot_withdraw_network_nav -> {
                // The sheet opens only when there is more than one network, since a single one is
                // selected automatically.
                if (addressList.size > 1) {
                    showNetworkDialog()
                }
            }
        }
        // Reports the click to the analytics SDK for every branch, including clicks that did
        // nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onStart() {
        super.onStart()
        // The error callbacks are active only while the screen is visible; four of them show a
        // notice dialog with a fixed message, and the fifth clears addressValid.
        ErrorHandler.getInstance().registerCallback(-2301) {
            showAlert(AppR.string.trading_not_withdraw_tips)
        }
        ErrorHandler.getInstance()
            .registerCallback(60023) {
                showAlert(AppR.string.trading_identify_starter_tips)
            }
        ErrorHandler.getInstance()
            .registerCallback(60024) {
                showAlert(AppR.string.trading_not_support_country_tips)
            }
        ErrorHandler.getInstance()
            .registerCallback(60025) {
                showAlert(AppR.string.trading_enable_auth)
            }
        ErrorHandler.getInstance().registerCallback(-2206) {
            addressValid = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the same five codes registered in onStart, so another screen's handlers for them
        // are not overridden after this one stops.
        ErrorHandler.getInstance().unregisterCallback(-2301)
        ErrorHandler.getInstance()
            .unregisterCallback(60023)
        ErrorHandler.getInstance()
            .unregisterCallback(60024)
        ErrorHandler.getInstance().unregisterCallback(60025)
        ErrorHandler.getInstance().unregisterCallback(-2206)
    }

    override fun onDestroy() {
        // The watchers are detached before super.onDestroy(), while the views can still be found.
        findViewById<EditText>(R.id.spot_withdraw_address).removeTextChangedListener(addressWatcher)
        findViewById<EditText>(R.id.spot_withdraw_amount).removeTextChangedListener(amountWatcher)
        super.onDestroy()
    }

    /**
     * Maps user.spacing to a BTC limit string. For example, 1 gives "0.06" and 10 or 11 gives
     * "200"; no user or an unlisted value gives "0".
     */
    private fun getWithdrawLimitBtc(): String {
        var limit = "0"
        val user = UserSessionManager.user
        if (user != null) {
            when (user.spacing) {
                0 -> limit = "0"
                1 -> limit = "0.06"
                2 -> limit = "100"
                10, 11 -> limit = "200"
            }
        }
        return limit
    }

    private fun initListeners() {
        // Shows the fee as "0" until a network supplies its withdrawFee.
        findViewById<TextView>(R.id.spot_withdraw_fee).text =
            getString(AppR.string.spot_network_fee_number, "0")
        val withdrawAmount: AppCompatEditText = findViewById(R.id.spot_withdraw_amount)
        // Returning true consumes the keyboard action, so the IME button does not move focus or
        // close the keyboard.
        withdrawAmount.setOnEditorActionListener { view, i, keyEvent -> return@setOnEditorActionListener true }
        withdrawAmount.addTextChangedListener(amountWatcher)
        val address = findViewById<AppCompatEditText>(R.id.spot_withdraw_address)
        address.setOnEditorActionListener { view, i, keyEvent -> return@setOnEditorActionListener true }
        address.addTextChangedListener(addressWatcher)
        val memo = findViewById<AppCompatEditText>(R.id.spot_withdraw_memo)
        memo.setOnEditorActionListener { view, i, keyEvent -> return@setOnEditorActionListener true}
        // Max uses a plain listener; the other buttons are wrapped in DebouncedClickListener so
        // repeated taps are filtered.
        findViewById<TextView>(R.id.spot_withdraw_amount_max).setOnClickListener(this)
        findViewById<FontIconTextView>(R.id.spot_withdraw_address_scan).setOnClickListener(
            DebouncedClickListener(this)
        )
        findViewById<FontIconTextView>(R.id.spot_withdraw_address_edit).setOnClickListener(
            DebouncedClickListener(this)
        )
        findViewById<TextView>(R.id.spot_withdraw_submit).setOnClickListener(
            DebouncedClickListener(this)
        )
        findViewById<TextView>(R.id.spot_withdraw_history).setOnClickListener(DebouncedClickListener(this))
        findViewById<LinearLayout>(R.id.spot_withdraw_fee_explain_ll).setOnClickListener(
            DebouncedClickListener(this)
        )
        findViewById<TextView>(R.id.spot_withdraw_network_nav).setOnClickListener(
            DebouncedClickListener(this)
        )
        // Gaining focus invalidates the address until it is checked again. Losing focus with
        // non-empty text starts verification; empty text leaves addressValid false.
        address.setOnFocusChangeListener { view, b ->
            if (b) addressValid = false
            if (!b && !TextUtils.isEmpty(address.text)) checkAddress(address.text!!.toString())
        }
    }

    private val addressWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        // Only refreshes the button; the address is judged by focus loss, scanning or the address
        // manager, not by each keystroke.
        override fun afterTextChanged(s: Editable?) {
            updateSubmitButton()
        }
    }

    private val amountWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        // Recomputes the receive label and amount validity on each edit, then refreshes the submit
        // button.
        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                val amountStr = s.toString().trim()
                if (!TextUtils.isEmpty(amountStr)) {
                    // Receive is amount minus the network fee. For example, 1.5 with fee 0.0005
                    // shows "1.4995 <coin>", while 0.0001 with that fee is negative and shows "0
                    // <coin>".
                    val result = (amountStr).parseDecimal()
                    val feeDecimal =
                        if (currentAddress != null) BigDecimal(currentAddress!!.withdrawFee) else BigDecimal(
                            "0"
                        )
                    val amountDecimal = result.subtract(feeDecimal)
                    if (amountDecimal.toDouble() < 0) {
                        findViewById<TextView>(R.id.spot_withdraw_receive).text = "0 $coinName"
                    } else {
                        findViewById<TextView>(R.id.spot_withdraw_receive).text =
                            amountDecimal.stripTrailingZeros().toPlainString() + " " + coinName
                    }
                    val amount = (findViewById<EditText>(R.id.spot_withdraw_amount).text.toString()).parseDouble()
                    // Bounds are checked only once both a network and a wallet are known; until
                    // then amountValid keeps its previous value.
                    if (currentAddress != null && wallet != null) {
                        // The balance is checked first, then the minimum. For example, with
                        // balance 2 and minimum 0.01, an amount of 3 shows the "less than" error,
                        // 0.001 shows the "at least" error, and 1 clears the error.
                        if (amount > (
                                wallet!!.availableBalance
                            ).parseDouble()
                        ) {
                            findViewById<TextView>(R.id.spot_withdraw_amount_error).show()
                            findViewById<TextView>(R.id.spot_withdraw_amount_error).text =
                                getString(
                                    AppR.string.spot_withdraw_amount_less_than,
                                    wallet!!.availableBalance
                                )
                            amountValid = false
                        } else if (amount < (
                                currentAddress!!.minWithdrawCount
                            ).parseDouble()
                        ) {
                            findViewById<TextView>(R.id.spot_withdraw_amount_error).show()
                            findViewById<TextView>(R.id.spot_withdraw_amount_error).text =
                                getString(
                                    AppR.string.spot_withdraw_amount_at_least,
                                    currentAddress!!.minWithdrawCount
                                )
                            amountValid = false
                        } else {
                            findViewById<TextView>(R.id.spot_withdraw_amount_error).text = ""
                            findViewById<TextView>(R.id.spot_withdraw_amount_error).hide()
                            amountValid = true
                        }
                    }
                } else {
                    // Empty input clears validity and returns early, after its own button refresh.
                    findViewById<TextView>(R.id.spot_withdraw_receive).text = "0 $coinName"
                    amountValid = false
                    updateSubmitButton()
                    return
                }
            }
            updateSubmitButton()
        }
    }

    private fun updateNetworkInfo() {
        // With no network chosen, the amount area stays usable and the maintenance notice is
        // hidden.
        if (currentAddress == null) {
            showAmountFields()
            findViewById<FrameLayout>(R.id.spot_withdraw_maintain).hide()
        } else {
            // Writing the network name here is what lets updateSubmitButton and the submit click
            // pass their network check.
            findViewById<TextView>(R.id.spot_withdraw_network_nav).text = currentAddress!!.network
            // A withdrawState other than 1 shows the maintenance frame and hides the amount
            // inputs. With 1, the fee label and the minimum hint come from this network.
            if (currentAddress!!.withdrawState != 1) {
                findViewById<FrameLayout>(R.id.spot_withdraw_maintain).show()
                hideAmountFields()
            } else {
                showAmountFields()
                findViewById<FrameLayout>(R.id.spot_withdraw_maintain).hide()
                findViewById<TextView>(R.id.spot_withdraw_fee).text =
                    getString(
                        AppR.string.spot_network_fee_number,
                        currentAddress!!.withdrawFee
                    ) + " " + coinName
                findViewById<EditText>(R.id.spot_withdraw_amount).hint =
                    getString(AppR.string.spot_minimum, currentAddress!!.minWithdrawCount)
            }
            // The memo group is shown only for networks with needMemo 1; this method does not hide
            // it.
            if (currentAddress!!.needMemo == 1) {
                findViewById<Group>(R.id.spot_withdraw_memo_group).show()
            }
            // A non-empty alertMessage pops a notice dialog each time this network is applied.
            if (currentAddress!!.alertMessage.isNotEmpty()) {
                showAlert(currentAddress!!.alertMessage)
            }
            if (currentAddress!!.tipMessage.isNotEmpty()) {
                // Each tip is appended after a blank line. For example, tipText "T" with tips
                // ["a","b"] shows "T\n\na\n\nb".
                var tipsText: CharSequence? = tipText ?: ""
                for (tip in currentAddress!!.tipMessage) tipsText = "$tipsText\n\n$tip"
                findViewById<TextView>(R.id.spot_withdraw_available_tips).text = tipsText
            }
        }
    }

    private fun showAmountFields() {
        // Shows the same seven views that hideAmountFields hides.
        findViewById<TextView>(R.id.spot_withdraw_amount_title).visibility = View.VISIBLE
        findViewById<AppCompatEditText>(R.id.spot_withdraw_amount).visibility = View.VISIBLE
        findViewById<TextView>(R.id.spot_withdraw_amount_max).visibility = View.VISIBLE
        findViewById<TextView>(R.id.spot_withdraw_amount_unit).visibility = View.VISIBLE
        findViewById<TextView>(R.id.spot_withdraw_available_label).visibility = View.VISIBLE
        findViewById<ThousandsView>(R.id.spot_withdraw_available).visibility = View.VISIBLE
        findViewById<TextView>(R.id.spot_withdraw_available_tips).visibility = View.VISIBLE
    }

    private fun hideAmountFields() {
        // Hides the amount input block while the chosen network is under maintenance.
        findViewById<TextView>(R.id.spot_withdraw_amount_title).visibility = View.GONE
        findViewById<AppCompatEditText>(R.id.spot_withdraw_amount).visibility = View.GONE
        findViewById<TextView>(R.id.spot_withdraw_amount_max).visibility = View.GONE
        findViewById<TextView>(R.id.spot_withdraw_amount_unit).visibility = View.GONE
        findViewById<TextView>(R.id.spot_withdraw_available_label).visibility = View.GONE
        findViewById<ThousandsView>(R.id.spot_withdraw_available).visibility = View.GONE
        findViewById<TextView>(R.id.spot_withdraw_available_tips).visibility = View.GONE
    }

    private fun checkAddress(text: String) {
        // One latch count is used per network, and each network's isMatch is cleared before its
        // request. With an empty list the count is 0, so await returns at once and
        // checkAddressMatch marks the address invalid.
        countDownLatch = CountDownLatch(addressList.size)
        for (address in addressList) {
            address.isMatch = false
            viewModel.verifyAddress(text, address.coinType)
        }
        // The wait runs on an IO coroutine so the main thread stays free to deliver the replies
        // that count the latch down; the result is then posted back to the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            countDownLatch!!.await()
            runOnUiThread { checkAddressMatch() }
        }
    }

    private fun checkAddressMatch() {
        // The outcome is applied only once every network has replied. Zero successes makes the
        // address invalid and shows the error; exactly one accepts it and makes the matching
        // network current; more than one accepts it without changing the network.
        if (responseCount == addressList.size) {
            if (successCount == 0) {
                addressValid = false
                findViewById<TextView>(R.id.spot_withdraw_address_error).show()
            } else if (successCount == 1) {
                addressValid = true
                findViewById<TextView>(R.id.spot_withdraw_address_error).hide()
                // Each network flagged isMatch is selected and applied through updateNetworkInfo.
                for (address in addressList) {
                    if (address.isMatch) {
                        address.selected = true
                        currentAddress = address
                        updateNetworkInfo()
                    }
                }
                // When the network sheet is open, its tip and list are refreshed so the newly
                // selected network appears ticked.
                if (networkDialog != null && networkDialog!!.isShowing) {
                    val tip =
                        if (currentAddress == null) getString(AppR.string.spot_network_select_tips) else getString(
                            AppR.string.spot_network_switch_tips
                        )
                    networkDialog!!.findViewById<TextView>(R.id.address_choose_tip_tv)!!
                        .text = tip
                    val adapter =
                        networkDialog!!.findViewById<RecyclerView>(R.id.address_choose_list_rv)!!.adapter
                    adapter?.notifyDataSetChanged()
                }
            } else {
                addressValid = true
                findViewById<TextView>(R.id.spot_withdraw_address_error).hide()
            }
            // Resetting the counters prepares the next verification round.
            responseCount = 0
            successCount = 0
        }
    }

    private fun onMatchResult(resource: Resource<*>) {
        // Called once per verifyAddress reply. The latch count-down at the end runs whatever the
        // status, so checkAddress's wait can finish.
        val data = resource.data
        responseCount++
        if (resource.status == DataStatus.SUCCESS) {
            // Counts SUCCESS responses whose data.success is true. Whether the address fits a
            // given network is stored separately in isMatch, taken from data.success.
            if ((data as ResAddress).success) successCount++
            for (address in addressList) {
                // The reply is tied to the network with the same coinType.
                if (address.coinType == (data as ResAddress).coinType) {
                    address.isMatch = data.success
                }
            }
        }
        countDownLatch!!.countDown()
    }

    private fun showOrderDialog() {
        // A summary sheet filled from the form's current labels and fields.
        val dialog = BottomSheetDialog(this, AppR.style.BottomSheetDialog)
        dialog.setContentView(AppR.layout.spot_withdraw_order)
        dialog.findViewById<TextView>(R.id.spot_withdraw_order_receive)!!
            .text = findViewById<TextView>(R.id.spot_withdraw_receive).text
        dialog.findViewById<TextView>(R.id.spot_withdraw_order_address)!!.text =
            findViewById<EditText>(R.id.spot_withdraw_address).text
        dialog.findViewById<TextView>(R.id.spot_withdraw_order_network)!!
            .text = findViewById<TextView>(R.id.spot_withdraw_network_nav).text
        dialog.findViewById<TextView>(R.id.spot_withdraw_order_coin)!!.text = coinName
        dialog.findViewById<TextView>(R.id.spot_withdraw_order_amount)!!.text =
            findViewById<EditText>(R.id.spot_withdraw_amount).text.toString() + " " + coinName
        if (currentAddress != null) {
            dialog.findViewById<TextView>(R.id.spot_withdraw_order_fee)!!
                .text = currentAddress!!.withdrawFee + " " + coinName
        } else {
            dialog.findViewById<TextView>(R.id.spot_withdraw_order_fee)!!.text = "0 $coinName"
        }
        // The fee row ends up showing the main screen's fee label text, which replaces the value
        // set just above.
        dialog.findViewById<TextView>(R.id.spot_withdraw_order_fee)!!
            .text = findViewById<TextView>(R.id.spot_withdraw_fee).text
        dialog.findViewById<FontIconTextView>(R.id.spot_withdraw_order_close)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        dialog.findViewById<TextView>(R.id.spot_withdraw_confirm)!!
            .setOnClickListener(object : View.OnClickListener {
                // Confirm closes the summary and opens authentication; the request itself is built
                // only in the auth callback.
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    showAuthDialog()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        dialog.create()
        dialog.show()
    }

    private fun showNetworkDialog() {
        // The sheet is created once and seeded with currentAddress as the pending choice; later
        // calls reuse it and its pending state.
        if (networkDialog == null) {
            networkDialog = BottomSheetDialog(this, AppR.style.BottomSheetDialog)
            selectedAddress = currentAddress
            networkDialog!!.setContentView(AppR.layout.spot_address_choose_list)
        }
        networkDialog!!.setCanceledOnTouchOutside(false)
        val finalMDialog = networkDialog!!

        // A new adapter is made on each call over the shared addressList. Tapping a row moves the
        // selected flag from the previous pick to the new one and shows the switch tip.
        val adapter = NetworksAdapter(addressList, coinName) { address ->
            if (selectedAddress != null) {
                selectedAddress!!.selected = false
            }
            address.selected = true
            selectedAddress = address
            finalMDialog.findViewById<TextView>(R.id.address_choose_tip_tv)!!.visibility = View.VISIBLE
            finalMDialog.findViewById<TextView>(R.id.address_choose_tip_tv)!!.text =
                getString(AppR.string.spot_network_switch_tips)
        }
        // The select prompt is shown only when no network is current; otherwise the tip view is
        // hidden until a row is tapped.
        val tip = if (currentAddress != null) "" else getString(AppR.string.spot_network_select_tips)
        finalMDialog.findViewById<FontIconTextView>(R.id.address_choose_list_close)!!
            .setOnClickListener(object : View.OnClickListener {
                // Close undoes a pending pick: the selected flag returns to currentAddress and the
                // list is redrawn.
                override fun onClick(v: View?) {
                    finalMDialog.dismiss()
                    if (selectedAddress != null) {
                        selectedAddress!!.selected = false
                    }
                    if (currentAddress != null) {
                        currentAddress!!.selected = true
                    }
                    selectedAddress = currentAddress
                    adapter.notifyDataSetChanged()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        val tvTip = finalMDialog.findViewById<TextView>(R.id.address_choose_tip_tv)!!
        tvTip.show()
        if (!TextUtils.isEmpty(tip)) {
            tvTip.visibility = View.VISIBLE
            tvTip.text = tip
        } else {
            tvTip.visibility = View.GONE
        }
        finalMDialog.findViewById<RecyclerView>(R.id.address_choose_list_rv)!!.adapter = adapter
        finalMDialog.findViewById<RecyclerView>(R.id.address_choose_list_rv)!!
            .setLayoutManager(LinearLayoutManager(this))
        finalMDialog.findViewById<DINTextVIew>(R.id.address_choose_list_confirm)!!
            .setOnClickListener(object : View.OnClickListener {
                // Confirm commits the pending pick. The address error shows when the chosen
                // network did not match the last verification, and updateNetworkInfo applies the
                // network's fee, minimum and messages.
                override fun onClick(v: View?) {
                    finalMDialog.dismiss()
                    currentAddress = selectedAddress
                    if (currentAddress != null) {
                        if (currentAddress!!.isMatch) {
                            findViewById<TextView>(R.id.spot_withdraw_address_error).hide()
                        } else {
                            findViewById<TextView>(R.id.spot_withdraw_address_error).show()
                        }
                    } else {
                        findViewById<TextView>(R.id.spot_withdraw_address_error).hide()
                    }
                    updateNetworkInfo()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        finalMDialog.create()
        finalMDialog.show()
    }

    /**
     * Changes only the alpha; the submit click repeats the same checks before acting.
     */
    private fun updateSubmitButton() {
        if (!addressValid || !amountValid) {
            findViewById<TextView>(R.id.spot_withdraw_submit).alpha = 0.5f
            return
        }
        if (findViewById<TextView>(R.id.spot_withdraw_network_nav).text.isEmpty()) {
            findViewById<TextView>(R.id.spot_withdraw_submit).alpha = 0.5f
            return
        }
        findViewById<TextView>(R.id.spot_withdraw_submit).alpha = 1f
    }

    private fun showAuthDialog() {
        // On success the callback builds the request from currentAddress; a failed check, or no
        // current network, sends nothing.
        authDialog = AuthDialogFragment.newInstance(0, "asset/virtual/withdraw")
        authDialog?.setResultCallback(object : AuthDialogFragment.ResultCallback {

            override fun onResult(dialog: AuthDialogFragment, success: Boolean, token: String) {
                if (success) {
                    currentAddress?.let { address ->
                        viewModel.submitWithdraw(WithdrawRequest().apply {
                            coinType = address.coinType
                            // A saved address id is sent only while the field still holds the
                            // address-manager address or no saved address was picked; otherwise
                            // the id is 0. withdrawId stays 0 until the address manager returns
                            // one.
                            if (withdrawAddress.isNotEmpty() && withdrawAddress != findViewById<AppCompatEditText>(R.id.spot_withdraw_address).text.toString()) {
                                withdrawAddrId = 0
                            } else {
                                withdrawAddrId = withdrawId
                            }
                            this.address =  findViewById<AppCompatEditText>(R.id.spot_withdraw_address).text.toString()
                            // The memo is sent only for networks with needMemo 1.
                            if (address.needMemo == 1) {
                                this.addressMemo = findViewById<AppCompatEditText>(R.id.spot_withdraw_memo).text.toString()
                            }
                            this.withdrawAmount = findViewById<AppCompatEditText>(R.id.spot_withdraw_amount).text.toString()
                            withdrawToken = address.withdrawToken
                            this.mfaToken = token
                        })
                    }
                }
            }
        })
        authDialog?.show(supportFragmentManager, "AuthDialogFragment")
    }

    private fun showSuccessDialog(email: String?) {
        val d = CommonDialog()
        d.title = getString(AppR.string.dialog_tips)
        d.message = getString(AppR.string.trade_withdraw_request_success, email)
        d.positiveText = getString(AppR.string.ok)
        // OK returns RESULT_OK to the caller and closes the screen.
        d.positiveListener = { dialog ->
            setResult(RESULT_OK)
            finish()
            dialog.dismiss()
        }
        val dialog = d.create(this)
        dialog.show()
    }

    private fun showAlert(@StringRes resId: Int) {
        showAlert(getString(resId))
    }

    /**
     * A single-button notice dialog used for network alerts and the error callbacks.
     */
    private fun showAlert(text: String) {
        val d = CommonDialog()
        d.title = getString(AppR.string.spot_dialog_notice)
        d.message = text
        d.positiveText = getString(AppR.string.confirm)
        d.positiveListener = { dialog -> dialog.dismiss() }
        val dialog = d.create(this)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both requests.
        if (resultCode != RESULT_OK) return
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            val result = IntentIntegrator.parseActivityResult(
                requestCode,
                resultCode, data
            )
            val resultAddress = result?.contents
            if (resultAddress != null) {
                // Scanned text is verified directly, since filling the field does not trigger the
                // focus listener.
                findViewById<EditText>(R.id.spot_withdraw_address).setText(resultAddress)
                checkAddress(resultAddress)
            }
        } else if (requestCode == 0xa3) {
            if (data != null) {
                // A missing address extra keeps the previous withdrawAddress, which is written
                // back to the field and verified again.
                withdrawId = data.getIntExtra("key_withdraw_id", 0)
                val withdrawAddressString = data.getStringExtra("key_withdraw_address")
                if (withdrawAddressString != null) {
                    withdrawAddress = withdrawAddressString
                }
                findViewById<EditText>(R.id.spot_withdraw_address).setText(withdrawAddress)
                val memo = findViewById<AppCompatEditText>(R.id.spot_withdraw_memo)
                // The memo is filled only when the memo field is visible, that is, when the
                // current network needs one.
                if (memo.isShowing()) {
                    findViewById<EditText>(R.id.spot_withdraw_memo).setText(data.getStringExtra("key_withdraw_memo"))
                }
                checkAddress(withdrawAddress)
            }
        }
    }

    companion object {
        /**
         * Both starters put the same two extras that initData reads.
         */
        fun start(context: Context, coinId: Int, coinName: String) {
            val i = Intent(context, WithdrawActivity::class.java)
            i.putExtra("key_coin_id", coinId)
            i.putExtra("key_coin_name", coinName)
            context.startActivity(i)
        }

        /**
         * The RESULT_OK set on a finished or email-confirmed withdrawal comes back to this
         * fragment with its requestCode.
         */
        fun startForResult(
            fragment: Fragment,
            coinId: Int,
            coinName: String,
            requestCode: Int
        ) {
            val i = Intent(fragment.context, WithdrawActivity::class.java)
            i.putExtra("key_coin_id", coinId)
            i.putExtra("key_coin_name", coinName)
            fragment.startActivityForResult(i, requestCode)
        }
    }
}
