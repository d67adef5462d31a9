/*
 * Immutable record of a string amount, coin name, frozen flag and Long register time.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Individual (
    val amount: String,  // 返佣资产
    val coinName: String,// 返佣币种
    val isFrozen: Boolean,  // 是否冻结
    val registerTime: Long    // 注册时间
)
