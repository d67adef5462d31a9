package com.albera.bitmarket.biz.trading.data.model

/**
 * One page of paged history results. recordList is untyped, so callers must cast each element.
 */
data class FiatDwHistoryData(
        val currentPage: Int,
        val pageSize: Int,
        val recordList: List<*>,
        val totalCount: Int,
        val totalPage: Int
)
