/*
 * Response body that lists one coin's saved withdraw addresses together with its display details.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep
data class AccountAddress(
		val addressList: List<AddressItem>,
		val coinName: String,
		val coinType: Int,
		val iconUrl: String,
		val needMemo: Int
)
