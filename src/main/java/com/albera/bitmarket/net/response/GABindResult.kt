package com.albera.bitmarket.net.response

/**
 * Server reply for a GA binding step, with the same fields as EmailBindResult.
 */
data class GABindResult(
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
