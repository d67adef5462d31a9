/*
 * Immutable data for one entrust event: its id, event name, symbol, time, and current and previous
 * version strings.
 */
package com.albera.bitmarket.net.ws.response

data class EntrustInfo(
    val entrustId: Long,
    val event: String,
    val pre_version: String,
    val symbol: Int,
    val time: Long,
    val version: String
)
