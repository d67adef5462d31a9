/*
 * Immutable record of a user ID, login name and string-held amount.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class FlowUsers (
    val actualReturnValue: String,  // 已划转金额
    val toUserId: Int,  // 用户ID
    val userLoginName: String    // 用户登陆名
)
