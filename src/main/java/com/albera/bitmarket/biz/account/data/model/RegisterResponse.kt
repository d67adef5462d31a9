/*
 * Registration result: access token and salt, phone, email, and optional BasicInfo.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class RegisterResponse(
    val accessToken: String,
    val accessSalt: String,
    val phone: String,
    val email: String,
    /** 用户信息 */
    val basicInfo: BasicInfo?
)
