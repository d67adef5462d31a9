/*
 * Exposes the logout result as LiveData and sends the logout request the first time it is read.
 * logoutLiveData returns the lazily built logoutData, whose initialiser calls logout, so each
 * ViewModel sends at most one request. The callback posts the response body, which Retrofit leaves
 * null for non-2xx responses.
 */
package com.albera.bitmarket.biz.account.preference

import androidx.lifecycle.MutableLiveData
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.core.ui.BaseViewModel
import com.albera.core.model.BaseRespondModel
import com.albera.core.util.UserSessionManager
import com.albera.core.network.http.interceptor.BaseCallback
import retrofit2.Call
import retrofit2.Response

class PreferenceViewModel : BaseViewModel() {

    val logoutLiveData: MutableLiveData<BaseRespondModel<Any>>
        get() = logoutData

    private val logoutData: MutableLiveData<BaseRespondModel<Any>> by lazy {
        MutableLiveData<BaseRespondModel<Any>>().also {
            logout()
        }
    }

    private fun logout() {
        AccountDataManager.getInstance().userInfoService
            .logout(UserSessionManager.getUser()?.secondaryUrl)
            .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                    logoutData.postValue(response.body())
                }
            })
    }
}
