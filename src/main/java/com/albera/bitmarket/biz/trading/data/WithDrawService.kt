/*
 * Declares the Retrofit endpoints behind withdrawing coins. They read a coin's balance, list saved
 * and account-linked withdrawal addresses, check or delete an address, and submit the withdrawal.
 * Methods that return Call leave running the request to the caller, while getBalance2 is a suspend
 * function that hands back the response body inside a coroutine.
 */
package com.albera.bitmarket.biz.trading.data

import com.albera.bitmarket.biz.market.data.modle.WithdrawAddress
import com.albera.bitmarket.biz.trading.data.model.AccountAddress
import com.albera.bitmarket.biz.trading.data.model.WithdrawBalance
import com.albera.bitmarket.biz.trading.data.model.WithdrawResult
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getBalance and getBalance2 hit the same asset/balance/coin path with the same local and coinName
 * query and differ only in returning a Call versus suspending. submitWithdraw and
 * deleteWithdrawAddress post a caller-built map as form fields, so the caller sets the key names.
 * verifyAddress's response is typed as Any?.
 */
interface WithDrawService {

    /**
     * 获取币种余额详情
     */
    @GET("asset/balance/coin")
    fun getBalance(@Query("local") local: String, @Query("coinName") coinName: String):
            Call<BaseRespondModel<WithdrawBalance>>


    /**
     * 获取币种余额详情
     */
    @GET("asset/balance/coin")
    suspend fun getBalance2(@Query("local") local: String, @Query("coinName") coinName: String):
            BaseRespondModel<WithdrawBalance>

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("asset/virtual/withdraw")
    fun submitWithdraw(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<WithdrawResult>>

    /**
     * 获取提现地址列表
     */
    @GET("asset/address/withdraw")
    fun queryWithdrawAddress(@Query("coinId") coinId: Int,
                             @Query("local") local: String): Call<BaseRespondModel<WithdrawAddress>>

    /**
     * 查询已认证账户的提币地址
     */
    @GET("asset/account/virtualCoin/withdraw-address")
    fun queryAccountAddress(@Query("coinType") coinType: Int): Call<BaseRespondModel<AccountAddress>>


    /**
     * 删除常用地址
     */
    @FormUrlEncoded
    @POST("asset/account/delete/coinWithdrawlAddr")
    fun deleteWithdrawAddress(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<Any>>

    /**
     * 验证提现地址
     */
    @GET("asset/account/check/withdrawlAddr")
    fun verifyAddress(@Query("withdrawAddr") address: String,
                      @Query("coinType") coinType: Int): Call<BaseRespondModel<Any?>>

}
