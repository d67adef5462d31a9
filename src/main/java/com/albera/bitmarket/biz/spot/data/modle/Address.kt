/*
 * Withdrawal settings for one network of a coin: fee, minimum amount and precision as returned.
 * The mutable selected and isMatch flags are set locally and default to false.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep
data class Address(
		val alertMessage: String,
		val availableAddressList: List<AvailableAddress>,
		val coinType: Int,
		val minWithdrawCount: String,
		val needMemo: Int,
		val network: String,
		val tipMessage: List<Any>,
		val withdrawFee: String,
		val withdrawPrecision: Int,
		val withdrawState: Int,
		val withdrawToken: String,
		var selected: Boolean = false,
		var isMatch: Boolean = false//是否匹配
)
