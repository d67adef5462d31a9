/*
 * Holds one asset transfer record from the transfer history list and turns it into a HistoryItem.
 * The state letter is mapped to the shared status codes, and the transfer type is passed through.
 */
package com.albera.bitmarket.biz.trading.history.bean

import androidx.annotation.Keep
import com.albera.bitmarket.biz.trading.history.provider.HistoryItemProvider

/**
 * 资产划转历史接口
 */
@Keep
data class Transfer(
    val transferId: String?,
    val coinId: Long,
    val coinName: String?,
    val transferType: String?, // spot_to_contract —— 币币到永续
    val count: String,
    val state: String, // S 成功，F 失败， P 处理中
    val createTime: Long
) : HistoryItemProvider {

    /**
     * S maps to 3 and P to 2; F and any unknown letter both map to 5.
     */
    private fun getStatus(state: String): Int {
        return when (state) {
            "S" -> 3
            "F" -> 5
            "P" -> 2
            else -> 5
        }
    }

    /**
     * createTime is multiplied by 1000, so 1700 becomes 1700000; a null coinName becomes "".
     */
    override fun transfer2HistoryItem(): HistoryItem {
        return HistoryItem(
            coinId = coinId,
            coinName = coinName ?: "",
            amount = count,
            createTimestamp = createTime * 1000,
            status = getStatus(state),
            transferType = transferType
        )
    }

    companion object {
        /**
         * Known values of transferType.
         */
        const val SPOT_TO_CONTRACT = "spot_to_contract"
        const val CONTRACT_TO_SPOT = "contract_to_spot"
        const val SPOT_TO_FIAT = "spot_to_fiat"
        const val FIAT_TO_SPOT = "fiat_to_spot"
    }
}
