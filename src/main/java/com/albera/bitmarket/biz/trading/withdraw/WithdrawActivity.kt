/*
 * Runs the withdraw screen: it reads a WithdrawCoinBean from the launching intent, shows it, then
 * loads the balance and the per-network address list through WithdrawViewModel and builds one
 * selectable tab per network. Submitting takes three steps in order: the submit tap validates
 * input and calls verifyAddress3, a successful verifyLiveData opens AuthDialogFragment, and a
 * positive auth result builds a WithdrawRequest for submitWithdraw3, whose result either opens the
 * detail screen or shows the e-mail confirmation. The coin object is shared mutable state: the
 * wallet load and tab clicks overwrite its fields, and the receive calculation, the "all" button
 * and validation read them back. Error callbacks registered on the ErrorHandler singleton in
 * initData are removed in onDestroy.
 */
package com.albera.bitmarket.biz.trading.withdraw

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.security.AuthDialogFragment
import com.albera.bitmarket.biz.market.data.modle.Address
import com.albera.bitmarket.biz.market.data.modle.WithdrawAddress
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.trading.data.model.WithdrawRequest
import com.albera.bitmarket.biz.trading.data.model.WithdrawResult
import com.albera.bitmarket.biz.trading.history.CryptoWithdrawDetailActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.ui.common.ScanActivity
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.config.http.EndpointChecker
import com.albera.core.config.http.ErrorHandler
import com.albera.core.ext.NumberUtil
import com.albera.core.ext.ViewUtils
import com.albera.core.model.BaseRespondModel
import com.albera.core.model.WithdrawCoinBean
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.util.StringHelper
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView
import com.google.zxing.integration.android.IntentIntegrator
import java.math.BigDecimal

class WithdrawActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the "key_coin_params" extra. When it is null, the header, balance and address list
     * are never loaded, and validateInput returns false, so submit does nothing.
     */
    private var coin: WithdrawCoinBean? = null

    /**
     * Starts as coin.coinId in initViews and is replaced by the coinType of each enabled tab that
     * is clicked; it is passed to the address manager, history, verifyAddress3 and the
     * WithdrawRequest.
     */
    private var coinType = 0

    /**
     * 提币地址的ID
     */
    private var withdrawAddrId = 0
    /**
     * Set only from the address manager result; showAuthDialog compares it with the address field
     * to decide whether withdrawAddrId still applies.
     */
    private var withdrawAddress : String = "" // 最后一次选中的地址
    /**
     * Copied from the selected enabled tab; it stays empty if no enabled tab was ever clicked.
     */
    private var withdrawToken: String = ""
    /**
     * Name of the selected enabled tab, used here only for the submit tracking event.
     */
    private var network: String = ""

    /**
     * 有可用的网络，默认选中第一个，多个可切换网络时不会再默认选中
     */
    private var autoSelected = false

    private var viewModel: WithdrawViewModel? = null
    /**
     * Kept so onWithdrawResult can dismiss the dialog once the withdraw call answers.
     */
    private var authDialog: AuthDialogFragment? = null

    /**
     * setContentView must come before any findViewById, and coin must be read before initViews and
     * initData because both of them use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.alsavo.bitmarket.R.layout.trading_withdraw)

        val toolbar = findViewById<View>(R.id.withdraw_toolbar) as Toolbar
        setupToolbar(toolbar)

        val intent = intent
        if (intent != null) {
            coin = intent.getParcelableExtra<WithdrawCoinBean>("key_coin_params")
        }
        // the editor action is always consumed
        findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!
            .setOnEditorActionListener { _, _, _ -> true }
        findViewById<AppCompatEditText?>(R.id.withdraw_address)!!
            .setOnEditorActionListener { _, _, _ -> true }
        findViewById<AppCompatEditText?>(R.id.withdraw_memo)!!
            .setOnEditorActionListener { _, _, _ -> true }
        // initViews sets coinType from the coin before any data arrives, so a tab that is
        // auto-clicked later overrides that default rather than the other way round.
        initViews()
        initData()
    }

    private fun initData() {
        viewModel = ViewModelProvider(this).get(
            WithdrawViewModel::class.java
        )

        // Each callback is keyed by a response code on a process-wide singleton and only shows a
        // fixed alert; onDestroy unregisters the same four codes, so any code added here needs a
        // matching unregister there.
        ErrorHandler.getInstance().registerCallback(
            -2301
        ) {
            showAlertResId(com.alsavo.bitmarket.R.string.trading_not_withdraw_tips)
        }
        ErrorHandler.getInstance().registerCallback(
            60023
        ) {
            showAlertResId(com.alsavo.bitmarket.R.string.trading_identify_starter_tips)
        }
        ErrorHandler.getInstance().registerCallback(
            60024
        ) {
            showAlertResId(com.alsavo.bitmarket.R.string.trading_not_support_country_tips)
        }
        ErrorHandler.getInstance().registerCallback(
            60025
        ) {
            showAlertResId(com.alsavo.bitmarket.R.string.trading_enable_auth)
        }

        val c = coin
        if (c != null) {
            // Passing the captured c means onWalletLoaded mutates the same object that this.coin
            // points to, which later checks read.
            viewModel?.loadBalance(c.address)?.observe(this, Observer { resource -> onWalletLoaded(c, resource) })
        }

        val vm = viewModel

        // Observed with the activity as lifecycle owner, so these handlers receive updates only
        // while the activity is active and are dropped when it is destroyed.
        vm?.addressListLiveData?.observe(this, Observer { resource -> onAddressesLoaded(resource) } )
        vm?.withdrawLiveData?.observe(this, Observer { resource -> onWithdrawResult(resource) } )
        vm?.verifyLiveData?.observe(this, Observer { resource -> onSubmitResult(resource) } )

        val c2 = coin
        if (c2 != null) {
            viewModel?.queryWithdrawAddress(c2.coinId)
        }
    }

    /**
     * The auth dialog is dismissed on every emission, before the status is checked. Only SUCCESS
     * is handled: a successful model with status FINISHED opens the detail screen and finishes,
     * WAIT_FOR_EMAIL_CONFIRM shows the e-mail dialog, and any other status does nothing. An
     * unsuccessful model shows an error toast.
     */
    private fun onWithdrawResult(resource: Resource<*>) {
        // Handle the withdraw result and show the email confirmation if required
        authDialog?.dismiss()

        if (resource.status == DataStatus.SUCCESS) {
            val model = resource.data as BaseRespondModel<WithdrawResult?>?
            if (model != null) {
                if (model.success) {
                    if ((model.data as WithdrawResult).status == "FINISHED") {
                        startActivity(
                            CryptoWithdrawDetailActivity.createIntent(
                                this@WithdrawActivity,
                                (model.data as WithdrawResult).id.toLong(),
                                2
                            )
                        )
                        setResult(RESULT_OK)

                        // The tracked values are read from the views as they are displayed at this
                        // moment, before finish tears the screen down.
                        SensorsTracker.trackSubmitWithdraw(
                            (model.data as WithdrawResult).id,
                            findViewById<TextView?>(R.id.withdraw_coin_name)!!.text.toString(),
                            network,
                            findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.text.toString(),
                            findViewById<DINTextVIew?>(R.id.withdraw_fee)!!.text.toString(),
                            findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.text.toString()
                        )

                        finish()
                    } else if ((model.data as WithdrawResult).status == "WAIT_FOR_EMAIL_CONFIRM") {
                        showConfirmDialog((model.data as WithdrawResult).confirmEmail)
                    }
                } else {
                    ErrorResponseHandler.showErrorToast(model, this@WithdrawActivity)
                }
            }
        }
    }

    /**
     * Hides the spinner shown by the submit tap. A successful verification is the point that opens
     * the auth dialog, which leads to the actual withdraw call.
     */
    private fun onSubmitResult(resource: Resource<*>) {
        ViewUtils.gone(findViewById<ContentLoadingProgressBar?>(R.id.withdraw_submit_loading)!!)

        if (resource.status == DataStatus.SUCCESS) {
            val model = resource.data as BaseRespondModel<String?>?
            if (model != null) {
                if (model.success) {
                    showAuthDialog()
                } else {
                    ErrorResponseHandler.showErrorToast(model, this@WithdrawActivity)
                }
            }
        }
    }

    /**
     * Only the data is checked, not the status. availableBalance is written into coin.fee, which
     * the "all" button and validateInput use as the upper bound. For example, with "12.5" the
     * "all" button fills in 12.5, and entering 13 raises the too-big alert.
     */
    private fun onWalletLoaded(coin: WithdrawCoinBean, resource: Resource<*>) {
        val wallet = resource.data as Wallet?

        if (wallet != null) {
            coin.fee = wallet.availableBalance

            findViewById<ThousandsView?>(R.id.withdraw_asset)!!.text = wallet.availableBalance
        }
    }

    /**
     * Tabs are built only when the status is SUCCESS and the model, its data and the address list
     * are all non-null; otherwise no tab appears and the maintenance shadow is left unchanged.
     */
    private fun onAddressesLoaded(resource: Resource<*>) {
        if (resource.status == DataStatus.SUCCESS) {
            val model = resource.data as BaseRespondModel<WithdrawAddress?>?
            if (model != null) {
                val addressBean = model.data
                if (addressBean != null) {
                    val addressList = addressBean.addressList
                    if (addressList != null) {
                        showAddressTabs(addressList)
                    }
                }
            }
        }
    }

    /**
     * Fills the header from the coin bean: name from address, token from memo, balance from fee,
     * fee label from amount, quantity hint from actualAmount, and the logo from network resolved
     * through EndpointChecker. A tab click later replaces the fee, hint and the coin fields behind
     * them.
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        val c = coin
        if (c != null) {
            findViewById<TextView?>(R.id.withdraw_coin_name)!!.text = c.address
            findViewById<TextView?>(R.id.withdraw_coin_token)!!.text = c.memo

            findViewById<ThousandsView?>(R.id.withdraw_asset)!!.text = c.fee

            // default data
            findViewById<DINTextVIew?>(R.id.withdraw_fee)!!.text = StringHelper.stripTrailingZeros(c.amount)

            val s_fee = this.getString(com.alsavo.bitmarket.R.string.spot_minimum, c.actualAmount)
            findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.hint = s_fee

            GlideUtils.withActivity(this)
                .load(EndpointChecker.resolveUrl(c.network))
                .placeholder(com.alsavo.bitmarket.R.drawable.pic_coin_default)
                .into(findViewById<ImageView?>(R.id.withdraw_coin_logo))

            coinType = c.coinId

            // For the coin whose address is "CLC", the scan button is hidden, so the address can
            // only be typed or picked.
            if (c.address.equals("CLC")) {
                ViewUtils.gone(
                    findViewById<View?>(R.id.withdraw_address_scan)!!
                )
            }
            // For this coinId, the memo title and hint also mention a public key.
            if (c.coinId == 1950) {
                findViewById<TextView?>(R.id.withdraw_memo_title)!!.text =
                    this.getText(com.alsavo.bitmarket.R.string.spot_memo).toString() + "/" + this.getText(com.alsavo.bitmarket.R.string.spot_public_key)
                findViewById<AppCompatEditText?>(R.id.withdraw_memo)!!.hint = this.getString(com.alsavo.bitmarket.R.string.enter_or_paste_memo) + "/" + this.getText(
                    com.alsavo.bitmarket.R.string.spot_public_key
                )
            }
        }

        // Recomputes the receive amount on every edit as quantity minus coin.amount, read fresh
        // each time, and floors it at 0. For example, "1.50" with a fee of "0.0005" shows 1.4995,
        // and "0.0003" would give a negative result, so it shows 0. Empty or blank input shows 0.
        findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    val amount = editable.toString().trim()
                    if (TextUtils.isEmpty(amount)) {
                        findViewById<ThousandsView?>(R.id.withdraw_receive)!!.setText("0")
                    } else {
                        val num = NumberUtil.toBigDecimal(amount)
                        val fee = coin?.amount?.let { NumberUtil.toBigDecimal(it) } ?: BigDecimal("0")
                        val result = num.subtract(fee)

                        if (result.toDouble() < 0) {
                            findViewById<ThousandsView?>(R.id.withdraw_receive)!!.setText("0")
                        } else {
                            findViewById<ThousandsView?>(R.id.withdraw_receive)!!.setText(
                                result.stripTrailingZeros().toPlainString()
                            )
                        }
                    }
                }
            }
        })
        // Only this listener is not wrapped in DebouncedClickListener; repeated taps just set the
        // same text again.
        findViewById<TextView?>(R.id.withdraw_quantity_all)!!.setOnClickListener(this)
        findViewById<FontIconTextView?>(R.id.withdraw_address_scan)!!.setOnClickListener(
            DebouncedClickListener(this)
        )
        findViewById<FontIconTextView?>(R.id.withdraw_address_edit)!!.setOnClickListener(
            DebouncedClickListener(this)
        )
        findViewById<TextView?>(R.id.withdraw_submit)!!.setOnClickListener(DebouncedClickListener(this))
        findViewById<TextView?>(R.id.withdraw_history)!!.setOnClickListener(DebouncedClickListener(this))
    }

    /**
     * Inflates one RadioButton per Address, with attachToRoot false and then an explicit addView.
     * A click on an enabled address (withdrawState 1) hides the maintenance shadow and copies its
     * coinType, fee, minimum, token and network into the screen state. A click on any other
     * address shows the shadow and keeps the previous values. The alert and memo visibility are
     * applied in both cases.
     */
    private fun showAddressTabs(addresses: List<Address>) {
        var withdrawEnabled = false

        // An empty list returns before the check at the end, so the maintenance shadow is not
        // shown for it.
        if (addresses.isEmpty()) {
            return
        }

        for (address in addresses) {
            val inflater = LayoutInflater.from(this)
            val button = inflater.inflate(
                com.alsavo.bitmarket.R.layout.trading_deposit_withdraw_tab,
                findViewById<RadioGroup?>(R.id.withdraw_type_tabs), false
            ) as RadioButton

            button.text = address.network

            button.setOnClickListener { view ->
                if (address.withdrawState == 1) {
                    ViewUtils.gone(
                        this@WithdrawActivity.findViewById<View?>(R.id.withdraw_maintain_shadow)!!
                    )
                    coinType = address.coinType

                    coin?.amount = address.withdrawFee

                    findViewById<DINTextVIew?>(R.id.withdraw_fee)!!.text = StringHelper.stripTrailingZeros(address.withdrawFee)

                    coin?.actualAmount = address.minWithdrawCount
                    findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.hint = getString(
                        com.alsavo.bitmarket.R.string.spot_minimum,
                        address.minWithdrawCount
                    )

                    // Setting the same text again fires the quantity watcher, so the receive
                    // amount is recomputed with the new withdrawFee.
                    val editable = findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.text
                    findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.setText(editable)

                    withdrawToken = address.withdrawToken
                    network = address.network
                } else {
                    ViewUtils.visible(
                        findViewById<View?>(R.id.withdraw_maintain_shadow)!!
                    )
                }
                if (address.alertMessage.isNotEmpty()) {
                    showAlert(address.alertMessage)
                }
                if (address.needMemo == 1) { // 是否需要提币备注 0=不需要 1=需要
                    ViewUtils.visible(findViewById<View?>(R.id.withdraw_memo_group)!!)
                    // The memo help listener is attached only once a tab that needs a memo has
                    // been clicked.
                    findViewById<View?>(R.id.withdraw_memo_doubt)!!.setOnClickListener(this@WithdrawActivity)
                } else {
                    ViewUtils.gone(findViewById<View?>(R.id.withdraw_memo_group)!!)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            findViewById<RadioGroup?>(R.id.withdraw_type_tabs)!!.addView(button)

            // The first enabled address is clicked once. Because autoSelected is a field, a later
            // call does not auto-select again. For states [0, 1, 1], only the second tab is
            // clicked.
            if (address.withdrawState == 1 && !autoSelected) {
                autoSelected = true
                button.performClick()
            }

            if (address.withdrawState == 1) {
                withdrawEnabled = true
            }
        }

        // When no address is enabled, the shadow covers the form.
        if (!withdrawEnabled) {
            ViewUtils.visible(
                this.findViewById<View?>(R.id.withdraw_maintain_shadow)!!
            )
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            // Fills in coin.fee, which holds the loaded available balance, or "0.0" when there is
            // no coin or fee.
            com.alsavo.bitmarket.R.id.withdraw_quantity_all -> findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.setText(
                if (coin != null &&
                    coin!!.fee != null
                ) (coin!!.fee) else "0.0"
            )

            com.alsavo.bitmarket.R.id.withdraw_address_scan -> {
                // The scan result comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
                val integrator = IntentIntegrator(this)
                integrator.setCaptureActivity(ScanActivity::class.java)
                integrator.setOrientationLocked(false)
                integrator.initiateScan()
            }

            // The chosen address returns through onActivityResult under REQUEST_CODE_ADDRESS.
            com.alsavo.bitmarket.R.id.withdraw_address_edit -> {
                val addrIntent = Intent(this, AddressManagerActivity::class.java)
                addrIntent.putExtra("key_coin_type", coinType)
                startActivityForResult(addrIntent, REQUEST_CODE_ADDRESS)
            }

            // The spinner is shown only after validation passes. verifyAddress3 gets the raw
            // address text and the current coinType, and its answer arrives in onSubmitResult.
            com.alsavo.bitmarket.R.id.withdraw_submit -> {
                if (validateInput()) {
                    ViewUtils.visible(findViewById<ContentLoadingProgressBar?>(R.id.withdraw_submit_loading)!!)
                    viewModel?.verifyAddress3(
                        findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.text.toString(),
                        coinType
                    )
                }
            }

            com.alsavo.bitmarket.R.id.withdraw_memo_doubt -> {
                val tipsDialog = CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
                tipsDialog.setTitle(getString(com.alsavo.bitmarket.R.string.dialog_tips))
                tipsDialog.setMessage(getString(com.alsavo.bitmarket.R.string.withdraw_warning))
                tipsDialog.setPositiveText(getString(com.alsavo.bitmarket.R.string.confirm))
                tipsDialog.setPositiveListener { dialog -> dialog.dismiss() }
                tipsDialog.create(this).show()
            }

            com.alsavo.bitmarket.R.id.withdraw_history -> {
                val intent = Intent(this, WithdrawHistoryActivity::class.java)
                intent.putExtra("key_coin_type", coinType)
                startActivity(intent)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Checks run in order and the first failure shows an alert and returns false: coin present,
     * quantity not empty, quantity not below actualAmount, quantity not above fee, then the
     * address. Amounts are compared as doubles. With actualAmount "0.01" and fee "5", 0.005 fails
     * the minimum check, 6 fails the maximum check, and 2 passes.
     */
    private fun validateInput(): Boolean {
        val coin = coin
            ?: return false

        if (TextUtils.isEmpty(findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.text.toString())) {
            showAlertResId(com.alsavo.bitmarket.R.string.input_withdran_amount)
            return false
        }

        val quantity = NumberUtil.toDouble(findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.text.toString())
        if (quantity < NumberUtil.toDouble(coin.actualAmount)) {
            val `val` = getString(
                com.alsavo.bitmarket.R.string.spot_withdraw_minimum_num,
                coin.actualAmount
            )
            showAlert(`val`)
            return false
        }

        if (quantity > NumberUtil.toDouble(coin.fee)) {
            val `val` = getString(
                com.alsavo.bitmarket.R.string.input_withdran_tobig,
                coin.fee
            )
            showAlert(`val`)
            return false
        }

        // An address picked from the address manager (id above 0) skips the empty-text check.
        if (withdrawAddrId <= 0) {
            if (TextUtils.isEmpty(findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.text.toString())) {
                showAlertResId(com.alsavo.bitmarket.R.string.input_withdran_add)
                return false
            }
        }

        return true
    }

    private fun showAlertResId(resId: Int) {
        val `val` = this.getString(resId)
        showAlert(`val`)
    }

    private fun showAlert(message: String) {
        val alertDialog = CommonDialog()
        alertDialog.setTitle(getString(com.alsavo.bitmarket.R.string.dialog_tips))
        alertDialog.setMessage(message)
        alertDialog.setPositiveText(getString(com.alsavo.bitmarket.R.string.confirm))
        alertDialog.setPositiveListener { dialog -> dialog.dismiss() }
        alertDialog.create(this).show()
    }

    /**
     * A new dialog is created on each call and stored so onWithdrawResult can dismiss it. Only a
     * true result builds and sends the request, and each field of the request is read from the
     * views at that moment.
     */
    private fun showAuthDialog() {
        this.authDialog = AuthDialogFragment.newInstance(
            0, "/asset/account/virtualCoin/withdrawl-v2"
        )
        authDialog?.setResultCallback(object : AuthDialogFragment.ResultCallback {
            override fun onResult(dialog: AuthDialogFragment, result: Boolean, token: String) {
                if (result) {
                    val coinIt = this@WithdrawActivity.coin
                    if (coinIt != null) {
                        val request = WithdrawRequest()
                        request.coinType = coinType

                        // For example, after picking "abc" with id 7 and then editing the field to
                        // "abd", the request sends id 0 with "abd". When nothing was picked,
                        // withdrawAddrId is sent as it stands, which starts at 0.
                        if (withdrawAddress.isNotEmpty() &&
                            withdrawAddress != findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.text.toString()
                        ) {
                            // the address was edited after picking it from the address manager
                            request.withdrawAddrId = 0
                        } else {
                            request.withdrawAddrId = withdrawAddrId
                        }

                        request.address = findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.text.toString()
                        // The memo text is sent only when coinIt.enabled is true; otherwise
                        // addressMemo is left at the request's default.
                        if (coinIt.enabled) {
                            request.addressMemo = findViewById<AppCompatEditText?>(R.id.withdraw_memo)!!.text.toString()
                        }
                        request.withdrawAmount = findViewById<AppCompatEditText?>(R.id.withdraw_quantity)!!.text.toString()
                        request.withdrawToken = this@WithdrawActivity.withdrawToken
                        viewModel?.submitWithdraw3(request)
                    }
                }
            }
        })
        authDialog?.show(supportFragmentManager, "AuthDialogFragment")
    }

    /**
     * Shows the notice that the withdraw request must be confirmed by e-mail.
     *
     * @param email address the confirmation was sent to
     */
    private fun showConfirmDialog(email: String) {
        val ccm = CommonDialog()
        ccm.setTitle(getString(com.alsavo.bitmarket.R.string.dialog_tips))
        ccm.setMessage(getString(com.alsavo.bitmarket.R.string.trade_withdraw_request_success, email))
        ccm.setPositiveText(getString(com.alsavo.bitmarket.R.string.ok))
        // The screen finishes with RESULT_OK only when the user taps the positive button, which
        // matches the FINISHED path.
        ccm.setPositiveListener { dialog ->
            this@WithdrawActivity.setResult(RESULT_OK)
            this@WithdrawActivity.finish()
            dialog.dismiss()
        }
        ccm.create(this@WithdrawActivity).show()
    }

    /**
     * Any non-OK result is ignored for both request codes. A scan only replaces the address text
     * and leaves withdrawAddrId alone, so the comparison in showAuthDialog decides whether that id
     * is still sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            val result = scanResult?.contents
            if (result != null) {
                findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.setText(result)
            }
        } else if (requestCode == REQUEST_CODE_ADDRESS) {
            if (data == null) {
                return
            }
            // A missing id extra resets the id to 0, and a missing address keeps the previous
            // withdrawAddress, which is still written back into the field.
            withdrawAddrId = data.getIntExtra("key_withdraw_id", 0)
            val address = data.getStringExtra("key_withdraw_address")
            if (address != null) {
                withdrawAddress = address
            }

            findViewById<AppCompatEditText?>(R.id.withdraw_address)!!.setText(withdrawAddress)
            // The memo from the address manager is applied only while the memo field is visible.
            if (ViewUtils.isVisible(
                    findViewById<View?>(R.id.withdraw_memo)!!
                )
            ) {
                findViewById<AppCompatEditText?>(R.id.withdraw_memo)!!.setText(data.getStringExtra("key_withdraw_memo"))
            }
        }
    }

    /**
     * The four codes registered in initData are removed before super.onDestroy, so the singleton
     * keeps no callback that points at this activity.
     */
    override fun onDestroy() {
        // 清除错误处理器
        ErrorHandler.getInstance().unregisterCallback(-2301)
        ErrorHandler.getInstance().unregisterCallback(60023)
        ErrorHandler.getInstance().unregisterCallback(60024)
        ErrorHandler.getInstance().unregisterCallback(60025)

        super.onDestroy()
    }

    companion object {
        /**
         * Keeps address manager results apart from scan results, which come back under
         * IntentIntegrator.REQUEST_CODE.
         */
        private const val REQUEST_CODE_ADDRESS = 163
    }
}
