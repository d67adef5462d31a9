/*
 * Runs the account flows: user info, logout, the deduction switch, login, registration and
 * password reset. Each one sends a request through AccountDataManager's services and publishes the
 * result to its own LiveData. User info and logout are lazy, so the first read of
 * getUserInfoLiveData or getLogoutLiveData creates the LiveData and fires its request. Just asking
 * for the logout LiveData therefore logs the user out. Login, register and forgot-password use
 * StateLiveData and set an error state on failure. Login params are cleared on a failure or on a
 * non-null body; the register request is cleared on every response or failure.
 */
package com.albera.bitmarket.biz.account.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.Deduction
import com.albera.bitmarket.biz.account.data.model.ForgetResponse
import com.albera.bitmarket.biz.account.data.model.ForgotPassRequest
import com.albera.bitmarket.biz.account.data.model.LoginResponse
import com.albera.bitmarket.biz.account.data.model.RegisterRequest
import com.albera.bitmarket.biz.account.data.model.RegisterResponse
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.util.UserSessionManager
import retrofit2.Call
import retrofit2.Response

class UserViewModel : ViewModel() {

    /**
     * The first read creates the LiveData and triggers fetchUserInfo; later reads reuse it and
     * send nothing.
     */
    private val mUserInfo by lazy {
        MutableLiveData<BaseRespondModel<UserInfo>>().apply {
            fetchUserInfo()
        }
    }

    /**
     * The first read sends the logout request; later reads return the same LiveData without
     * sending it again.
     */
    private val mLogout by lazy {
        MutableLiveData<BaseRespondModel<Any>>().apply {
            requestLogout()
        }
    }

    /**
     * Only fetchDeductionSwitch fills this; setDeductionSwitch does not update it.
     */
    val deductionLiveData = MutableLiveData<BaseRespondModel<Deduction>>()

    fun getUserInfoLiveData() = mUserInfo

    fun getLogoutLiveData() = mLogout

    val loginLiveData = StateLiveData<BaseRespondModel<LoginResponse>>()

    val registerLiveData = StateLiveData<BaseRespondModel<RegisterResponse>>()

    val forgetLiveData = StateLiveData<BaseRespondModel<ForgetResponse>>()

    private fun requestLogout() {
        // The session user's secondaryUrl is the logout argument, null when no user is stored; the
        // response body is posted even when null.
        AccountDataManager.getInstance().userInfoService
            .logout(UserSessionManager.getUser()?.secondaryUrl)
            .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>
                ) {
                    mLogout.postValue(response.body())
                }
            })
    }

    /**
     * Sends "1" for on and "0" for off; LogoutCallback ignores the response body, so no LiveData
     * reflects the result.
     */
    fun setDeductionSwitch(checked: Boolean) {
        AccountDataManager.getInstance().assetsService
            .setUserDeductionSwitch(if (checked) "1" else "0")
            .enqueue(LogoutCallback())
    }

    fun fetchDeductionSwitch() {
        AccountDataManager.getInstance().assetsService.getUserDeductionSwitch()
            .enqueue(object : BaseCallback<BaseRespondModel<Deduction>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Deduction>>,
                    response: Response<BaseRespondModel<Deduction>>
                ) {
                    response.body()?.let { deductionLiveData.postValue(it) }
                }
            })
    }

    /**
     * Posts into the same LiveData the lazy getter creates. If this runs before the getter, the
     * callback's access to mUserInfo runs the lazy initializer, which sends a second user-info
     * request.
     */
    fun fetchUserInfo() {
        AccountDataManager.getInstance().userInfoService.getUserInfo()
            .enqueue(object : BaseCallback<BaseRespondModel<UserInfo>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<UserInfo>>,
                    response: Response<BaseRespondModel<UserInfo>>
                ) {
                    if (response.body() != null) {
                        mUserInfo.postValue(response.body())
                    }
                }
            })
    }

    /**
     * The request is sent as a map built by toMap; a null body leaves forgetLiveData unchanged,
     * with no error state.
     */
    fun forgetPassword2(registerRequest: ForgotPassRequest) {
        AccountDataManager.getInstance()
            .userInfoService
            .forgetPassword(registerRequest.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<ForgetResponse>>() {
                override fun onFailure(
                    call: Call<BaseRespondModel<ForgetResponse>>,
                    t: Throwable
                ) {
                    // super runs first, so BaseCallback's own failure handling happens before the
                    // error state is set.
                    super.onFailure(call, t)
                    forgetLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<ForgetResponse>>,
                    response: Response<BaseRespondModel<ForgetResponse>>
                ) {
                    if (response.body() != null) {
                        forgetLiveData.setData(response.body()!!)
                    }
                }
            })
    }

    /**
     * params is the caller's own map and is cleared in place, on failure and on a response with a
     * body; a null-body response leaves it intact.
     */
    fun login2(params: MutableMap<String, Any>) {
        AccountDataManager.getInstance()
            .userInfoService
            .login(params)
            .enqueue(object : BaseCallback<BaseRespondModel<LoginResponse>>() {
                override fun onFailure(
                    call: Call<BaseRespondModel<LoginResponse>>,
                    t: Throwable
                ) {
                    super.onFailure(call, t)
                    loginLiveData.setError(t)
                    params.clear()
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<LoginResponse>>,
                    response: Response<BaseRespondModel<LoginResponse>>
                ) {
                    if (response.body() != null) {
                        loginLiveData
                            .setData(response.body()!!)
                        params.clear()
                    }
                }
            })
    }

    fun register2(registerRequest: RegisterRequest) {
        AccountDataManager.getInstance().userInfoService.register(registerRequest.toMap())
            .enqueue(RegisterCallback(registerRequest, this))
    }

    /**
     * Holds the request and the ViewModel; re.clear() runs after every response, null body or not,
     * and after every failure.
     */
    class RegisterCallback(
        private val re: RegisterRequest,
        private val MODEL: UserViewModel
    ) : BaseCallback<BaseRespondModel<RegisterResponse>>() {

        override fun onFailure(call: Call<BaseRespondModel<RegisterResponse>>, t: Throwable) {
            super.onFailure(call, t)
            MODEL.registerLiveData.setError(t)
            re.clear()
        }

        override fun onResponse(
            call: Call<BaseRespondModel<RegisterResponse>>,
            response: Response<BaseRespondModel<RegisterResponse>>
        ) {
            if (response.body() != null) {
                MODEL.registerLiveData.setData(response.body()!!)
            }
            re.clear()
        }
    }

    /**
     * Receives the response but does nothing with its body; setDeductionSwitch uses it.
     */
    class LogoutCallback : BaseCallback<BaseRespondModel<Any>>() {
        override fun onResponse(
            call: Call<BaseRespondModel<Any>>,
            response: Response<BaseRespondModel<Any>>
        ) {
            response.body()?.let {}
        }
    }
}
