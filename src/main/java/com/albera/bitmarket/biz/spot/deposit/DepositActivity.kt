/*
 * Shows the deposit screen for one coin. It reads the coin and preferred network from the
 * launching intent, fetches the deposit address list through DepositViewModel, and shows the
 * matching address as text, a QR code and an optional memo. Switching network goes through a
 * bottom-sheet chooser: tapping a row stores pendingAddress, and confirming copies it into
 * confirmedAddress and redraws the address area. The QR bitmap kept in qrBitmap is reused by the
 * save action, which may first ask for storage permissions and then resumes in
 * onRequestPermissionsResult. Error-code callbacks are registered with ErrorHandler in initData
 * and removed in onDestroy, so the two lists must stay identical.
 */
package com.albera.bitmarket.biz.spot.deposit

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alsavo.bitmarket.R as AppR
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.market.detail.DetailShareFragment
import com.albera.bitmarket.biz.trading.data.model.Address
import com.albera.bitmarket.biz.trading.data.model.DepositAddress
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.trading.history.TradingCryptoHistoryActivity
import com.albera.core.config.http.EndpointChecker
import com.albera.core.config.http.ErrorHandler
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.DisplayUtil
import com.albera.core.util.GlideUtils
import com.albera.core.ext.ViewUtils
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Handles every button on the screen through the single onClick below; chooser buttons inside the
 * bottom sheet use their own lambdas instead.
 */
class DepositActivity : BaseActivity(), View.OnClickListener {

    /**
     * Written only by showQrCode, so it stays null until an address with depositState 1 and a
     * non-null address string has been shown; save does nothing while it is null.
     */
    private var qrBitmap: Bitmap? = null
    private var viewModel: DepositViewModel? = null
    private var wallet: Wallet? = null
    /**
     * Set by selectNetwork from the intent's network and read by the chooser tip and
     * showNoAddress; confirming another network in the chooser updates confirmedAddress, not this
     * field.
     */
    var selectedAddress: Address? = null
    /**
     * Last row tapped in the chooser; it is not cleared when the sheet is closed, so a later
     * confirm uses whatever was tapped last.
     */
    var pendingAddress: Address? = null
        private set
    /**
     * Copied from pendingAddress on confirm, so it is null when confirm is pressed before any row
     * has been tapped.
     */
    var confirmedAddress: Address? = null
    private var coinName = ""
    /**
     * Falls back to 0 when the intent has no coin-type extra; it is used both for the address
     * request and in the saved image file name.
     */
    private var coinType = 0
    private var selectedNetwork: String? = null
    /**
     * Filled once, from the first successful response that carries a list; the same Address
     * objects go to the chooser adapter, whose isSelected flags this class rewrites in place.
     */
    private val addresses = ArrayList<Address>()
    private var adapter: DepositAddressChooseAdapter? = null
    /**
     * The chooser currently built; confirm sets it to null, while the close handler dereferences
     * it with !!.
     */
    private var dialog: BottomSheetDialog? = null

    companion object {
        private const val KEY_COIN_TYPE: String = "key_coin_type"
        private const val KEY_COIN_NAME: String = "key_coin_name"
        private const val KEY_COIN_FULL_NAME: String = "key_coin_full_name"
        private const val KEY_COIN_LOGO: String = "key_coin_logo"
        private const val KEY_SELECTED_NETWORK: String = "key_selected_network"

        /**
         * Packs the launch values into the intent under the keys declared above.
         */
        fun start(
            context: Context,
            coinType: Int,
            name: String,
            fullName: String,
            logo: String,
            network: String
        ) {
            val intent = Intent(context, DepositActivity::class.java)
            intent.putExtra(KEY_COIN_TYPE, coinType)
            intent.putExtra(KEY_COIN_NAME, name)
            intent.putExtra(KEY_COIN_FULL_NAME, fullName)
            intent.putExtra(KEY_COIN_LOGO, logo)
            intent.putExtra(KEY_SELECTED_NETWORK, network)
            context.startActivity(intent)
        }
    }

    /**
     * Order matters: the view model must exist before initData, and initViews must run first
     * because it loads coinType and coinName, which initData sends to the view model; reversed,
     * the requests would use 0 and an empty name.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppR.layout.spot_trading_deposit)
        viewModel = ViewModelProvider(this)[DepositViewModel::class.java]
        initViews()
        initData()
    }

    /**
     * Removes exactly the three codes registered in initData, so a handler holding this activity
     * does not outlive it.
     */
    override fun onDestroy() {
        ErrorHandler.getInstance().unregisterCallback(12503)
        ErrorHandler.getInstance().unregisterCallback(60023)
        ErrorHandler.getInstance().unregisterCallback(60024)
        super.onDestroy()
    }

    /**
     * Registers alert dialogs for three server error codes, then observes two view-model streams:
     * the deposit address list and the wallet used for the logo.
     */
    private fun initData() {
        ErrorHandler.getInstance()
            .registerCallback(12503) { showAlertRes(AppR.string.trading_not_deposit_tips) }
        ErrorHandler.getInstance()
            .registerCallback(60023) { showAlertRes(AppR.string.trading_identify_starter_tips) }
        ErrorHandler.getInstance()
            .registerCallback(60024) { showAlertRes(AppR.string.trading_not_support_country_tips) }

        // The loading overlay is hidden on every emission, whatever its status.
        viewModel?.fetchDepositAddress(coinType)?.observe(this) { resource ->
            ViewUtils.hide(findViewById<FrameLayout>(R.id.deposit_loading))
            if (resource.status == DataStatus.SUCCESS) {
                // A response whose payload is not a DepositAddress is ignored without any message.
                val respondModel = resource.data as? BaseRespondModel<*>
                val data = respondModel?.data as? DepositAddress ?: return@observe
                val addresses = data.addressList
                // A null list, or a list already loaded, ends here, so a repeated emission neither
                // duplicates entries nor re-runs network selection.
                if (addresses == null || this.addresses.isNotEmpty()) return@observe
                this.addresses.addAll(addresses)
                selectNetwork(this.addresses, selectedNetwork)
            } else if (resource.status == DataStatus.ERROR) {
                Toast.makeText(this, AppR.string.sys_error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // The wallet only feeds the logo; if this fails, loadLogo is never called and the QR logo
        // keeps its layout content.
        viewModel?.selectCoin(coinName)?.observe(this) { resource ->
            if (resource.status == DataStatus.SUCCESS) {
                val wallet: Wallet = (resource.data ?: return@observe) as Wallet
                this.wallet = wallet
                loadLogo(wallet)
            }
        }
    }

    /**
     * Reads the intent extras; a missing string extra leaves the field's default, and a missing
     * coin type gives 0.
     */
    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.deposit_toolbar)
        setupToolbar(toolbar)
        val intent = getIntent()
        if (intent != null) {
            intent.getStringExtra(KEY_COIN_NAME)?.let { coinName = it }
            intent.getStringExtra(KEY_SELECTED_NETWORK)?.let { selectedNetwork = it }
            coinType = intent.getIntExtra(KEY_COIN_TYPE, 0)
            findViewById<TextView>(R.id.deposit_coin_name)
                .setText(getString(AppR.string.trading_deposit) + " " + coinName)
        }

        findViewById<TextView>(R.id.deposit_address_copy).setOnClickListener(this)
        findViewById<TextView>(R.id.deposit_save_qr).setOnClickListener(this)
        findViewById<TextView>(R.id.deposit_share_qr).setOnClickListener(this)
        findViewById<TextView>(R.id.deposit_memo_copy).setOnClickListener(this)
        findViewById<TextView>(R.id.deposit_address_history).setOnClickListener(this)
        findViewById<TextView>(R.id.address_choose_network_tv).setOnClickListener(this)
        // Strips the placeholder from the format string here; showAddress later fills the same
        // placeholder with the coin name when the address has a memo.
        findViewById<TextView>(R.id.deposit_address_tip)
            .setText(getString(AppR.string.deposit_tip_addr_format).replace("%s", ""))
    }

    /**
     * A null wallet sends an empty icon URL to the resolver, and the placeholder drawable shows
     * while Glide loads.
     */
    private fun loadLogo(wallet: Wallet?) {
        val iconUrl = if (wallet == null) "" else wallet.iconUrl
        val url = EndpointChecker.resolveUrl(iconUrl)
        GlideUtils.withActivity(this).load(url)
            .placeholder(AppR.drawable.pic_coin_default)
            .into(findViewById<ImageView>(R.id.deposit_qr_logo))
    }

    /**
     * Builds a new sheet and adapter on every call, over the same addresses list, so the row flags
     * set by earlier taps remain visible.
     */
    private fun showAddressChooser(addresses: List<Address>?) {
        if (addresses == null || addresses.isEmpty()) return
        val dialog = BottomSheetDialog(this, AppR.style.BottomSheetDialog)
        this.dialog = dialog
        dialog.setContentView(AppR.layout.spot_address_choose_list)
        adapter = DepositAddressChooseAdapter(addresses, 161)
        adapter?.setOnAddressSelectedListener(object :
            DepositAddressChooseAdapter.OnAddressSelectedListener {
            override fun onAddressSelected(address: Address, position: Int) {
                markSelectedAddress(address)
            }
        })
        // The tip shows only when the initially selected address has depositState 2; with no
        // selectedAddress it keeps its layout visibility.
        selectedAddress?.let {
            if (it.depositState == 2) {
                dialog.findViewById<TextView>(R.id.address_choose_tip_tv)
                    ?.setVisibility(View.VISIBLE)
            } else {
                dialog.findViewById<TextView>(R.id.address_choose_tip_tv)
                    ?.setVisibility(View.GONE)
            }
        }

        // The sheet's findViewById returns null for an id missing from the sheet layout, hence the
        // safe calls.
        dialog.findViewById<FontIconTextView>(R.id.address_choose_list_close)
            ?.setOnClickListener { view -> onChooseClose(view) }
        dialog.findViewById<RecyclerView>(R.id.address_choose_list_rv)?.adapter = adapter
        dialog.findViewById<RecyclerView>(R.id.address_choose_list_rv)?.layoutManager =
            LinearLayoutManager(this)
        dialog.findViewById<DINTextVIew>(R.id.address_choose_list_confirm)
            ?.setOnClickListener { view -> onChooseConfirm(view) }
        dialog.create()
        dialog.show()
    }

    /**
     * Flags rows by exact network match and draws the last matching address. Example: networks A
     * and B with "B" requested gives A false, B true, selectedAddress = B, then
     * updateAddressView(B). With no match, every flag is cleared and nothing is drawn; an empty
     * network string changes nothing at all.
     */
    private fun selectNetwork(addresses: List<Address>?, selectedNetwork: String?) {
        if (addresses == null || addresses.isEmpty()) return
        if (!TextUtils.isEmpty(selectedNetwork)) {
            for (address in addresses) {
                if (address.network == selectedNetwork) {
                    this.selectedAddress = address
                    address.isSelected = true
                } else {
                    address.isSelected = false
                }
            }
            this.selectedAddress?.let(this::updateAddressView)
        }
    }

    /**
     * Only depositState 1 shows the address; any other value shows the suspended layout but still
     * labels the network.
     */
    private fun updateAddressView(address: Address) {
        if (address.depositState != 1) {
            showNoAddress()
            findViewById<TextView>(R.id.address_choose_network_tv).setText(address.network)
        } else {
            showAddress(address)
        }
    }

    /**
     * Shows the address block, the QR code, the network label and the address text, then toggles
     * the memo, tip and alert parts from the address fields.
     */
    private fun showAddress(address: Address) {
        findViewById<TextView>(R.id.deposit_address_title).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.deposit_address).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.deposit_address_copy).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.deposit_address_tip).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.deposit_address_ll).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.deposit_address_no).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.deposit_suspend).setVisibility(View.GONE)
        // Runs before the text updates; a null address string leaves the previous QR image and
        // qrBitmap in place.
        showQrCode(address.address)
        findViewById<TextView>(R.id.address_choose_network_tv).setText(address.network)
        findViewById<TextView>(R.id.deposit_address).setText(address.address)
        // With a memo, the tip is refilled with the coin name and turned to the warning colour;
        // without one, the tip is hidden along with the memo views.
        if (address.addressMemo.isNotEmpty()) {
            findViewById<TextView>(R.id.deposit_memo_title).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.address_choose_memo_tv).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.deposit_memo_copy).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.address_choose_memo_tv).setText(address.addressMemo)
            findViewById<TextView>(R.id.deposit_address_tip)
                .setText(getString(AppR.string.spot_deposit_tip_memo).replace("%s", coinName))
            findViewById<TextView>(R.id.deposit_address_tip).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.deposit_address_tip).setTextColor(
                ContextCompat.getColor(
                    this,
                    AppR.color.color_warning
                )
            )
        } else {
            findViewById<TextView>(R.id.deposit_memo_title).setVisibility(View.GONE)
            findViewById<TextView>(R.id.address_choose_memo_tv).setVisibility(View.GONE)
            findViewById<TextView>(R.id.deposit_memo_copy).setVisibility(View.GONE)
            findViewById<TextView>(R.id.deposit_address_tip).setVisibility(View.GONE)
        }
        if (!TextUtils.isEmpty(address.tipMessage)) {
            findViewById<TextView>(R.id.hlx_deposit_tips).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.hlx_deposit_tips).setText(address.tipMessage)
        } else {
            findViewById<TextView>(R.id.hlx_deposit_tips).setVisibility(View.GONE)
        }
        // Opens a new dialog each time an address is shown, so confirming the same network again
        // shows the alert again.
        if (!TextUtils.isEmpty(address.alertMessage)) {
            showAlert(address.alertMessage)
        }
    }

    /**
     * Hides every address and memo view and shows the suspend image and "no address" text;
     * qrBitmap is left as it was.
     */
    private fun showNoAddress() {
        findViewById<TextView>(R.id.deposit_address_title).setVisibility(View.GONE)
        findViewById<TextView>(R.id.deposit_address).setVisibility(View.GONE)
        findViewById<TextView>(R.id.deposit_address_copy).setVisibility(View.GONE)
        findViewById<TextView>(R.id.deposit_memo_title).setVisibility(View.GONE)
        findViewById<TextView>(R.id.address_choose_memo_tv).setVisibility(View.GONE)
        findViewById<TextView>(R.id.deposit_memo_copy).setVisibility(View.GONE)
        findViewById<TextView>(R.id.deposit_address_tip).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.deposit_address_ll).setVisibility(View.GONE)
        findViewById<TextView>(R.id.deposit_address_no).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.deposit_suspend).setVisibility(View.VISIBLE)
        // The label is read from selectedAddress here, and updateAddressView then sets it from
        // the address it was given.
        findViewById<TextView>(R.id.address_choose_network_tv).setText(selectedAddress?.network)
    }

    /**
     * Stores the bitmap as well as showing it, so the save button writes this exact image.
     */
    private fun showQrCode(address: String?) {
        if (address == null) return
        val bitmap = createQrBitmap(address)
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.deposit_qr).setImageBitmap(bitmap)
    }

    /**
     * A height of 0 means the view's own measured height; the width is always the measured width,
     * so the view must already be laid out, because Bitmap.createBitmap throws when the width or
     * height is 0.
     */
    private fun captureView(view: View, height: Int): Bitmap {
        var measuredHeight = height
        if (height == 0) {
            measuredHeight = view.measuredHeight
        }
        val returnedBitmap =
            Bitmap.createBitmap(view.measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(returnedBitmap))
        return returnedBitmap
    }


    /**
     * Marks every row whose network equals the tapped one and redraws the whole list; the screen
     * itself changes only on confirm.
     */
    private fun markSelectedAddress(address: Address) {
        pendingAddress = address
        if (addresses.isNotEmpty()) {
            for (item in addresses) {
                item.isSelected = address.network == item.network
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Dismisses without clearing dialog or pendingAddress.
     */
    @SensorsDataInstrumented
    private fun onChooseClose(view: View?) {
        dialog!!.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * The dialog field is cleared only if the sheet was still showing; a null pendingAddress
     * leaves the screen unchanged.
     */
    @SensorsDataInstrumented
    private fun onChooseConfirm(view: View?) {
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        confirmedAddress = pendingAddress
        if (confirmedAddress != null) {
            updateAddressView(confirmedAddress!!)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Each click is handled first and then reported to the analytics helper.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            // Copies the text currently shown in the address view, so it matches what the user
            // sees rather than any field.
            AppR.id.deposit_address_copy -> {
                val cm =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        findViewById<TextView>(R.id.deposit_address).getText()
                            .toString()
                    )
                )
                Toast.makeText(this, AppR.string.spot_deposit_copied_suc, Toast.LENGTH_SHORT)
                    .show()
            }

            AppR.id.deposit_memo_copy -> {
                val clipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        findViewById<TextView>(R.id.address_choose_memo_tv).getText()
                            .toString()
                    )
                )
                Toast.makeText(this, AppR.string.spot_deposit_copied_suc, Toast.LENGTH_SHORT)
                    .show()
            }

            AppR.id.deposit_save_qr -> {
                if (qrBitmap != null) {
                    saveQrImage(qrBitmap!!)
                }
            }

            // Captures the address card, shows the share container and adds a fresh share fragment
            // to it; the fragment's dismiss callback hides the container again.
            AppR.id.deposit_share_qr -> {
                val detailShareFragment = DetailShareFragment()
                detailShareFragment.setDismissListener(object :
                    DetailShareFragment.DismissListener {
                    override fun dismiss() {
                        findViewById<FrameLayout>(R.id.deposit_address_share).setVisibility(View.GONE)
                    }
                })
                detailShareFragment.setShareBitmap(captureShareImage())
                ViewUtils.show(findViewById<FrameLayout>(R.id.deposit_address_share))
                getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(AppR.anim.slide_in_bottom, AppR.anim.slide_out_bottom)
                    .add(AppR.id.deposit_address_share, detailShareFragment, "DepositShareFragment")
                    .commit()
            }

            AppR.id.deposit_address_history -> TradingCryptoHistoryActivity.start(
                this
            )

            // Opens the chooser over the loaded list; with no addresses loaded yet, nothing
            // appears.
            AppR.id.address_choose_network_tv -> showAddressChooser(addresses)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Stacks the captured bitmaps top to bottom on one canvas as wide as the address card. With
     * the single 508 dp capture at density 3, that is 1524 px high, and the result is 1524 px
     * tall.
     */
    private fun captureShareImage(): Bitmap {
        val images: MutableList<Bitmap?> = ArrayList<Bitmap?>()
        val bitmap1 = captureView(
            findViewById<ConstraintLayout>(R.id.deposit_address_cl),
            DisplayUtil.dpToPixels(this, 508.0f)
        )
        images.add(bitmap1)
        var totalHeight = 0
        val totalWidth: Int =
            findViewById<ConstraintLayout>(R.id.deposit_address_cl).measuredWidth
        for (bitmap in images) {
            totalHeight += bitmap!!.getHeight()
        }
        val newBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
        var height = 0
        val canvas = Canvas(newBitmap)
        val p = Paint()
        for (bitmap in images) {
            canvas.drawBitmap(bitmap!!, 0f, height.toFloat(), p)
            height += bitmap.getHeight()
        }
        return newBitmap
    }

    /**
     * Asks for storage permissions with request code 11, which onRequestPermissionsResult matches
     * before calling back in here. The file name joins coin name and type, so "BTC" with type 1
     * gives BTC1.jpg in the app's external files folder, and saving the same coin again replaces
     * it.
     */
    private fun saveQrImage(bitmap: Bitmap) {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 11)
            return
        }
        val outFile = File(getExternalFilesDir(null).toString() + "/" + coinName + coinType + ".jpg")
        val outStream: OutputStream = FileOutputStream(outFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
        outStream.close()
        // Only the MediaStore copy into the shared image collection is inside the try, so the
        // success toast appears only after that insert returns.
        try {
            MediaStore.Images.Media.insertImage(
                contentResolver,
                outFile.absolutePath,
                outFile.name,
                outFile.name
            )
            //增加结果提示
            Toast.makeText(this, AppR.string.spot_save_suc, Toast.LENGTH_SHORT)
                .show()
        } catch (_: Exception) {
            Toast.makeText(this, AppR.string.sys_error, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Encodes the string into a square matrix of 230 dp in pixels and paints only the part inside
     * a 60 px border on each side. At density 3 that is 690 px, with columns and rows 60 to 629
     * drawn; outside pixels stay 0, which is transparent in ARGB_8888.
     */
    private fun createQrBitmap(str: String): Bitmap {
        val QR_MARGIN = 60
        val writer = MultiFormatWriter()
        val matrix = writer.encode(
            str,
            BarcodeFormat.QR_CODE,
            DisplayUtil.dpToPixels(this, 230.0f),
            DisplayUtil.dpToPixels(this, 230.0f)
        )
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        // Only the area inside the margin is drawn; the border stays transparent
        for (y in QR_MARGIN..<height - QR_MARGIN) {
            val offset = y * width
            for (x in QR_MARGIN..<width - QR_MARGIN) {
                // In ARGB ints, -0x1000000 is opaque black and -0x1 is opaque white.
                pixels[offset + x] = if (matrix.get(x, y)) -0x1000000 else -0x1
            }
        }
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        return bmp
    }

    private fun showAlertRes(resId: Int) {
        showAlert(getString(resId))
    }

    /**
     * Builds a new notice dialog on each call; its confirm button only dismisses it.
     */
    private fun showAlert(content: String) {
        val dialog = CommonDialog()
        val tile: String = getString(AppR.string.spot_dialog_notice)
        dialog.title = tile
        dialog.message = content
        dialog.positiveText = getString(AppR.string.confirm)
        dialog.positiveListener = { it.dismiss() }
        dialog.create(this).show()
    }

    /**
     * Returns false at the first permission not granted; an empty array counts as granted.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * An empty grantResults array, as Android sends when the request is interrupted, leaves
     * allGranted true, so saveQrImage runs and checks the permissions again itself.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 11) {
            var allGranted = true
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                if (qrBitmap != null) {
                    saveQrImage(qrBitmap!!)
                }
            } else {
                Toast.makeText(this, AppR.string.mo_ext_permis, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
