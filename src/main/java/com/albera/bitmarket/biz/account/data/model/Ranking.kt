/*
 * Wraps a list of Rank entries in a single data field.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Ranking(val data: List<Rank>)
