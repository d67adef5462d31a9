/*
 * Entry whose coinName and sortIndex can change while both ids stay fixed.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class PopularTradMap(
	val id: Int,
	val coinId: Int,
	var coinName: String,
	var sortIndex: Int
)
