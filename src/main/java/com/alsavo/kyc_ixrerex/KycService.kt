/*
 * Retrofit declarations for three user-center KYC calls: fetching simple KYC info, starting a
 * third-party check that returns an order id, and rolling back that order. The caller enqueues the
 * returned Call.
 */
package com.alsavo.kyc_ixrerex

import com.alsavo.kyc_ixrerex.bean.IxrerexInitOrderId
import com.alsavo.kyc_ixrerex.bean.UserKycInfo
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface KycService {
    @GET("user-center/kyc/info/simple")
    fun getUserKycInfo(): Call<BaseRespondModel<UserKycInfo>>

    @GET("user-center/kyc/third-party/init")
    fun getUserKycInitData(@Query("thirdPartyType") thirdPartyType: Int): Call<BaseRespondModel<IxrerexInitOrderId>>

    /**
     * A POST that sends both parameters in the query string, with no request body.
     */
    @POST("user-center/kyc/third-party/rollback")
    fun requestKycRollback(
        @Query("thirdPartyType") thirdPartyType: Int,
        @Query("orderId") orderId:String
        ): Call<BaseRespondModel<Any>>

}
