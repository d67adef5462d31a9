/*
 * Sends email or SMS verification codes and submits security validation requests through
 * AccountDataManager's securityService. The two send methods block on a worker thread and report
 * to a caller-supplied ResponseCallback. validate instead enqueues an asynchronous call and
 * publishes its outcome through the shared liveData. In every method an empty security token picks
 * a map-based endpoint variant, and a non-empty one picks a variant that takes the token.
 */
package com.albera.bitmarket.biz.account.security

import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.MFAInfo
import com.albera.bitmarket.biz.account.data.model.ValidateRequest
import com.albera.bitmarket.biz.account.data.model.VerificationCodeRequest
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.IoExecutor
import retrofit2.Call
import retrofit2.Response

class SecurityViewModel : BaseViewModel() {

    /**
     * Shared by both validate branches, so observers cannot tell which endpoint produced a value.
     */
    val liveData: StateLiveData<BaseRespondModel<MFAInfo>> = StateLiveData()


    /**
     * The locale and bizType are always sent; scyToken decides which sendEmail overload is used.
     */
    fun sendEmailCode(bizType: String, scyToken: String, callback: ResponseCallback) {
        IoExecutor.getInstance().execute(Runnable {
            val request = VerificationCodeRequest()
            request.local = BaseApplication.getInstance().localeConfig.localKey
            request.operationBizType = bizType
            // An empty token sends the whole request map, and a non-empty token is passed as a
            // separate argument.
            if (scyToken.isEmpty()) {
                AccountDataManager.getInstance()
                    .securityService
                    .sendEmail(request.toMap())
                    .execute()
                    .body()?.let {
                        // Runs on the IoExecutor thread, not the main thread. A null body means
                        // the callback is never invoked.
                        callback.onResponse(it)
                    }
            } else {
                AccountDataManager.getInstance().securityService
                    .sendEmail(request.local!!, bizType, scyToken)
                    .execute()
                    .body()?.let {
                        callback.onResponse(it)
                    }
            }
        })
    }

    /**
     * Follows the same token branching and worker-thread callback rules as sendEmailCode, but
     * calls sendSMS.
     */
    fun sendSmsCode(bizType: String, scyToken: String, callback: ResponseCallback,) {
        IoExecutor.getInstance().execute(Runnable {
            val request = VerificationCodeRequest()
            request.local = BaseApplication.getInstance().localeConfig.localKey
            request.operationBizType = bizType
            if (scyToken.isEmpty()) {
                AccountDataManager.getInstance()
                    .securityService
                    .sendSMS(request.toMap())
                    .execute()
                    .body()?.let {
                        callback.onResponse(it)
                    }
            } else {
                AccountDataManager.getInstance().securityService
                    .sendSMS(request.local!!, bizType, scyToken)
                    .execute()
                    .body()?.let {
                        callback.onResponse(it)
                    }
            }
        })

    }

    /**
     * Returns immediately; the result arrives later through liveData.
     */
    fun validate(request: ValidateRequest) {
        if (request.scyToken.isNullOrEmpty()) {
            AccountDataManager.getInstance().securityService
                .validateLogin(request.toMap())
                .enqueue(object : BaseCallback<BaseRespondModel<MFAInfo>>() {
                    override fun onFailure(
                        call: Call<BaseRespondModel<MFAInfo>>,
                        t: Throwable
                    ) {
                        super.onFailure(call, t)
                        // super.onFailure runs first so the base handling still applies before the
                        // error is published.
                        liveData.setError(t)
                    }

                    override fun onResponse(
                        call: Call<BaseRespondModel<MFAInfo>>,
                        response: Response<BaseRespondModel<MFAInfo>>
                    ) {
                        // A response without a body leaves liveData unchanged, so observers
                        // receive nothing for that call.
                        response.body()?.let { liveData.setData(it) }
                    }
                })
        } else {
            // A null or empty token selects validateLogin, and any other token selects
            // validateLogout.
            AccountDataManager.getInstance().securityService
                .validateLogout(request.toMap())
                .enqueue(object : BaseCallback<BaseRespondModel<MFAInfo>>() {
                    override fun onFailure(
                        call: Call<BaseRespondModel<MFAInfo>>,
                        t: Throwable
                    ) {
                        super.onFailure(call, t)
                        liveData.setError(t)
                    }

                    override fun onResponse(
                        call: Call<BaseRespondModel<MFAInfo>>,
                        response: Response<BaseRespondModel<MFAInfo>>
                    ) {
                        response.body()?.let {
                            liveData.setData(it)
                        }
                    }
                })
        }

    }


    /**
     * Implementations are called on a background thread and must switch threads themselves before
     * touching views.
     */
    interface ResponseCallback {
        fun onResponse(m: BaseRespondModel<Any?>)
    }


}
