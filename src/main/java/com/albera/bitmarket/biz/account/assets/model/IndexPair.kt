/*
 * Pair of int indexes that @Keep shields from shrinking; second defaults to -1 when omitted.
 */
package com.albera.bitmarket.biz.account.assets.model

import androidx.annotation.Keep

@Keep
data class IndexPair(val first: Int, val second: Int = -1)
