/*
 * A coin entry for transfers with display data, a selection flag and a transferable balance; the
 * unit defaults to 4.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class TransferContractCoin(
    var coinId: Int,
    var coinIcon: String,
    var coinName: String,
    var coinToken: String,
    var coinUnit: Int = 4,
    var minTransferInCount: Double = 0.0, //最小转入数量
    var checked: Boolean = false,
    var transferOutBalance: String, //可转出余额
)
