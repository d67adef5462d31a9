/*
 * Carries an order submission's success flag and its order id.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
//委托结果
data class EntrustResult(
    val result: Boolean,//成功标志
    val orderId: Long, //订单ID
)
