/*
 * Wraps a list of SimpleTradMap entries, whose equality depends only on symbolId.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class SimpleTradMaps(val list: List<SimpleTradMap>)
