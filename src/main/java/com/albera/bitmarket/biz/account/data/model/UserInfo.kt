/*
 * Bundles account, KYC, level and log sections; each may be null.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class UserInfo(
		val accountInfo: AccountInfo?,
		val kycInfo: KycInfo?,
		val levelInfo: LevelInfo?,
		val logInfo: LogInfo?
)
