package com.albera.bitmarket.biz.trading.data

import com.albera.bitmarket.biz.earn.bean.UserEarnRecord
import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryData
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.biz.trading.data.model.EntrustOrderInfo
import com.albera.bitmarket.biz.trading.data.model.EntrustResult
import com.albera.bitmarket.biz.trading.data.model.FinanceSymbolWallet
import com.albera.bitmarket.biz.trading.data.model.FiatDwHistoryData
import com.albera.bitmarket.biz.trading.data.model.UserRate
import com.albera.bitmarket.biz.trading.history.bean.DistributionHistoryList
import com.albera.bitmarket.biz.trading.history.bean.TransferHistoryList
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 交易接口
 */
interface TradeService {

    /**
     * 委托交易下单
     */
    @FormUrlEncoded
    @POST("order/spot/submit")
    fun entrustSubmit(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<EntrustResult>>

    /**
     * 委托撤单
     */
    @FormUrlEncoded
    @POST("order/spot/cancel")
    fun cancelTradeEntrust(@Field("reqSource") reqSource: String
                           , @Field("orderId") orderId: Long): Call<BaseRespondModel<Any>>

    /**
     * 委托全部撤单
     */
    @FormUrlEncoded
    @POST("order/spot/all/cancel")
    fun cancelAllTradeEntrust(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<Any>>

    /**
     * 委托列表
     */
    @FormUrlEncoded
    @POST("entrust-gateway/entrustList")
    fun queryTradeEntrusts(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<List<EntrustOrder>>>

    /**
     * 币币交易详情
     */
    @FormUrlEncoded
    @POST("entrust-gateway/entrustInfo")
    fun queryTradeDetail(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<EntrustOrderInfo>>

    /**
     * 获取用户交易费率
     */
    @GET("spot-fee/queryUserFee")
    fun getTradeRate(@Query("symbolId") symbolId: Long): Call<BaseRespondModel<UserRate>>

    /**
     * 获取交易对账户信息
     */
    @GET("asset/balance/financeSymbolWallet")
    fun queryPairWallet(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<FinanceSymbolWallet>>

    /**
     * 币币账单列表
     */
    @FormUrlEncoded
    @POST("asset/account/virtualCoin/bill")
    fun queryCryptoDWHistory(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<CryptoDWHistoryData>>

    /**
     * 法币账单列表
     */
    @FormUrlEncoded
    @POST("buy-sell-crypto/order-list")
    fun queryFiatDWHistory(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<FiatDwHistoryData>>

    /**
     * 划转记录查询
     */
    @GET("asset/transfer/list")
    fun queryTransferHistory(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<TransferHistoryList>>

    /**
     * 充值收益查询
     */
    @GET("asset/user/profit/list")
    fun queryDistributionHistory(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<DistributionHistoryList>>

    /**
     * 查询理财记录
     */
    @GET("newearn/user/get_user_record")
    suspend fun getUserEarnRecords(
            @Query("productType") productType: String,
            @Query("recordType") recordType: String,
            @Query("startDate") startDate: Long,
            @Query("endDate") endDate: Long,
            @Query("coinId") coinId: Int?,
            @Query("currentPage") currentPage: Int,
            @Query("sizePage") sizePage: Int): BaseRespondModel<UserEarnRecord>
}
