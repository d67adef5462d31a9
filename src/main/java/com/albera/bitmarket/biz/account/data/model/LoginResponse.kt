/*
 * Holds a login result whose token, salt, info, bind and operation fields may be null, while
 * areaCode, email and phone are declared non-null.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class LoginResponse(
    val accessSalt: String?,
    val accessToken: String?,
    val basicInfo: BasicInfo?,
    val bindType: Int?,
    val deviceInfo: DeviceInfo?,
    val operationBizType: String?,
    val areaCode: String,
    val email: String,
    val phone: String
)
