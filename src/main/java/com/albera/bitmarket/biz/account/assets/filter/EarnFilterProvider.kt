/*
 * Builds the default earn-history filter: the "flexible" and "subscribe" values, both date ranges
 * running from three months ago to today as yyyy-MM-dd strings, and the last two fields null.
 */
package com.albera.bitmarket.biz.account.assets.filter

import com.albera.bitmarket.biz.earn.history.EarnFilterInfo
import com.albera.bitmarket.common.DateFormatter

import java.util.Calendar

object EarnFilterProvider {
    fun createDefaultFilter(): EarnFilterInfo {
        val formatToken = "yyyy-MM-dd"
        val now = DateFormatter.formatTime(System.currentTimeMillis(), formatToken)
        val calendar = Calendar.getInstance()
        // Calendar month arithmetic clamps the day of month when the earlier month is shorter.
        calendar.add(Calendar.MONTH, -3)
        val monthago = DateFormatter.formatTime(calendar.timeInMillis, formatToken)
        return EarnFilterInfo(
                "flexible",
                "subscribe",
                monthago,
                now,
                monthago,
                now,
                null,
                null
        )
    }
}
