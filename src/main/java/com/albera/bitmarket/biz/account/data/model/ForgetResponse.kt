/*
 * Immutable record of contact fields, a token string and four booleans flagging which codes or
 * password are needed.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class ForgetResponse (
    val areaCode: String,
    val bindType: Int,
    val email: String,
    val needEmailCode: Boolean,
    val needLoginPassword: Boolean,
    val needPhoneCode: Boolean,
    val needTotpCode: Boolean,
    val phone: String,
    val scyToken: String
)
