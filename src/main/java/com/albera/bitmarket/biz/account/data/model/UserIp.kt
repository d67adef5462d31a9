/*
 * Location details for an IP as non-null strings, city up to continent; @Keep stops shrinkers
 * renaming these fields.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class UserIp(
		val city: String,
		val continentCode: String,
		val continentName: String,
		val countryCode: String,
		val countryName: String,
		val ip: String,
		val regionCode: String,
		val regionName: String,
		val type: String
)
