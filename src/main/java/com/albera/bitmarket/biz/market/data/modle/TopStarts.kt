/*
 * Wraps a list of Symbol entries, each carrying an id, sortIndex, symbolId and symbolName.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class TopStarts(val list: List<Symbol>)
