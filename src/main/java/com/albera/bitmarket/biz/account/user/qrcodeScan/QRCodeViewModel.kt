/*
 * Wraps the two QR login requests and publishes their outcomes as StateLiveData that the
 * activities observe. fetchQrCodeInfo fills qrCodeInfoData and submitQrLogin fills
 * loginResultData. In both, a transport failure or a response with no body becomes an error. A
 * parsed body becomes data even when its success flag is false, which leaves that check to the
 * observers.
 */
package com.albera.bitmarket.biz.account.user.qrcodeScan

import androidx.lifecycle.ViewModel
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.QRCodeInfo
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import retrofit2.Call
import retrofit2.Response

class QRCodeViewModel : ViewModel() {

    val qrCodeInfoData = StateLiveData<BaseRespondModel<QRCodeInfo>>()
    val loginResultData = StateLiveData<BaseRespondModel<Any>>()

    fun fetchQrCodeInfo(code: String) {
        AccountDataManager.getInstance().qrCodeService.getQRCodeInfo(code)
            .enqueue(object : BaseCallback<BaseRespondModel<QRCodeInfo>>() {
                override fun onFailure(call: Call<BaseRespondModel<QRCodeInfo>>, t: Throwable) {
                    super.onFailure(call, t)
                    // super.onFailure runs the shared BaseCallback handling before the error is
                    // published.
                    qrCodeInfoData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<QRCodeInfo>>,
                    response: Response<BaseRespondModel<QRCodeInfo>>,
                ) {
                    // A missing body, as when Retrofit gets a non-2xx reply and keeps only its
                    // error body, is reported as an error with no throwable.
                    if (response.body() == null) {
                        qrCodeInfoData.setError(null)
                    } else {
                        qrCodeInfoData.setData(response.body()!!)
                    }
                }
            })
    }

    fun submitQrLogin(params: MutableMap<String, Any>) {
        AccountDataManager.getInstance().qrCodeService.loginByQRCode(params)
            .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                    super.onFailure(call, t)
                    loginResultData.setError(t)
                    // The caller's map is emptied after a failure or a parsed body; it is left
                    // untouched when the body is null.
                    params.clear()
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>,
                ) {
                    response.body()?.let {
                        loginResultData.setData(it)
                        params.clear()
                    } ?: loginResultData.setError(null)
                }
            })
    }
}
