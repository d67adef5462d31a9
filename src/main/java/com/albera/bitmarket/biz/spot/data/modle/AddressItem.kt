/*
 * One saved withdraw address entry. Only memo may be null.
 */
package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep
data class AddressItem(
		val address: String,
		val createTime: Long,
		val id: Long,
		val memo: String?,
		val remark: String
)
