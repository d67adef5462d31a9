/*
 * Wraps five KYC HTTP calls of AccountDataManager's api: each public method enqueues one Retrofit
 * call and publishes its outcome on its own StateLiveData. A transport failure is published with
 * setError(t) and a response without a body with setError(null). Any body, including one whose
 * success flag is false, is published with setData, so observers must check both the status and
 * success. FaceFragment chains faceInit, faceResult and kycApply in that order.
 */
package com.albera.bitmarket.biz.account.kyc

import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.FaceInit
import com.albera.bitmarket.biz.account.data.model.OCRInit
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel

import retrofit2.Call
import retrofit2.Response

class KYCViewModel : BaseViewModel() {

    /**
     * Each request type has its own state holder, so one request's outcome reaches only the
     * observers of that holder.
     */
    private val ocrInitState = StateLiveData<BaseRespondModel<OCRInit>>()
    private val ocrResultState = StateLiveData<BaseRespondModel<Any>>()
    private val faceInitState = StateLiveData<BaseRespondModel<FaceInit>>()
    private val faceResultState = StateLiveData<BaseRespondModel<Any>>()
    private val kycApplyState = StateLiveData<BaseRespondModel<Any>>()

    /**
     * The getters hand out the same holder objects for observation.
     */
    val ocrInit: StateLiveData<BaseRespondModel<OCRInit>>
        get() = ocrInitState
    val ocrResult: StateLiveData<BaseRespondModel<Any>>
        get() = ocrResultState
    val faceInit: StateLiveData<BaseRespondModel<FaceInit>>
        get() = faceInitState
    val faceResult: StateLiveData<BaseRespondModel<Any>>
        get() = faceResultState
    val kycApply: StateLiveData<BaseRespondModel<Any>>
        get() = kycApplyState

    /**申请实名认证*/
    fun submitKyc(ocrOrderNo: String, faceOrderNo: String) {
        val body = HashMap<String, String>()
        body["ocrOrderNo"] = ocrOrderNo
        body["faceOrderNo"] = faceOrderNo
        val call = AccountDataManager.instance.api.kycApply(body)
        call.enqueue(object : ResponseCallback<BaseRespondModel<Any>>() {
            override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                // The base callback's onFailure runs before the error is published.
                super.onFailure(call, t)
                kycApplyState.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<Any>>,
                response: Response<BaseRespondModel<Any>>
            ) {
                // Retrofit leaves body() null for a non-2xx HTTP status, so that case is reported
                // as an error without a throwable.
                val resp = response.body()
                if (resp == null) {
                    kycApplyState.setError(null)
                    return
                }
                kycApplyState.setData(resp)
            }
        })
    }


    /**提交app人脸识别结果*/
    fun submitFaceResult(orderNo: String, code: Int) {
        // Sends the face order number and the code that FaceFragment read from the web result's
        // CODE extra, unchanged.
        val call = AccountDataManager.instance.api.faceResult(orderNo, code)
        call.enqueue(object : ResponseCallback<BaseRespondModel<Any>>() {
            override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                super.onFailure(call, t)
                faceResultState.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<Any>>,
                response: Response<BaseRespondModel<Any>>
            ) {
                val resp = response.body()
                if (resp == null) {
                    faceResultState.setError(null)
                    return
                }
                faceResultState.setData(resp)
            }
        })
    }

    /**查询ocr实名认证结果*/
    fun queryOcrResult(orderNo: String) {
        // Follows the same error and data rules as the other requests, publishing to ocrResult.
        val call = AccountDataManager.instance.api.ocrResult(orderNo)
        call.enqueue(object : ResponseCallback<BaseRespondModel<Any>>() {
            override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                super.onFailure(call, t)
                ocrResultState.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<Any>>,
                response: Response<BaseRespondModel<Any>>
            ) {
                val resp = response.body()
                if (resp == null) {
                    ocrResultState.setError(null)
                    return
                }
                ocrResultState.setData(resp)
            }
        })
    }

    /**获取人脸识别链接*/
    fun initFace(ocrOrderNo: String) {
        // Sends the OCR order number with a fixed second string argument; the response data
        // carries the orderNo and url that FaceFragment uses to open the face check.
        val call = AccountDataManager.instance.api.faceInit(
            ocrOrderNo, "alsavo://otc/face_auth"
        )
        call.enqueue(object : ResponseCallback<BaseRespondModel<FaceInit>>() {
            override fun onFailure(call: Call<BaseRespondModel<FaceInit>>, t: Throwable) {
                super.onFailure(call, t)
                faceInitState.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<FaceInit>>,
                response: Response<BaseRespondModel<FaceInit>>
            ) {
                val resp = response.body()
                if (resp == null) {
                    faceInitState.setError(null)
                    return
                }
                faceInitState.setData(resp)
            }
        })
    }

    /**获取ocr识别链接*/
    fun initOcr() {
        // The only request without parameters, publishing its OCRInit result to ocrInit under the
        // same rules.
        val call = AccountDataManager.instance.api.ocrInit()
        call.enqueue(object : ResponseCallback<BaseRespondModel<OCRInit>>() {
            override fun onFailure(call: Call<BaseRespondModel<OCRInit>>, t: Throwable) {
                super.onFailure(call, t)
                ocrInitState.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<OCRInit>>,
                response: Response<BaseRespondModel<OCRInit>>
            ) {
                val resp = response.body()
                if (resp == null) {
                    ocrInitState.setError(null)
                    return
                }
                ocrInitState.setData(resp)
            }
        })
    }
}
