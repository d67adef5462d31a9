/*
 * Declares Retrofit endpoints for the withdrawal flow: a coin's balance, submitting a withdrawal,
 * saved and per-network withdraw addresses, limits, deleting an address and checking an address.
 * Each response is wrapped in BaseRespondModel. Most methods return a Call that the caller must
 * execute or enqueue. getBalance2 is a suspend version of the same balance request for coroutine
 * callers.
 */
package com.albera.bitmarket.biz.spot.data

import com.albera.bitmarket.biz.spot.data.modle.AccountAddress
import com.albera.bitmarket.biz.spot.data.modle.WithdrawAddress
import com.albera.bitmarket.biz.spot.data.modle.WithdrawBalance
import com.albera.bitmarket.biz.spot.data.modle.WithdrawLimit
import com.albera.bitmarket.biz.spot.data.modle.WithdrawResult
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WithDrawService {

    @GET("asset/balance/coin")
    fun getBalance(@Query("local") local: String, @Query("coinName") coinName: String): Call<BaseRespondModel<WithdrawBalance>>

    @GET("asset/balance/coin")
    suspend fun getBalance2(@Query("local") local: String, @Query("coinName") coinName: String): BaseRespondModel<WithdrawBalance>

    @FormUrlEncoded
    @POST("asset/virtual/withdraw")
    fun submitWithdraw(@FieldMap putMap: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<WithdrawResult>>

    /**
     * Saved addresses are looked up by an integer coinType, while queryWithdrawAddress uses coinId
     * plus locale.
     */
    @GET("asset/account/virtualCoin/withdraw-address")
    fun queryAccountAddress(@Query("coinType") coinType: Int): Call<BaseRespondModel<AccountAddress>>

    @GET("asset/address/withdraw")
    fun queryWithdrawAddress(@Query("coinId") coinId: Int, @Query("local") local: String): Call<BaseRespondModel<WithdrawAddress>>

    @GET("asset/virtual/limit")
    fun withdrawLint(): Call<BaseRespondModel<WithdrawLimit>>

    @FormUrlEncoded
    @POST("asset/account/delete/coinWithdrawlAddr")
    fun deleteWithdrawAddress(@FieldMap putMap: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<Any>>

    /**
     * 校验提币地址
     */
    @GET("asset/account/check/withdrawlAddr")
    fun verifyAddress(@Query("withdrawAddr") withdrawAddr: String, @Query("coinType") coinType: Int): Call<BaseRespondModel<Boolean>>

}
