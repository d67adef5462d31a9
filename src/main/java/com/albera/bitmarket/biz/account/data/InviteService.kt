/*
 * Declares the invitation and rebate endpoints. Because AccountDataManager builds this interface
 * with createLiveDataApi, every method returns StateLiveData wrapping BaseRespondModel, so callers
 * observe the result instead of enqueueing a Call.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.BMXReward
import com.albera.bitmarket.biz.account.data.model.Commission
import com.albera.bitmarket.biz.account.data.model.Commissions
import com.albera.bitmarket.biz.account.data.model.Flow
import com.albera.bitmarket.biz.account.data.model.InviteUsers
import com.albera.bitmarket.biz.account.data.model.Ranking
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.StateLiveData
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface InviteService {

    /*
    用户邀请返佣情况
     */
    @GET("api/v3/user_query_returnfee_total")
    fun getRewardTotal(): StateLiveData<BaseRespondModel<Commission>>

    /*
    用户邀请返佣排行
     */
    @GET("api/v3/user_query_returnfee_ranking")
    fun getRewardRanking(): StateLiveData<BaseRespondModel<Ranking>>

    /*
    查询邀请的用户
     */
    @FormUrlEncoded
    @POST("api/v3/user_query_invite")
    fun getInviteUsers(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): StateLiveData<BaseRespondModel<InviteUsers>>

    /*
    当前返佣流水
     */
    @GET("api/v3/user_query_current_return_flow")
    fun getRewardFlow(): StateLiveData<BaseRespondModel<Flow>>


    /*
    查询当前用户BMX奖励数量
     */
    @GET("api/v3/registration_frozen_history")
    fun getBmxReward(): StateLiveData<BaseRespondModel<BMXReward>>


    /*
    用户邀请返佣返币明细
     */
    @GET("api/v3/user_query_user_returnfee_flows")
    fun getInviteReward(@QueryMap queryParams: Map<String, @JvmSuppressWildcards Any>): StateLiveData<BaseRespondModel<Commissions>>

}
