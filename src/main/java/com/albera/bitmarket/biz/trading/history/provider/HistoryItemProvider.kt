/*
 * Lets an implementing type turn itself into a HistoryItem.
 */
package com.albera.bitmarket.biz.trading.history.provider

import com.albera.bitmarket.biz.trading.history.bean.HistoryItem

interface HistoryItemProvider {
    fun transfer2HistoryItem(): HistoryItem
}
