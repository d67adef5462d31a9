package com.albera.bitmarket.biz.account.security.password

import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.ModifyPassword
import com.albera.bitmarket.biz.account.data.model.PasswordRequest
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel

import retrofit2.Call
import retrofit2.Response

/**
 * Publishes password change and reset results to observers, and clears each request once its call
 * finishes (a failed reset clears only its password, so the screen can send it again).
 */
class PasswordViewModel : BaseViewModel() {

    val modifyResult = StateLiveData<BaseRespondModel<ModifyPassword>>()
    val resetResult = StateLiveData<BaseRespondModel<Any>>()

    /**
     * The same map that is sent goes to the callback, so it can be emptied together with the
     * request afterwards.
     */
    fun modifyPassword2(request: PasswordRequest) {
        val params = request.toMap()
        AccountDataManager.getInstance().securityService.modifyPassword(params)
            .enqueue(ModifyPasswordCallback(request, params, this@PasswordViewModel))
    }

    fun resetPassword2(request: PasswordRequest) {
        AccountDataManager.getInstance().securityService.resetPassword(request.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {

                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>
                ) {
                    response.body()?.let {
                        resetResult.setData(it)
                        // A refused reset keeps the identity and tokens for the next try on this
                        // screen; only the password's digest goes.
                        if (it.success) request.clear() else request.newPwd = ""
                    }
                }

                // On failure only the password's digest is cleared, and the error is published.
                override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                    super.onFailure(call, t)
                    resetResult.setError(t)
                    request.newPwd = ""
                }
            })
    }

    /**
     * Both paths clear the request and the sent map before publishing, so the hashed passwords are
     * not kept past the call. A response without a body publishes nothing, and observers then
     * receive no update.
     */
    class ModifyPasswordCallback(
        val request: PasswordRequest,
        val params: HashMap<String, Any>,
        val model: PasswordViewModel
    ) : BaseCallback<BaseRespondModel<ModifyPassword>>() {

        override fun onResponse(
            call: Call<BaseRespondModel<ModifyPassword>>,
            response: Response<BaseRespondModel<ModifyPassword>>
        ) {
            request.clear()
            params.clear()
            response.body()?.let {
                model.modifyResult.setData(it)
            }
        }

        override fun onFailure(call: Call<BaseRespondModel<ModifyPassword>>, t: Throwable) {
            super.onFailure(call, t)
            request.clear()
            params.clear()
            model.modifyResult.setError(t)
        }
    }
}
