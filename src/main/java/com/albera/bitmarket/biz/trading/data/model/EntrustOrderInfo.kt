package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

/**
 * Keeps default data-class equality, so every field, details included, must match, unlike
 * EntrustOrder.
 */
@Keep
//委托单
data class EntrustOrderInfo(
    val entrustId: Long,//委托单号
    val createTime: Long,//创建时间
    val filledNotional: String,//已成交金额
    val filledSize: String,//数量
    val notional: String,//金额
    val price: String,//价格
    val priceAvg: String,//平均价
    val side: Int,//买卖类型
    val size: String,//数量
    val state: Int,//订单状态
    val tradeMappingName: String,//交易对名称
    val type: Int, // 定单类型
    val details: List<Detail>
)
