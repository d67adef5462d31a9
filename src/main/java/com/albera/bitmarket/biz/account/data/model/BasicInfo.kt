/*
 * Holds an account's login, email, phone and bind fields, each as a string.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class BasicInfo(
    val areaCode: String,
    val bindEmail: String,
    val bindGoogle: String,
    val bindPhone: String,
    val email: String,
    val loginName: String,
    val phone: String
)
