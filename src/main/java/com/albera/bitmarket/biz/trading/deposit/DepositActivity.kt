/*
 * Shows a deposit screen for one coin: it reads the coin's type, names and logo from the launching
 * intent, asks DepositViewModel for the coin's deposit addresses and wallet data, and lets the
 * user copy the address or memo and save the address QR code. onCreate sets the layout and runs
 * initView before observeViewModel, since the observers use coinType and coinName taken from the
 * intent. Each address from the first non-empty response becomes a chain tab. Clicking a tab shows
 * that address's text, memo and QR code, or a maintenance overlay when its depositState is not 1.
 * The QR bitmap of the last shown address is kept in qrBitmap so the save button and the
 * permission callback can both write it out.
 */
package com.albera.bitmarket.biz.trading.deposit

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.alsavo.bitmarket.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.biz.trading.data.model.Address
import com.albera.core.BaseApplication
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseActivity
import com.albera.core.util.DensityUtil
import com.albera.core.util.ImageLoader
import com.albera.core.util.TipsDialogBuilder
import com.albera.core.widget.DINTextVIew
import com.albera.core.widget.FontIconTextView

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class DepositActivity : BaseActivity(), View.OnClickListener {
    private var viewModel: DepositViewModel? = null
    /**
     * Read from the key_coin_type extra and 0 when it is missing; it keys the address request and
     * selects the per-coin dialogs and memo wording.
     */
    private var coinType = 0
    /**
     * Set once a tab has been clicked by code, so at most one tab is auto-selected.
     */
    private var chainAutoSelected = false
    /**
     * QR of the address last passed to showQrCode; it stays null until a tab with depositState 1
     * is shown, and until then saving does nothing.
     */
    private var qrBitmap: Bitmap? = null
    private var coinName = ""
    /**
     * Filled only from the first successful response that carries an address list; while it is
     * non-empty, later responses build no more tabs.
     */
    private val addresses = ArrayList<Address>()

    // --------------------------------------------------------------------------------
    // General Helpers
    // --------------------------------------------------------------------------------

    private fun hasPermissions(permissions: Array<String>): Boolean {
        // Returns false at the first permission not granted; an empty array yields true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun createQrBitmap(content: String): Bitmap {
        // Encodes a square QR matrix whose side is 220dp converted to pixels.
        val qr = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, DensityUtil.dpToPx(this, 220f),
            DensityUtil.dpToPx(this, 220f))
        // pixels within this margin are left transparent
        val offset = 60
        val width = qr.width
        val height = qr.height
        // A new IntArray is all zero, which in ARGB is fully transparent, so the border that is
        // never written needs no fill.
        val pixels = IntArray(width * height)
        // Only the inner region is written. For example, if 220dp maps to 660 px, x and y run from
        // 60 to 599 and a 60-pixel band on each side stays transparent.
        for (y in offset until height - offset) {
            for (x in offset until width - offset) {
                pixels[y * width + x] = if (qr.get(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Stride equals width because pixels is laid out row by row, at index y*width+x.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun inflateChainButton(): RadioButton {
        val inflater = LayoutInflater.from(this)
        // attachToRoot is false so the button takes the RadioGroup's layout params without being
        // added; buildChainTabs adds it itself.
        return inflater.inflate(R.layout.trading_deposit_withdraw_tab,
            findViewById<RadioGroup>(ViewIds.deposit_chains),
            false) as RadioButton
    }

    // --------------------------------------------------------------------------------
    // ViewModel
    // --------------------------------------------------------------------------------

    private fun observeViewModel() {
        // Hides the loading overlay on every emission, whatever its status. Tabs are built only
        // while addresses is empty, so a repeated success does not add a second set.
        viewModel?.getDepositAddress(coinType)?.observe(this) { res ->
            findViewById<FrameLayout>(ViewIds.deposit_loading).hide()
            if (res.status == DataStatus.SUCCESS) {
                res.data?.data?.addressList?.let { addressList ->
                    if (addresses.size == 0) {
                        addresses.addAll(addressList)
                        buildChainTabs(addresses)
                    }
                }
            } else if (res.status == DataStatus.ERROR) {
                Toast.makeText(this, R.string.sys_error, Toast.LENGTH_SHORT).show()
            }
        }

        // Replaces the names set from the intent in initView with the wallet's own names and shows
        // its total balance; a null wallet leaves the intent values shown.
        viewModel?.selectCoin(coinName)?.observe(this) { res ->
            val wallet = res.data
            if (wallet != null) {
                findViewById<DINTextVIew>(ViewIds.deposit_balance).text = wallet.totalBalance
                findViewById<TextView>(ViewIds.deposit_coin_name).text = wallet.coinShortName
                findViewById<TextView>(ViewIds.deposit_coin_full_name).text = wallet.coinName
            }
        }
    }

    // --------------------------------------------------------------------------------
    // Views
    // --------------------------------------------------------------------------------

    private fun initView() {
        setupToolbar(findViewById<Toolbar>(ViewIds.deposit_toolbar))

        // Both logo views load the same key_coin_logo value, with the default coin picture as
        // placeholder.
        intent?.let { intent ->
            ImageLoader.with(this).load(intent.getStringExtra(
                "key_coin_logo")).placeholder(R.drawable.pic_coin_default).into(findViewById<ImageView>(ViewIds.deposit_coin_logo))
            ImageLoader.with(this).load(intent.getStringExtra(
                "key_coin_logo")).placeholder(R.drawable.pic_coin_default).into(findViewById<ImageView>(ViewIds.deposit_qr_logo))

            // Missing extras give an empty name and type 0, which matches none of the type checks
            // below.
            coinName = intent.getStringExtra("key_coin_name") ?: ""
            coinType = intent.getIntExtra("key_coin_type", 0)

            findViewById<TextView>(ViewIds.deposit_coin_name).text = coinName
            findViewById<TextView>(ViewIds.deposit_coin_full_name).text =
                intent.getStringExtra("key_coin_full_name")

            // The type checks below are independent; each adds a tip dialog or a label change for
            // one coin type.
            if (coinType == 1994) {
                TipsDialogBuilder().apply {
                    setTitle(getString(R.string.trading_tips))
                    setMessage(getString(R.string.trading_apl_tips))
                    setConfirmText(getString(R.string.ok))
                    setOnConfirm { dialog ->
                        dialog.dismiss()
                    }
                }.build(this@DepositActivity).show()
            }
            // For this type the usual address tip and its icon are replaced by a dedicated tips
            // view, and a TipDialog is shown as well.
            if (coinType == 1966) {
                findViewById<TextView>(ViewIds.deposit_address_tip).hide()
                findViewById<FontIconTextView>(ViewIds.deposit_address_tip_icon).hide()
                findViewById<TextView>(ViewIds.hlx_deposit_tips).show()
                TipDialog().apply {
                    setTitle(getString(R.string.trading_tips))
                    setConfirmText(getString(R.string.ok))
                    setOnConfirm { dialog -> dialog.dismiss() }
                }.showIn(this).show()
            }

            if (coinType == 1959) {
                TipsDialogBuilder().apply {
                    setTitle(getString(R.string.trading_tips))
                    setMessage(getString(R.string.trading_btcv_tips))
                    setConfirmText(getString(R.string.ok))
                    setOnConfirm { dialog ->
                        dialog.dismiss()
                    }
                }.build(this@DepositActivity).show()
            }

            // The memo title uses the public-key wording for this type; showAddress applies the
            // same change to its tip and alert texts.
            if (coinType == 1950) {
                findViewById<TextView>(ViewIds.deposit_memo_title).text = getString(R.string.trading_public_key)
            }

        }

        // All three buttons route to onClick, which dispatches on the view id.
        findViewById<TextView>(ViewIds.deposit_address_copy).setOnClickListener(this)
        findViewById<TextView>(ViewIds.deposit_save_qr).setOnClickListener(this)
        findViewById<TextView>(ViewIds.deposit_memo_copy).setOnClickListener(this)
        // Shows the format string with its %s placeholder removed; showAddress replaces this text
        // when the shown address has a memo.
        findViewById<TextView>(ViewIds.deposit_address_tip).text =
            getString(R.string.deposit_tip_addr_format).replace("%s", "")
    }

    private fun saveQrImage(bitmap: Bitmap) {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Without both storage permissions it asks for them under request code 11, and
        // onRequestPermissionsResult calls this method again with qrBitmap when all are granted.
        if (hasPermissions(permissions)) {
            // The name joins coinName and coinType, e.g. ABC and 7 give ABC7.jpg in the app's
            // external files folder, so saving the same coin again overwrites that file.
            val filename = getExternalFilesDir(null).toString() + "/" + coinName + coinType + ".jpg"
            val file = java.io.File(filename)
            FileOutputStream(file).let {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                it.close()

                // The stream is closed first, so the complete JPEG is added to the shared image
                // store, with the file name as title and description.
                MediaStore.Images.Media.insertImage(contentResolver,
                    file.absolutePath,
                    file.name,
                    file.name)
                Toast.makeText(this, R.string.save_suc, Toast.LENGTH_SHORT).show()
            }
        } else {
            ActivityCompat.requestPermissions(this, permissions, 11)
        }
    }

    private fun showAddress(address: Address) {
        // The QR image and the address text both come from address.address.
        showQrCode(address.address)

        findViewById<TextView>(ViewIds.deposit_address).text = address.address

        // A non-empty memo shows the memo row and turns the address tip and its icon into
        // warning-coloured memo text; an empty memo hides the memo row and leaves the tip text as
        // it was.
        if (address.addressMemo.isNotEmpty()) {
            findViewById<TextView>(ViewIds.deposit_memo).show()
            findViewById<TextView>(ViewIds.deposit_memo_copy).show()
            findViewById<TextView>(ViewIds.deposit_memo_title).show()
            findViewById<TextView>(ViewIds.deposit_memo).text = address.addressMemo

            var depositTip = getString(R.string.deposit_tip_memo)

            // For this type the word Memo in the tip is replaced by the Chinese term when the
            // app's local key is zh_cn in any case, otherwise by Public Key.
            if (coinType == 1950) {
                depositTip = if (BaseApplication.getApplication().mLocalConfig.localKey.toLowerCase(Locale.getDefault()) == "zh_cn") {
                    depositTip.replace("Memo", "公钥")
                } else {
                    depositTip.replace("Memo", "Public Key")
                }
            }

            findViewById<TextView>(ViewIds.deposit_address_tip).text = depositTip
            findViewById<TextView>(ViewIds.deposit_address_tip).setTextColor(ContextCompat.getColor(this, R.color.color_warning))
            findViewById<FontIconTextView>(ViewIds.deposit_address_tip_icon).setTextColor(ContextCompat.getColor(this, R.color.color_warning))
        } else {
            findViewById<TextView>(ViewIds.deposit_memo).hide()
            findViewById<TextView>(ViewIds.deposit_memo_copy).hide()
            findViewById<TextView>(ViewIds.deposit_memo_title).hide()
        }

        // The alert comes from the server's alertMessage first, then a generic memo alert naming
        // coinName when a memo exists; otherwise it is empty and no dialog is shown.
        val alertMessage =
            if (address.alertMessage.isNotEmpty()) {
                address.alertMessage
            } else if (address.addressMemo.isNotEmpty()) {
                getString(R.string.trading_memo_alert, coinName)
            } else ""

        if (alertMessage.isNotEmpty()) {

            var alertMessageShow = alertMessage
            // For this type English text has Memo replaced by Public Key, and text without Memo
            // has the Chinese memo term swapped for the Chinese public-key term.
            if (coinType == 1950) {
                alertMessageShow =
                    if (alertMessage.contains("Memo")) {
                        alertMessage.replace("Memo", "Public Key")
                    } else {
                        alertMessage.replace("标签", "公钥")
                    }
            }

            TipsDialogBuilder().apply {
                setTitle(getString(R.string.trading_tips))
                setMessage(alertMessageShow)
                setConfirmText(getString(R.string.ok))
                setOnConfirm { dialog ->
                    dialog.dismiss()
                }
            }.build(this@DepositActivity).show()
        }
    }

    private fun showQrCode(address: String?) {
        // A null address leaves the previous QR image and qrBitmap in place.
        address?.let {
            val bitmap = createQrBitmap(it)
            qrBitmap = bitmap
            findViewById<ImageView>(ViewIds.deposit_qr).setImageBitmap(bitmap)
        }
    }

    private fun showAddressOrMaintenance(address: Address) {
        // Any other state shows the overlay and keeps the memo and QR of the previously shown
        // address; only the address text, set by the tab's click listener, changes.
        if (address.depositState != 1) {
            findViewById<FrameLayout>(ViewIds.deposit_maintain_shadow).show()
        } else {
            showAddress(address)
            findViewById<FrameLayout>(ViewIds.deposit_maintain_shadow).hide()
        }
    }

    private fun buildChainTabs(addresses: List<Address>) {
        // The chain label and group are shown as soon as a list arrives, before any tab is
        // selected.
        findViewById<TextView>(ViewIds.deposit_select_chain).show()
        findViewById<RadioGroup>(ViewIds.deposit_chains).show()

        // Stays true only if no address has depositState 1.
        var shadow = true

        addresses.forEach { address ->
            inflateChainButton().apply {
                text = address.network
                // Each tab writes its address text first, then shows either the full address or
                // the maintenance overlay.
                setOnClickListener {
                    this@DepositActivity.findViewById<TextView>(ViewIds.deposit_address).text = address.address
                    showAddressOrMaintenance(address)
                }
                this@DepositActivity.findViewById<RadioGroup>(ViewIds.deposit_chains).addView(this)
                // The click listener is set before this performClick, so the first tab that
                // accepts deposits is shown at once. For states 0, 1, 1 only the second tab is
                // clicked, and shadow ends false.
                if (address.depositState == 1 &&
                    chainAutoSelected == false
                ) {
                    chainAutoSelected = true
                    performClick()
                }

                if (address.depositState == 1) {
                    shadow = false
                }
            }
        }

        // When every address is in maintenance, or the list is empty, the overlay is shown and no
        // tab is selected.
        if (shadow) {
            findViewById<FrameLayout>(ViewIds.deposit_maintain_shadow).show()
        }
    }

    // --------------------------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.trading_deposit)
        // Created after the layout is set and before initView and observeViewModel, which both use
        // it or its views.
        viewModel = ViewModelProvider(this).get(DepositViewModel::class.java)

        initView()
        observeViewModel()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Copies whatever the address view shows, which the tab listener and showAddress keep
            // in step with the selected chain.
            R.id.deposit_address_copy -> {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
                    setPrimaryClip(ClipData.newPlainText(null, findViewById<TextView>(ViewIds.deposit_address).text.toString()))
                }
                Toast.makeText(this, R.string.cou_suc, Toast.LENGTH_SHORT).show()
            }

            // The memo copy button is visible only while the shown address has a memo.
            R.id.deposit_memo_copy -> {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
                    setPrimaryClip(ClipData.newPlainText(null, findViewById<TextView>(ViewIds.deposit_memo).text.toString()))
                }
                Toast.makeText(this, R.string.cou_suc, Toast.LENGTH_SHORT).show()
            }

            R.id.deposit_save_qr -> {
                // Does nothing until a QR code has been generated.
                qrBitmap?.apply {
                    saveQrImage(this)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 11 is the request code sent by saveQrImage.
            11 -> {
                // An empty grantResults also passes this check; saveQrImage then checks the
                // permissions again and asks for them if they are still missing.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    qrBitmap?.apply {
                        saveQrImage(this)
                    }
                } else {
                    Toast.makeText(this, R.string.mo_ext_permis, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {

        /**
         * The extra keys written here are the ones initView reads.
         */
        fun start(
            context: Context,
            coinType: Int,
            name: String,
            fullName: String,
            logo: String,
        ) {
            context.startActivity(Intent(context, DepositActivity::class.java).apply {
                putExtra("key_coin_type", coinType)
                putExtra("key_coin_name", name)
                putExtra("key_coin_full_name", fullName)
                putExtra("key_coin_logo", logo)
            })
        }
    }
}
