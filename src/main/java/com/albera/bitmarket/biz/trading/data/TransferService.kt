/*
 * Declares the Retrofit endpoints for moving assets between accounts. A caller can list the coins
 * allowed for a transfer type, read one coin's transferable amount, and then submit the transfer
 * order.
 */
package com.albera.bitmarket.biz.trading.data

import com.albera.bitmarket.biz.trading.data.model.CoinBalance
import com.albera.bitmarket.biz.trading.data.model.TransferCoins
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getCoinBalance sends its transferType argument under the accountType query key, while
 * transferOrder sends it as the transferType form field, with amount passed as text.
 */
interface TransferService {

    /**
     * 可划转币种列表
     */
    @GET("asset/transfer/balance-coin")
    fun geTransferCoins(@Query("transferType") transferType: String): Call<BaseRespondModel<TransferCoins>>

    /**
     * 币种可划转数量
     */
    @GET("asset/transfer/balance")
    fun getCoinBalance(@Query("coinId") coinId: Int, @Query("accountType") transferType: Int): Call<BaseRespondModel<CoinBalance>>

    /**
     * 划转下单
     */
    @FormUrlEncoded
    @POST("asset/transfer/order")
    fun transferOrder(@Field("requestNo") requestNo: String,
                      @Field("amount") amount: String,
                      @Field("coinId") coinId: Int,
                      @Field("transferType") transferType: String): Call<BaseRespondModel<Any>>

}
