/*
 * Describes one level by number, with a title, description and integer titleLimit.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class LevelDesc(
    val description: String,
    val level: Int,
    val title: String,
    val titleLimit: Int
)
