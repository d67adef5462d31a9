/*
 * Describes where one result page sits within the full result set.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
data class Page(
    val currentPage: Int,//当前页
    val sizePage: Int,//每页显示几个
    val totalCount: Int,//总共多少个
    val totalPage: Int //多少页
)
