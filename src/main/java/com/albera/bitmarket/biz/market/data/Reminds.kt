/*
 * One page of price alerts, plus the paging counters from the server.
 */
package com.albera.bitmarket.biz.market.data

import androidx.annotation.Keep

@Keep
data class Reminds(
    val currentPage: Int,
    val list: List<Target>,
    val pageSize: Int,
    val totalCount: Int,
    val totalPage: Int

)
