/*
 * Holds a mutable list of Distribution records in one object.
 */
package com.albera.bitmarket.biz.trading.history.bean

import androidx.annotation.Keep

@Keep
data class DistributionHistoryList(val list: MutableList<Distribution>)
