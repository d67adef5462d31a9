/*
 * Declares the Retrofit calls behind the market screens: pair mapping, coin details, promotional
 * content, the user's collected pairs and K-line data. Every method returns an unstarted Call
 * wrapping BaseRespondModel, so the caller chooses execute() or enqueue(). Provider runs
 * getTradeMapping, addCollection and deleteCollection synchronously on an IO thread.
 */
package com.albera.bitmarket.biz.market.data

import com.albera.bitmarket.biz.market.data.modle.Banners
import com.albera.bitmarket.biz.market.data.modle.CoinInfo
import com.albera.bitmarket.biz.market.data.modle.Collections
import com.albera.bitmarket.biz.market.data.modle.KLineEntities
import com.albera.bitmarket.biz.market.data.modle.TopStarts
import com.albera.bitmarket.biz.market.data.modle.TradeMapList
import com.albera.bitmarket.biz.market.data.modle.Widgets
import com.albera.core.model.BaseRespondModel

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MarketServes {

    /**
     * The Kotlin parameter coinType is sent as the coinName query, and local is sent as lang.
     */
    @GET("ds/find_coin_details")
    fun getCoinInfo(
        @Query("coinName") coinType: String,
        @Query("type") type: String,
        @Query("lang") local: String
    ): retrofit2.Call<BaseRespondModel<CoinInfo>>

    /**
     * Unlike the other localized calls, this one sends the language in a query named local.
     */
    @GET("ds/map")
    fun getTradeMapping(@Query("local") local: String): retrofit2.Call<BaseRespondModel<TradeMapList>>

    @GET("ds/search/symbol-hot")
    fun getTopStarts(): retrofit2.Call<BaseRespondModel<TopStarts>>

    @GET("content/banner")
    fun getBanners(
        @Query("lang") lang: String,
        @Query("platform") platform: String
    ): retrofit2.Call<BaseRespondModel<Banners>>

    @GET("content/toolbar")
    fun getWidgets(
        @Query("lang") lang: String,
        @Query("platform") platform: String
    ): retrofit2.Call<BaseRespondModel<Widgets>>


    @GET("api/v3/user_query_collection_list")
    fun queryCollections(): retrofit2.Call<BaseRespondModel<Collections>>

    @FormUrlEncoded
    @POST("api/v3/user_add_collection")
    fun addCollection(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): retrofit2.Call<BaseRespondModel<Any>>

    //user_delete_collection
    @FormUrlEncoded
    @POST("api/v3/user_delete_collection")
    fun deleteCollection(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): retrofit2.Call<BaseRespondModel<Any>>


    /**
     * Each map entry is appended to the URL as a query parameter.
     */
    @GET("api/v3/market_kline_for_app")
    fun marketKline(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): retrofit2.Call<BaseRespondModel<KLineEntities>>
}
