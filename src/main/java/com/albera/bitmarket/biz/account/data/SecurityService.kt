/*
 * Declares the Retrofit endpoints for KYC, passwords, verification codes, MFA validation, region
 * restrictions, withdraw risk and user level. Each returns a Call of the BaseRespondModel
 * envelope, whose success flag and data callers read. The POST methods are form-encoded and take
 * either a free FieldMap or fixed Field values. Provider uses sendEmail, sendSMS, forbiddenIP,
 * withdrawLimit and userLevel.
 */
package com.albera.bitmarket.biz.account.data

import com.alsavo.kyc_ixrerex.bean.UserKycInfo
import com.albera.bitmarket.biz.account.data.model.MFAInfo
import com.albera.bitmarket.biz.account.data.model.ModifyPassword
import com.albera.bitmarket.biz.account.data.model.UserLevel
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface SecurityService {

    @get:GET("user-center/kyc/info/simple")
    val userKycInfo: Call<BaseRespondModel<UserKycInfo>>

    @FormUrlEncoded
    @POST("user-center/kyc/primary/apply")
    fun staterApply(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<Any>>

    @FormUrlEncoded
    @POST("user-center/password/forget/reset")
    fun resetPassword(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<Any>>

    @FormUrlEncoded
    @POST("user-center/password/modify")
    fun modifyPassword(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<ModifyPassword>>

    /**
     * Although the map type allows nulls, Retrofit rejects a null FieldMap value when it builds
     * the request, so unset fields must be left out of the map.
     */
    @FormUrlEncoded
    @POST("user-center/send-email")
    fun sendEmail(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any?>
    ): Call<BaseRespondModel<Any?>>

    /**
     * This overload is chosen by its three String arguments and posts to a separate path that
     * carries the scyToken.
     */
    @FormUrlEncoded
    @POST("user-center/send-email-with-scy")
    fun sendEmail(
        @Field("local") local: String,
        @Field("operationBizType") operationBizType: String,
        @Field("scyToken") scyToken: String
    ): Call<BaseRespondModel<Any?>>

    @FormUrlEncoded
    @POST("user-center/send-sms")
    fun sendSMS(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<Any?>>

    /**
     * Mirrors the sendEmail pair: local, operationBizType and scyToken are sent as fixed fields.
     */
    @FormUrlEncoded
    @POST("user-center/send-sms-with-scy")
    fun sendSMS(
        @Field("local") local: String,
        @Field("operationBizType") operationBizType: String,
        @Field("scyToken") scyToken: String
    ): Call<BaseRespondModel<Any?>>

    /**
     * Posts to mfa-v2. validateLogout below posts to mfa-v3, and both return MFAInfo.
     */
    @FormUrlEncoded
    @POST("user-center/validate/mfa-v2")
    fun validateLogin(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<MFAInfo>>

    @FormUrlEncoded
    @POST("user-center/validate/mfa-v3")
    fun validateLogout(
        @FieldMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<MFAInfo>>

    @get:GET("user-center/settings/forbidden/ip/country")
    val forbiddenIP: Call<BaseRespondModel<Any?>>

    @get:GET("user-center/settings/forbidden/country")
    val forbiddenCountry: Call<BaseRespondModel<Any?>>

    @get:GET("user-center/kyc/country/supported")
    val supportCountries: Call<BaseRespondModel<Any?>>

    /**
     * This is the only path here outside user-center. Provider reads only its success flag.
     */
    @GET("asset/account/checkRiskRule")
    fun withdrawLimit(): Call<BaseRespondModel<Any?>>

    /**
     * loadUserInfo reads kycLevel and kycStatus from this response.
     */
    @get:GET("user-center/user-level")
    val userLevel: Call<BaseRespondModel<UserLevel>>
}
