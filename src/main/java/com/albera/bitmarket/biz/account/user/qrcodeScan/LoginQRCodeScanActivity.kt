/*
 * Turns a scanned string into an action on the login screen. onCodeResult drops calls while a
 * server lookup is pending or within 1000 ms of the last accepted code. It then tries an in-app
 * scheme embedded after "schema=", then opens http or https links in a Custom Tab, and only
 * otherwise asks QRCodeViewModel for the code's details. The ViewModel's answer reaches
 * handleLoginResult, which clears the pending flag and, on success, starts
 * QRCodeInfoConfirmActivity with the code, IP, location and browser version as extras.
 */
package com.albera.bitmarket.biz.account.user.qrcodeScan

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.ViewModelProvider
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.data.model.QRCodeInfo
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.BaseApplication
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource

import java.util.Locale
import kotlinx.android.synthetic.main.account_login_scan_qrcode.*

/**
 * 登录 - 二维码扫描
 */
class LoginQRCodeScanActivity : BaseQRCodeScanActivity() {

    /**
     * 是否需要扫描就跳到App操作
     * @param qr_code 内容
     */
    private fun tryOpenAppScheme(qr_code: String?): Boolean {
        // Only the text between the first "schema=" and any later "schema=" is used. Example:
        // "x?schema=trade/1" splits into ["x?", "trade/1"], and "trade/1" goes to the app's URL
        // handler under its own scheme prefix.
        val processedQrCode = qr_code?.split("schema=")

        if (processedQrCode != null && processedQrCode.size > 1) {

            val content = processedQrCode[1]

            if (content != null && content.isNotEmpty()) {
                val inAppOpened = BaseApplication.getInstance().uiCommon?.handleUrl(this, "alsavo://$content");

                // A null handler or a false return falls through to false, which lets web and
                // server handling run.
                if (inAppOpened == true)
                    return true
            }
        }

        return false
    }

    /**
     * 识别是否https/http，是就跳到浏览器
     * @param qr_code 内容
     */
    private fun handleWebUrl(qr_code: String?): Boolean {
        if (qr_code == null || qr_code.isEmpty())
            return false

        // Lowercasing with Locale.ROOT lets "HTTPS" match whatever the device language; codes with
        // no scheme fall through to false.
        when (Uri.parse(qr_code).scheme?.lowercase(Locale.ROOT)) {
            "https", "http" -> {
                // Every http or https code is consumed here, either as a Ixrerex link or in a custom
                // tab, so it never reaches the server lookup.
                return if (tryOpenIxrerexLink(qr_code)) true else {
                    launchInCustomTab(Uri.parse(qr_code))
                    true
                }
            }
        }
        return false
    }

    private fun launchInCustomTab(uri: Uri) {
        val builder = CustomTabsIntent.Builder()
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        builder.build().launchUrl(this, uri)
    }

    private fun tryOpenIxrerexLink(qr_code: String?): Boolean {
        if (qr_code.isNullOrEmpty())
            return false

        val loadQrCode = Uri.parse(qr_code)
        val host = loadQrCode.host
        // Accepts the exact host or any subdomain of it; a host that only starts with the same
        // name under another top-level domain is rejected.
        if (host.isNullOrEmpty() ||
            !(host.equals("ixrerex.com", ignoreCase = true) || host.endsWith(".ixrerex.com", ignoreCase = true))
        ) {
            return false
        }
        // The link is claimed here only when it carries a non-empty authorizationToken query
        // parameter; otherwise handleWebUrl opens it itself.
        val authorizationToken = loadQrCode.getQueryParameter("authorizationToken")
        if (authorizationToken.isNullOrEmpty()) {
            return false
        }
        launchInCustomTab(loadQrCode)
        return true
    }

    private lateinit var mViewModel: QRCodeViewModel
    // Set when a server lookup starts and cleared when its result arrives, so camera callbacks
    // ignore codes while one lookup is pending.
    @Volatile
    private var scanInProgress = false
    // Kept so the confirm screen receives the exact code sent in the lookup.
    private var lastQrCode: String? = null
    // Time of the last non-empty code accepted; empty results never update it.
    private var lastScanTime: Long = 0

    private fun initViewModel() {
        mViewModel = ViewModelProvider(this)[QRCodeViewModel::class.java]
        mViewModel.qrCodeInfoData.observe(this, { result ->
            handleLoginResult(result)
        })
    }

    private fun handleLoginResult(result: Resource<BaseRespondModel<QRCodeInfo>>) {
        // Cleared on every status, not only on success, so scanning resumes after a failed lookup.
        scanInProgress = false
        qrcode_scan_loading.hide()
        when (result.status) {
            DataStatus.SUCCESS -> {
                result.data?.let {
                    if (it.success) {

                        val intent = Intent(this, QRCodeInfoConfirmActivity::class.java)

                        intent.putExtra("data1", lastQrCode)
                        intent.putExtra("data2", it.data.ip)
                        // Example: city Paris and country France give "Paris.France".
                        intent.putExtra("data3", "${it.data.city}.${it.data.countryName}")
                        intent.putExtra("data4", it.data.browserVersion)
                        this.startActivity(intent)
                    } else {
                        ErrorResponseHandler.showErrorToast(it, this)
                    }
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * 扫描完成后需要处理
     *
     * @param qr_code 二维码字符串
     */
    @Synchronized
    override fun onCodeResult(qr_code: String?) {
        // 避免重复回调
        if (scanInProgress) {
            return
        }
        // 避免短时间内重复回调
        val intervalMillis: Long = (1000)
        // Example: a code accepted at 5000 ms blocks the others until after 6000 ms; one arriving
        // at 5800 is dropped and one at 6001 passes.
        if ((System.currentTimeMillis() - lastScanTime) <= intervalMillis) {
            return
        }

        // 扫码识别不出来
        if (qr_code == null || qr_code.isEmpty()) {
            // lastScanTime is not updated here, so each repeated empty result can show the toast
            // again.
            Toast.makeText(this, R.string.scan_no_qr_code_error, Toast.LENGTH_SHORT).show()
        } else {

            lastScanTime = System.currentTimeMillis()

            // 扫码结果是需要吊起App内部操作
            if (tryOpenAppScheme(qr_code)) {
                return
            }

            if (handleWebUrl(qr_code)) {
                return
            }

            // Only codes that are neither app links nor web links reach the server lookup.
            scanInProgress = true
            lastQrCode = qr_code
            qrcode_scan_loading.show()
            mViewModel.fetchQrCodeInfo(qr_code)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base setup and before any scan can reach onCodeResult, which reads
        // mViewModel.
        initViewModel()
    }
}
