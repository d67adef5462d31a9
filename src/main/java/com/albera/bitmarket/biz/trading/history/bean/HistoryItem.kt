/*
 * Holds one row of history in a single shape, built by the HistoryItemProvider beans from transfer
 * and fiat records. Equality and hashing both cover all nine constructor fields, so two rows built
 * from the same source data compare equal and collapse in sets and maps. The last four fields have
 * defaults, so sources that lack transfer, settlement or confirmation data can leave them out.
 */
package com.albera.bitmarket.biz.trading.history.bean

class HistoryItem(
    val coinId: Long,
    val coinName: String,
    val amount: String,
    val createTimestamp: Long,
    val status: Int,
    val transferType: String? = "", // 划转历史类型
    val settlementType: String? = "", // 合约结算类型
    val currentConfirmations: Int = 0, // 链上确认数
    val successConfirmations: Int = 0 // 成功所需链上确认数
) {
    companion object HistoryItemCompanion

    /**
     * Starts with an identity shortcut, then compares each field in constructor order; a new field
     * must be added both here and in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HistoryItem) return false
        if (coinId != other.coinId) return false
        if (coinName != other.coinName) return false
        if (amount != other.amount) return false
        if (createTimestamp != other.createTimestamp) return false
        if (status != other.status) return false
        if (transferType != other.transferType) return false
        if (settlementType != other.settlementType) return false
        if (currentConfirmations != other.currentConfirmations) return false
        if (successConfirmations != other.successConfirmations) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier chain over the same fields as equals, so equal rows always get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = coinId.hashCode()
        result = 31 * result + coinName.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + createTimestamp.hashCode()
        result = 31 * result + status
        // A null type adds 0, the same hash as an empty string "", but equals still tells null and
        // "" apart.
        result = 31 * result + (transferType?.hashCode() ?: 0)
        result = 31 * result + (settlementType?.hashCode() ?: 0)
        result = 31 * result + currentConfirmations
        result = 31 * result + successConfirmations
        return result
    }

    override fun toString(): String {
        return "HistoryItemBean(id=$coinId, coinName=$coinName, amount=$amount, createTimestamp=$createTimestamp, status=$status, transferType=$transferType, settlementType=$settlementType, currentConfirmations=$currentConfirmations, successConfirmations=$successConfirmations)"
    }
}
