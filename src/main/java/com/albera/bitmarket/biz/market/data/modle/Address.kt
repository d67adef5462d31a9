/*
 * Describes withdrawal settings for one network, such as fee, minimum and precision, plus saved
 * addresses; only isSelected is mutable, defaulting to false.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Address (
    val alertMessage: String,
    val availableAddressList: List<AvailableAddress>,
    val coinType: Int,
    val minWithdrawCount: String,
    val needMemo: Int,
    val network: String,
    val withdrawFee: String,
    val withdrawPrecision: Int,
    val withdrawState: Int,
    val withdrawToken: String,
    var isSelected: Boolean =false
)
