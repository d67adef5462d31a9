package com.albera.bitmarket.biz.spot.data

/**
 * Renaming or reordering entries changes their name and ordinal values.
 */
enum class TradeType {
    TYPE_DEPOSIT,       // 充值
    TYPE_WIDTH_DRAW,    // 提现
    TYPE_TRANSFER,      // 转账
    TYPE_DISTRIBUTION   // 分配
}
