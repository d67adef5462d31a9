/*
 * Callback that NotifyHandler calls on its thread for each WebSocket message.
 */
package com.albera.core.network.ws

interface ResponseListener {
    fun onResponse(response: WsResponse)
}
