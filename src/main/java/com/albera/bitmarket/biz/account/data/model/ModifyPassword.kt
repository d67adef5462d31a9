/*
 * Flags which of login password, email, phone and TOTP codes are required, alongside area code,
 * bind type, phone and email.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class ModifyPassword(
    val areaCode: String,
    val bindType: Int,
    val email: String,
    val needEmailCode: Boolean,
    val needLoginPassword: Boolean,
    val needPhoneCode: Boolean,
    val needTotpCode: Boolean,
    val phone: String
)
