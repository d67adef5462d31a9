/*
 * Defines the Retrofit endpoints for QR-code login. The first fetches the details for a scanned
 * code, and the second posts the user's choice.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.QRCodeInfo
import com.albera.core.model.BaseRespondModel
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface QRCodeService {

    @GET("gateway/token/login/qrcode/info")
    fun getQRCodeInfo(
        @Query("code") code: String
    ): Call<BaseRespondModel<QRCodeInfo>>

    /**
     * Every map entry is sent as a form field in the POST body.
     */
    @FormUrlEncoded
    @POST("gateway/token/login/qrcode/choice")
    fun loginByQRCode(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseRespondModel<Any>>
}
