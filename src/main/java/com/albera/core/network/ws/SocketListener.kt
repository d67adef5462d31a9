/*
 * Folds OkHttp's WebSocketListener callbacks into one lambda, passing a state code and whichever
 * of text, bytes or error applies. Open, message, close and failure become 10001, 10002, 10003 and
 * 10004, the codes WebSocketClient's listener switches on. OkHttp invokes these on its own
 * threads.
 */
package com.albera.core.network.ws

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

internal class SocketListener(
    private val listener: (WebSocket, Int, String?, ByteString?, Throwable?) -> Unit) : WebSocketListener() {

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        listener(webSocket, 10003, null, null, null)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        t.printStackTrace()
        listener(webSocket, 10004, null, null, t)
    }

    /**
     * Binary and text frames share 10002, and the null argument tells them apart.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        listener(webSocket, 10002, null, bytes, null)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        listener(webSocket, 10002, text, null, null)
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        listener(webSocket, 10001, null, null, null)
    }

}
