/*
 * Holds one distribution record and turns it into a HistoryItem of type 3 for the history list. A
 * null coin becomes an empty string, and settlementType is passed through unchanged; the companion
 * lists the settlement type strings.
 */
package com.albera.bitmarket.biz.trading.history.bean

import androidx.annotation.Keep
import com.albera.bitmarket.biz.trading.history.provider.HistoryItemProvider

@Keep
data class Distribution(
    val amount: Double,
    val coinId: Long,
    val coin: String?,
    val state: Int,
    val settlementType: String?,
    val settlementTime: Long
) : HistoryItemProvider {

    override fun transfer2HistoryItem(): HistoryItem {
        // Double.toString formats the amount, so 1.5 gives "1.5" but 10000000.0 gives "1.0E7".
        return HistoryItem(coinId, coin ?: "", amount.toString(), settlementTime, 3, settlementType = settlementType)
    }

    companion object {
        const val SETTLE_TYPE_REWARD = "reward"
        const val SETTLE_TYPE_FEE_RETURN = "fee_return"
        const val SETTLE_TYPE_LENDING = "lending"
        const val SETTLE_TYPE_STAKING = "staking"
        const val SETTLE_TYPE_AIRDROP = "airdrop"
        const val SETTLE_TYPE_TRADE_RACE = "trade_race"
        const val SETTLE_TYPE_MARKET_REWARD = "market_reward"
    }
}
