/*
 * Paging counters only: current page, page size, total item count and total pages.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class Page(
    val currentPage: Int,
    val sizePage: Int,
    val totalCount: Int,
    val totalPage: Int
)
