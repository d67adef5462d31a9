package com.albera.bitmarket.biz.trading.history.bean

import androidx.annotation.Keep

/**
 * 资产划转历史列表接口
 */
@Keep
data class TransferHistoryList(
    val transferRecordList: List<Transfer>
)
