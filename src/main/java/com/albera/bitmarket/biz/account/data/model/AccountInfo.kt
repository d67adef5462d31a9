/*
 * Holds a user's account, contact and binding details, and @Keep stops code shrinking from
 * renaming or removing the class.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class AccountInfo(
    val cid: String,
    val areaCode: String,
    val bindEmail: String,
    val bindGoogle: String,
    val bindPhone: String,
    val email: String,
    val loginName: String,
    val phone: String,
    val registerTime: Long,
    val userId: Int,
    val userIntroNo: String,
    val introUserTotal: Int
)
