/*
 * Models one order with its amounts kept as strings. Two orders are equal when their entrustId
 * matches, even if price, size or state differ.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
//委托单
data class EntrustOrder(
    val entrustId: Long,//委托单号
    val createTime: Long,//创建时间
    val filledNotional: String,//已成交金额
    val filledSize: String,//已成交数量
    val notional: String,//金额
    var price: String,//价格
    val priceAvg: String,//平均价
    val side: Int,//买卖类型
    var size: String,//数量
    val state: Int,//订单状态
    val tradeMappingName: String,//交易对名称
    val type: Int, // 定单类型
) {

    // 只按委托单号判断相等
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is EntrustOrder) {
            this.entrustId == other.entrustId
        } else {
            false
        }
    }

    /**
     * Hashing only entrustId keeps hash codes consistent with equals, and editing the mutable
     * price or size leaves them unchanged.
     */
    override fun hashCode(): Int {
        return entrustId.hashCode()
    }
}
