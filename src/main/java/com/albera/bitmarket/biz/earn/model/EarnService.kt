/*
 * Declares the Retrofit endpoints for earn products, subscriptions, redemptions, holdings and
 * asset balances. Every response is wrapped in BaseRespondModel. Methods returning Call are run by
 * the caller with enqueue, as EarnViewModel does. Suspend methods return the wrapped body directly
 * and must be called from a coroutine. POST methods carry FormUrlEncoded because their arguments
 * are sent as form fields rather than query parameters.
 */
package com.albera.bitmarket.biz.earn.model

import com.albera.bitmarket.biz.account.data.model.AssetCoins
import com.albera.bitmarket.biz.account.data.model.BalanceCoins
import com.albera.bitmarket.biz.account.data.model.ContractCoins
import com.albera.bitmarket.biz.account.data.model.Deduction
import com.albera.bitmarket.biz.account.data.model.FiatAssets
import com.albera.bitmarket.biz.account.data.model.UserAssetsInfo
import com.albera.bitmarket.biz.earn.bean.EarnCoinInfo
import com.albera.bitmarket.biz.earn.bean.EarnCoinInfo2
import com.albera.bitmarket.biz.earn.bean.EarnInfoBean
import com.albera.bitmarket.biz.earn.bean.EarnProductOrderDetail
import com.albera.bitmarket.biz.earn.bean.HoldingAssetDetail
import com.albera.bitmarket.biz.earn.bean.TradeResult
import com.albera.bitmarket.biz.earn.bean.UserEarnRecord
import com.albera.core.model.BaseRespondModel

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface EarnService {

    /**
     * Hits the same path as getEarnHoldingList, but returns a Call for callback use. EarnViewModel
     * passes "total" as type and the configured rate as currency.
     */
    @GET("asset/earn/balance")
    fun getEarnTotalInformation(@Query("type") type: String, @Query("currency") currency: String): Call<BaseRespondModel<EarnInfoBean>>

    @GET("spot-fee/user/queryDecuction")
    fun getUserDeductionSwitch(): Call<BaseRespondModel<Deduction>>

    /**
     * Sends the new deduction setting as a string form field. The response body content is not
     * typed.
     */
    @FormUrlEncoded
    @POST("spot-fee/user/updateDecuction")
    fun setUserDeductionSwitch(@Field("deduction") deduction: String): Call<BaseRespondModel<Any>>

    /**
     * This is the suspend variant of getEarnTotalInformation, taking the same type and currency
     * query parameters.
     */
    @GET("asset/earn/balance")
    suspend fun getEarnHoldingList(@Query("type") type: String, @Query("currency") currency: String): BaseRespondModel<EarnInfoBean>

    @GET("asset/coin/list")
    fun getAssetCoinList(): Call<BaseRespondModel<AssetCoins>>

    @GET("asset/balance")
    fun getBalanceCoinList(@Query("currency") currency: String): Call<BaseRespondModel<BalanceCoins>>

    @GET("asset/total-balance")
    fun getUserAssetsInfo(@Query("currency") currency: String): Call<BaseRespondModel<UserAssetsInfo>>

    @GET("asset/fiat/balance")
    fun getFiatCoins(@Query("currency") currency: String): Call<BaseRespondModel<FiatAssets>>

    /**
     * Unlike the other balance calls, this one also needs an integer apiType query parameter.
     */
    @GET("asset/swap/bnBalance")
    fun getContractCoins(@Query("currency") currency: String, @Query("apiType") apiType: Int): Call<BaseRespondModel<ContractCoins>>

    @GET("newearn/product/get_earn_list")
    suspend fun getEarnProductList(): BaseRespondModel<EarnCoinInfo>


    /**
     * Uses a different path from getEarnProductList and parses the result as EarnCoinInfo2 rather
     * than EarnCoinInfo.
     */
    @GET("newearn/product/get_earn_list_tab_all")
    suspend fun getEarnProductList2(): BaseRespondModel<EarnCoinInfo2>

    /**
     * Sends the product id and an integer autoSubscribe value as form fields.
     */
    @FormUrlEncoded
    @POST("newearn/user/auto_subscribe")
    suspend fun requestAutoSubscribe(@Field("earnProductId") earnProductId: String, @Field("autoSubscribe") autoSubscribe: Int): BaseRespondModel<Any>

    /**
     * autoSubscribe defaults to 0, so callers may leave it out. The amount is sent as a string,
     * and the caller supplies requestNo.
     */
    @FormUrlEncoded
    @POST("newearn/user/buy_earn")
    suspend fun submitSubscribe(@Field("amount")amount: String, @Field("requestNo")requestNo: String, @Field("earnProductId")earnProductId: String, @Field("autoSubscribe")autoSubscribe: Int = 0): BaseRespondModel<TradeResult>

    /**
     * Unlike submitSubscribe, redemption also needs coinId and has no autoSubscribe field.
     */
    @FormUrlEncoded
    @POST("newearn/user/sell_earn")
    suspend fun submitRedemption(@Field("amount")amount: String, @Field("requestNo")requestNo: String, @Field("coinId")coinId: String, @Field("earnProductId")earnProductId: String): BaseRespondModel<TradeResult>

    /**
     * Looks up a product's detail by productId, sent as a query parameter.
     */
    @GET("newearn/product/get_earn_detail")
    suspend fun getEarnHoldingProductDetail(@Query("productId")productId: String): BaseRespondModel<EarnProductOrderDetail>

    //活期信息
    @GET("newearn/user/get_user_earn_detail")
    suspend fun getEarnAssetsFlexibleDetail(@Query("productType")productType: String, @Query("coinId")coinId: String, @Query("productId")productId: String): BaseRespondModel<HoldingAssetDetail>

    //定期信息
    @GET("newearn/user/get_user_earn_detail")
    suspend fun getEarnAssetsFixedDetail(@Query("productType")productType: String, @Query("sumId")sumId: String): BaseRespondModel<HoldingAssetDetail>


    //申购与赎回记录
    @GET("newearn/user/get_user_record")
    suspend fun getUserFlexibleSubscribeRecordList(@Query("coinId") coinId: String, @Query("productType")productType: String, @Query("recordType") recordType: String, @Query("productId")productId: String, @Query("currentPage") currentPage: Int, @Query("sizePage") sizePage: Int): BaseRespondModel<UserEarnRecord>

}
