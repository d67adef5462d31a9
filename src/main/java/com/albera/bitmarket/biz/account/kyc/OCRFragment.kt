/*
 * Runs identity-card OCR for the KYC flow in three round trips. A tap on the start button shows
 * the loading overlay and asks KYCViewModel to initialise OCR. The ocrInit observer hides the
 * overlay, keeps the returned orderNo and passes the init data to startOcr, which logs in to
 * WbCloudOcrSDK and opens its scan screen. When the scan finishes with code "0", the overlay is
 * shown again and the result is queried by order number. The ocrResult observer then hands orderNo
 * to the host activity for the face step; each observer hides the overlay whatever the status.
 */
package com.albera.bitmarket.biz.account.kyc

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.biz.account.data.model.OCRInit
import com.albera.bitmarket.util.ErrorHandler
import com.albera.core.BaseApplication
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseFragment
import com.webank.mbank.ocr.WbCloudOcrSDK

class OCRFragment : BaseFragment() {

    private var viewModel: KYCViewModel? = null
    /**
     * Stays empty until an ocrInit success arrives; the ocrResult observer passes it on, so a
     * result handled before any init would pass an empty string.
     */
    private var orderNo: String = ""

    override fun getLayoutId(): Int {
        return R.layout.account_ocr
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.ocr_start).setOnClickListener {
            view.findViewById<FrameLayout>(ViewIds.ocr_loading).show()
            viewModel?.initOcr()
        }
    }

    /**
     * Observers are registered here with the fragment as owner rather than in onViewCreated, so
     * each one is registered once per fragment instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(KYCViewModel::class.java)

        viewModel?.ocrInit?.observe(this, Observer {
            view!!.findViewById<FrameLayout>(ViewIds.ocr_loading).hide()

            // Non-success statuses only hide the overlay and show nothing. A success with null
            // data stops silently, and a body with success false shows an error toast built from
            // the response.
            if (it.status == DataStatus.SUCCESS) {
                val respond = it.data ?: return@Observer

                if (!respond.success) {
                    ErrorHandler.showErrorToast(respond, BaseApplication.getInstance().applicationContext)
                    return@Observer
                }

                orderNo = respond.data.orderNo
                startOcr(respond.data)
            }
        })

        viewModel?.ocrResult?.observe(this, Observer {
            view!!.findViewById<FrameLayout>(ViewIds.ocr_loading).hide()

            if (it.status == DataStatus.SUCCESS) {
                val respond = it.data ?: return@Observer
                if (!respond.success) {
                    ErrorHandler.showError(respond, activity)
                    return@Observer
                }

                // Uses the orderNo saved at the init step, not a value from the result body; the
                // host must be a KYCActivity1 or the cast throws.
                activity?.let { host -> (host as KYCActivity1).startFaceFragment(orderNo) }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Packs the init fields from the server into the bundle keys the SDK reads, then logs in; the
     * scan screen is opened only from onLoginSuccess.
     */
    private fun startOcr(ocrInit: OCRInit) {
        val bundle = Bundle()
        bundle.putSerializable(
            "inputData",
            WbCloudOcrSDK.InputData(
                ocrInit.orderNo,
                ocrInit.appId,
                ocrInit.version,
                ocrInit.nonce,
                ocrInit.userId,
                ocrInit.sign
            )
        )
        bundle.putString(
            "water_mask_text",
            "仅供本次业务使用"
        ) //水印文字
        bundle.putLong("scan_time", 20000)
        bundle.putString(
            "ocr_flag",
            "2"
        )
        WbCloudOcrSDK.getInstance().init(activity, bundle, object : WbCloudOcrSDK.OcrLoginListener {
            override fun onLoginSuccess() {
                WbCloudOcrSDK.getInstance().startActivityForOcr(activity,
                    object : WbCloudOcrSDK.IDCardScanResultListener {
                        override fun onFinish(errorCode: String?, msg: String?) {
                            // Any other code, including null, leaves the overlay hidden and sends
                            // no query.
                            if ("0" == errorCode) {
                                view!!.findViewById<FrameLayout>(ViewIds.ocr_loading).show()
                                viewModel?.queryOcrResult(ocrInit.orderNo)
                            }
                        }
                    }, WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)
            }

            // Shows the SDK's message as a toast and makes no retry; the overlay is already hidden
            // by the ocrInit observer.
            override fun onLoginFailed(errrorCode: String?, errorMsg: String?) {
                Toast.makeText(
                    BaseApplication.getInstance().applicationContext,
                    errorMsg,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }
}
