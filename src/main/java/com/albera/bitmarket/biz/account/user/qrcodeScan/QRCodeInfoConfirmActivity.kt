/*
 * Shows the details of a scanned login request and lets the user approve it. The code, IP address,
 * location and device text arrive from LoginQRCodeScanActivity as extras data1 to data4. The
 * confirm button sends the code to QRCodeViewModel.submitQrLogin, and the observed loginResultData
 * decides the outcome. Success returns to MainActivity, while a failed response shows an error
 * toast and closes this screen.
 */
package com.albera.bitmarket.biz.account.user.qrcodeScan

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import kotlinx.android.synthetic.main.account_login_qrcode_info.*

class QRCodeInfoConfirmActivity : BaseActivity() {

    private var qrCode: String? = null
    private var ipAddress: String? = null
    private var location: String? = null
    private var deviceInfo: String? = null
    private lateinit var mViewModel: QRCodeViewModel

    private fun initViewModelAndData() {
        qrCode = intent.getStringExtra("data1")
        ipAddress = intent.getStringExtra("data2")
        location = intent.getStringExtra("data3")
        deviceInfo = intent.getStringExtra("data4")
        // ViewModelProvider(this) scopes the ViewModel to this activity, so it is separate from
        // the one on the scan screen.
        mViewModel = ViewModelProvider(this)[QRCodeViewModel::class.java]
        mViewModel.loginResultData.observe(this, { result ->
            handleLoginResult(result)
        })
    }

    // The loader is hidden for any status, but only SUCCESS with a body navigates or finishes;
    // other statuses leave the screen open for another try.
    private fun handleLoginResult(result: Resource<BaseRespondModel<Any>>) {
        qrcode_login_loading.hide()
        when (result.status) {
            DataStatus.SUCCESS -> {
                result.data?.let {
                    if (it.success) {
                        val intent = Intent(this, MainActivity::class.java)
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                        // MainActivity in the task, which takes in the scan and confirm screens.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    } else {
                        // The toast uses the application context, so it can still show after
                        // finish closes this screen.
                        ErrorResponseHandler.showErrorToast(it, applicationContext)
                        finish()
                    }
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun initViews() {
        qrcode_info_tv_cancel.setAntiShakeClickListener {
            onBackPressed()
        }
        qrcode_info_tv_confirm.setAntiShakeClickListener {
            submitLogin()
        }
        tv_qrcode_info_ip_address_content.text = ipAddress
        tv_qrcode_info_address_content.text = location
        tv_qrcode_info_device_content.text = deviceInfo
    }

    private fun submitLogin() {
        qrcode_login_loading.show()
        val map = HashMap<String, Any>()
        // !! throws if the screen was started without the data1 extra.
        map["code"] = qrCode!!
        map["status"] = 2
        mViewModel.submitQrLogin(map)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login_qrcode_info)
        setupToolbar(qrcode_info_toolbar)
        // Extras must be read before initViews puts them into the text views.
        initViewModelAndData()
        initViews()
    }
}
