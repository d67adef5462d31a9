/*
 * Declares the two steps of a Geetest captcha exchange: register with a language code, then post
 * the validation fields as a form; both return raw untyped responses rather than BaseRespondModel.
 */
package com.albera.bitmarket.biz.account.data

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GeetestService {

    @GET("user-center/gt/register-v2")
    fun geetestInit(@Query("geetest_lang") geetest_lang: String): Call<Any>

    @FormUrlEncoded
    @POST("user-center/gt/validate-v2")
    fun geetestValidate(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<Any>
}
