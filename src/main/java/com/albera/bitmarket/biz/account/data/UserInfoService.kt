/*
 * Declares the account, popup-notice and message-push endpoints as a Retrofit interface, so
 * Retrofit builds the implementation and each response arrives wrapped in BaseRespondModel.
 * Callers must execute or enqueue the returned Call. The one exception is getUserInfo2, a suspend
 * form of the same user-info request for coroutine callers.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.ForgetResponse
import com.albera.bitmarket.biz.account.data.model.HomeNotice
import com.albera.bitmarket.biz.account.data.model.LoginResponse
import com.albera.bitmarket.biz.account.data.model.MessageList
import com.albera.bitmarket.biz.account.data.model.MsgDetail
import com.albera.bitmarket.biz.account.data.model.RefreshedAccessToken
import com.albera.bitmarket.biz.account.data.model.RegisterResponse
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.market.data.modle.BindStatus
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserInfoService {
    @FormUrlEncoded
    @POST("user-center/password/forget/apply")
    fun forgetPassword(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>):Call<BaseRespondModel<ForgetResponse>>

    @FormUrlEncoded
    @POST("user-center/token/login")
    fun login(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<BaseRespondModel<LoginResponse>>

    @FormUrlEncoded
    @POST("user-center/token/register")
    fun register(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>):Call<BaseRespondModel<RegisterResponse>>

    // 用户信息
    @GET("user-center/user-info")
    suspend fun getUserInfo2(): BaseRespondModel<UserInfo>

    @GET("user-center/user-info")
     fun getUserInfo(): Call<BaseRespondModel<UserInfo>>

    @GET("user-center/user-bind")
    fun getBindStatus():Call<BaseRespondModel<BindStatus>>

    // home notice
    @GET("content/popup")
    fun getNotices(@Query("lang") lang: String): Call<BaseRespondModel<HomeNotice>>

    /**
     * Paging is driven by the caller through the currentPage and pageSize query values.
     */
    @GET("content/msg/push/list")
    fun getMsgRecordList(@Query("currentPage") currentPage: Int, @Query("pageSize") pageSize: Int):Call<BaseRespondModel<MessageList>>

    @GET("content/msg/push/get")
    fun getMessageDetail(@Query("msgId") msgId: Int):Call<BaseRespondModel<MsgDetail>>

    /**
     * This POST sends no body, so msgId travels in the query string.
     */
    @POST("content/msg/push/read")
    fun messageRead(@Query("msgId") msgId: Int):Call<BaseRespondModel<Any>>

    @GET("user-center/sensors/user/track")
    fun notifyServiceUserTrack():Call<BaseRespondModel<Any>>

    @FormUrlEncoded
    @POST("user-center/token/logout")
    fun logout(@Field("token") token:String?):Call<BaseRespondModel<Any>>

    /**
     * The payload type is nullable, so a successful envelope may carry no renewed token.
     */
    @POST("gateway/token/renew")
    fun refreshAccessToken(): Call<BaseRespondModel<RefreshedAccessToken?>>
}
