package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

/**
 * 交易结果
 *
 * @param timeStamp 时间戳
 */
@Keep
data class TradeResult(
    val timeStamp: Long
)
