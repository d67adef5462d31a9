/*
 * Groups a coin's links, details and ratings, and any of these fields may be null.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class CoinInfo(
    val cmcUrl: String?,
    val details: Details?,
    val iconUrl: String?,
    val rating: Rating?,
    val ratingScore: RatingScore?
)
