/*
 * Wraps a non-null list of PopularTradMap entries, which may be empty.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class PopularTradMaps(
    val list: List<PopularTradMap>
)
