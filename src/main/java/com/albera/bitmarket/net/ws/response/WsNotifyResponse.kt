/*
 * Envelope for a notify message, holding code, subscribe, uid and an EntrustInfo payload that may
 * be null.
 */
package com.albera.bitmarket.net.ws.response

data class WsNotifyResponse(
    val data: EntrustInfo?,
    val code: Int,
    val subscribe: String,
    val uid: Int
)
