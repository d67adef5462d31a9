/*
 * Declares Retrofit endpoints for contract trading: transferable balances by coin id on the
 * contract side and the wallet side, both with untyped payloads, plus a query for the user's
 * contract account.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.ContractAccount
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ContractService {

    @GET("asset/contract/balance-transfer")
    fun getContractCoins(@Query("coinId") coinId: Int): Call<BaseRespondModel<Any>>

    @GET("asset/wallet/balance-transfer")
    fun querySpotBalancd(@Query("coinId") coinId: Int): Call<BaseRespondModel<Any>>

    @GET("contract-bn/account/query")
    fun queryContractAccount(): Call<BaseRespondModel<ContractAccount>>

}
