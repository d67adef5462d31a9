/*
 * Immutable notice holding text, image and web URLs, per-platform scheme strings, an active flag
 * and integer popup codes.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class HomeNotice (
    val active: Boolean,
    val androidScheme: String,
    val content: String,
    val iosScheme: String,
    val popupId: String,
    val popupMethod: Int,
    val popupMode: Int,
    val title: String,
    val webUrl: String,
    val imageUrl: String
)
