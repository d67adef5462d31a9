/*
 * One commission return: value as text, creation time, target user id.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class ReturnCommissionFlow(
    val actualReturnValue: String,
    val dtCreate: Long,
    val toUserId: Int
)
