package com.albera.bitmarket.biz.trading.data.model

import com.albera.bitmarket.biz.trading.history.bean.WithdrawDetail

/**
 * One page of the user's buy and sell orders of crypto with fiat.
 */
data class FiatDwHistoryData(
        val currentPage: Int,
        val pageSize: Int,
        val recordList: List<WithdrawDetail>,
        val totalCount: Int,
        val totalPage: Int
)
