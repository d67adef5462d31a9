/*
 * Amount is the only numeric field here; counts, prices and fees stay strings.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
//委托成交信息
data class Log(
    val amount: Double, //成交金额
    val count: String,  //委托数量
    val createTime: Long,
    val entrustEntrustType: Int,
    val entrustPrice: String,
    val feeCoinType: String,
    val feeCount: String,
    val price: String,//成交价
)
