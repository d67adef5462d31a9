/*
 * Holds which of email, phone and TOTP codes a check requires, plus contact details; only mfaToken
 * is nullable and reassignable.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class MFAInfo(
    val areaCode: String,
    val bindType: Int,
    val needEmailCode: Boolean,
    val needPhoneCode: Boolean,
    val needTotpCode: Boolean,
    val phone: String,
    val email: String,
    val scyToken:String,
    var mfaToken: String?
)
