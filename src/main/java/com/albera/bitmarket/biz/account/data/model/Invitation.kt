/*
 * Immutable summary of a referral count, coin name, and Int total and frozen amounts.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Invitation (
    val referrals: Int,  // 有效邀请人数佣金
    val coinName: String,   // 返佣通证
    val totalAmount: Int,   // 返佣总额
    val frozenAmount: Int   // 冻结总额
)
