/*
 * Declares Retrofit endpoints for a user's assets: the coin list, total and per-coin balances in a
 * chosen display currency, contract and fiat balances, and a fee-deduction switch that can be read
 * and changed. Each method returns a Call wrapping BaseRespondModel, so callers enqueue or execute
 * it and then unwrap the typed payload.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.AssetCoins
import com.albera.bitmarket.biz.account.data.model.BalanceCoins
import com.albera.bitmarket.biz.account.data.model.ContractCoins
import com.albera.bitmarket.biz.account.data.model.Deduction
import com.albera.bitmarket.biz.account.data.model.FiatAssets
import com.albera.bitmarket.biz.account.data.model.UserAssetsInfo
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AssetsService {

    @GET("asset/coin/list")
    fun getAssetCoinList(): Call<BaseRespondModel<AssetCoins>>


    @GET("asset/total-balance")
    fun getUserAssetsInfo(@Query("currency") currency: String): Call<BaseRespondModel<UserAssetsInfo>>

    @GET("asset/balance")
    fun getBalanceCoinList(@Query("currency") currency: String): Call<BaseRespondModel<BalanceCoins>>

    /**
     * apiType defaults to 0 for Kotlin callers, and because it is a non-null Int it is always
     * sent, as apiType=0 in that case.
     */
    @GET("asset/swap/bnBalance")
    fun getContractCoins(
        @Query("currency") currency: String,
        @Query("apiType") apiType: Int = 0
    ): Call<BaseRespondModel<ContractCoins>>

    @GET("asset/fiat/balance")
    fun getFiatCoins(@Query("currency") currency: String): Call<BaseRespondModel<FiatAssets>>

    @GET("spot-fee/user/queryDecuction")
    fun getUserDeductionSwitch(): Call<BaseRespondModel<Deduction>>

    /**
     * Sends deduction as a field in a URL-encoded form body, and the response payload is untyped
     * (Any), so callers get no parsed result beyond the wrapper.
     */
    @FormUrlEncoded
    @POST("spot-fee/user/updateDecuction")
    fun setUserDeductionSwitch(@Field("deduction") deduction: String): Call<BaseRespondModel<Any>>
}
