/*
 * Gives the current level, two status strings and a LevelDesc list.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class LevelInfo(
    val fiatKycStatus: String,
    val kycStatus: String,
    val level: Int,
    val levelDesc: List<LevelDesc>
)
