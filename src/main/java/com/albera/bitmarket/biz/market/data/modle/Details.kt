/*
 * Describes one coin with required text fields; only websiteUrl and whitePaperUrl may be null.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Details(
	val circulating: String,
	val coinAbbreviation: String,
	val coinFullName: String,
	val issueDate: String,
	val issuePrice: String,
	val projectDetailedIntroduction: String,
	val totalSupply: String,
	val websiteUrl: String?,
	val whitePaperUrl: String?

)
