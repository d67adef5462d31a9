/*
 * Declares the Retrofit calls used by search: hot coins, the full symbol list, and adding or
 * removing a pair from the collection.
 */
package com.albera.bitmarket.biz.market.data

import com.albera.bitmarket.biz.market.data.modle.PopularTradMaps
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMaps
import com.albera.core.model.BaseRespondModel

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface SearchService {
    @GET("ds/search/coin-hot")
    fun getPopularTradeMaps(): retrofit2.Call<BaseRespondModel<PopularTradMaps>>

    @GET("ds/search/symbol-list")
    fun getAllTradeMaps(): retrofit2.Call<BaseRespondModel<SimpleTradMaps>>

    /**
     * Posts to the same endpoint as MarketServes.addCollection, with the same form-field map.
     */
    @FormUrlEncoded
    @POST("api/v3/user_add_collection")
    fun addCollection(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): retrofit2.Call<BaseRespondModel<Any>>

    //user_delete_collection
    @FormUrlEncoded
    @POST("api/v3/user_delete_collection")
    fun deleteCollection(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): retrofit2.Call<BaseRespondModel<Any>>
}
