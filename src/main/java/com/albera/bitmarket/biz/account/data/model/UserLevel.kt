/*
 * A user's level and KYC state; three fields are typed Any, so callers must cast them.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class UserLevel(
		val fiatKycStatus: Any,
		val internalLevel: Any,
		val kycStatus: Int,
		val level: Int,
		val kycLevel: Int,
		val levelDesc: List<LevelDesc>,
		val scoreId: Any
)
