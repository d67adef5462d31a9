/*
 * Immutable holder for a phone-binding response: contact fields, bindType, scyToken, and flags
 * saying which codes or password are required.
 */
package com.albera.bitmarket.net.response

data class PhoneBindResult(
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
