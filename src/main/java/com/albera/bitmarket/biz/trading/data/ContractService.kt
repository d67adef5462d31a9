/*
 * Declares the trading REST endpoints for Retrofit. The list and balance GETs pass a currency or
 * coinId as a query parameter, and the two transfer POSTs send a caller-built map as
 * form-url-encoded fields. Every method returns an unstarted Call wrapping BaseRespondModel that
 * the caller must enqueue or execute.
 */
package com.albera.bitmarket.biz.trading.data

import com.albera.bitmarket.biz.trading.data.model.ContractCoins
import com.albera.bitmarket.biz.trading.data.model.TransferContractCoin
import com.albera.bitmarket.biz.trading.data.model.TransferOtcCoin
import com.albera.core.model.BaseRespondModel

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ContractService {
    //get contract coins
    @GET("asset/swap/balance")
    fun getContractCoins(@Query("currency") currency: String): Call<BaseRespondModel<ContractCoins>>
    //get otc coins
    @GET("otc-intergration/asset/list")
    fun getOtcCoins(@Query("currency") currency: String): Call<BaseRespondModel<List<TransferOtcCoin>>>
    //get spot wallet balance
    @GET("asset/wallet/balance-transfer")
    fun spotBalance(@Query("coinId") coinId: Int): Call<BaseRespondModel<TransferContractCoin>>
    //get contract wallet balance
    @GET("asset/swap/balance-transfer ")
    fun contractBalance(@Query("coinId") coinId: Int): Call<BaseRespondModel<TransferContractCoin>>

    //transfer in contract
    @FormUrlEncoded
    @POST("asset/transfer")
    fun transferContract(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<Any>>

    //transfer in otc
    @FormUrlEncoded
    @POST("otc-intergration/asset/transfer")
    fun transferOTC(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<Any>>
}
