/*
 * Declares the Retrofit calls for price alerts: creating an alert for a symbol, deleting alerts by
 * a RemindIds body, and paging through existing alerts.
 */
package com.albera.bitmarket.biz.market.data

import com.albera.bitmarket.biz.market.data.modle.RemindIds
import com.albera.core.model.BaseRespondModel

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RemindService {
    @FormUrlEncoded
    @POST("atp/price/subscribe/add")
    fun createRemind(
        @Field("symbolId") symbolId: Long,
        @Field("threshold") threshold: String,
        @Field("triggerType") triggerType: Int
    ): retrofit2.Call<BaseRespondModel<Any>>

    /**
     * RemindIds goes out as a request body rather than form fields, so its wire format depends on
     * the converter configured in Retrofit.
     */
    @POST("atp/price/subscribe/delete")
    fun deleteRemind(@Body params: RemindIds): retrofit2.Call<BaseRespondModel<Any>>

    @GET("atp/price/subscribe/list")
    fun getReminds(
        @Query("symbolId") symbolId: Long,
        @Query("currentPage") currentPage: Int,
        @Query("pageSize") pageSize: Int
    ): retrofit2.Call<BaseRespondModel<Reminds>>

    /**
     * Uses the same path as the overload above but without symbolId, so the server receives only
     * the paging parameters.
     */
    @GET("atp/price/subscribe/list")
    fun getReminds(
        @Query("currentPage") currentPage: Int, @Query("pageSize") pageSize: Int
    ): retrofit2.Call<BaseRespondModel<Reminds>>
}
