package com.albera.bitmarket.biz.account.preference

import androidx.lifecycle.MutableLiveData
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.net.response.BaseResp
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.AccountStore
import com.albera.core.network.http.interceptor.BaseCallback
import retrofit2.Call
import retrofit2.Response

class PreferenceViewModel : BaseViewModel() {

    val logoutLiveData: MutableLiveData<BaseResp>
        get() = logoutData

    /**
     * Lazy: the first read of logoutLiveData creates the LiveData and sends the logout request.
     * Later reads reuse it and send no new request.
     */
    private val logoutData: MutableLiveData<BaseResp> by lazy {
        MutableLiveData<BaseResp>().also {
            logout()
        }
    }

    private fun logout() {
        AccountDataManager.getInstance().userInfoService
            .logout(AccountStore.getLoginResult()?.token)
            .enqueue(object : ResponseCallback<BaseResp>() {
                override fun onResponse(call: Call<BaseResp>, response: Response<BaseResp>) {
                    // body() is null for non-2xx responses, so observers can receive null.
                    logoutData.postValue(response.body())
                }
            })
    }
}
