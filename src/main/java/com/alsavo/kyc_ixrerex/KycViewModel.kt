/*
 * Holds the KYC network state for screens. Each load method enqueues one KycService call from
 * KycDataManager's shared instance and publishes the body to its matching LiveData. The user info
 * fetch starts as soon as the view model is built; init and rollback only run when called.
 */
package com.alsavo.kyc_ixrerex

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alsavo.kyc_ixrerex.bean.IxrerexInitOrderId
import com.alsavo.kyc_ixrerex.bean.UserKycInfo
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import retrofit2.Call
import retrofit2.Response

class KycViewModel : ViewModel() {
    /**
     * apply calls loadUserKycInfo while this property is initialised, so the request starts at
     * construction.
     */
    val userKycInfoLiveData: MutableLiveData<BaseRespondModel<UserKycInfo>> = MutableLiveData<BaseRespondModel<UserKycInfo>>().apply {
        loadUserKycInfo()
    }

    val initOrderLiveData: StateLiveData<BaseRespondModel<IxrerexInitOrderId>> = StateLiveData()
    val rollbackLiveData: MutableLiveData<BaseRespondModel<Any>> = MutableLiveData()

    fun loadUserKycInfo() {
        KycDataManager.getInstance().kycService.getUserKycInfo()
            .enqueue(object : BaseCallback<BaseRespondModel<UserKycInfo>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<UserKycInfo>>,
                    response: Response<BaseRespondModel<UserKycInfo>>
                ) {
                    // A null body returns early, so observers keep their previous value.
                    userKycInfoLiveData?.postValue(response.body() ?: return)
                }
            })
    }

    fun loadKycInitData() {
        // Passes the same thirdPartyType value as rollbackKyc.
        KycDataManager.getInstance().kycService.getUserKycInitData(3)
            .enqueue(object : BaseCallback<BaseRespondModel<IxrerexInitOrderId>>() {
                override fun onFailure(call: Call<BaseRespondModel<IxrerexInitOrderId>>, t: Throwable) {
                    super.onFailure(call, t)
                    // Network failures reach observers through setError rather than being dropped.
                    initOrderLiveData.setError(t)

                }
                override fun onResponse(
                    call: Call<BaseRespondModel<IxrerexInitOrderId>>,
                    response: Response<BaseRespondModel<IxrerexInitOrderId>>
                ) {

                    // As in the other callbacks, a response without a body publishes nothing.
                    initOrderLiveData.setData(response.body() ?: return)

                }
            })
    }

    fun rollbackKyc(orderId:String) {
        KycDataManager.getInstance().kycService.requestKycRollback(3, orderId).enqueue(
            object : BaseCallback<BaseRespondModel<Any>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>
                ) {
                    // Any non-null body is posted, and the activity checks its success flag before
                    // clearing the stored order id.
                    rollbackLiveData.postValue(response.body() ?: return)
                }
            })
    }

}
