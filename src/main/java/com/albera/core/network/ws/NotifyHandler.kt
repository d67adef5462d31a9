/*
 * Runs on the Looper thread it was created on and hands each message to every listener as its own
 * pooled WsResponse.
 */
package com.albera.core.network.ws

import android.os.Handler
import android.os.Message

class NotifyHandler(private val notifies: HashSet<ResponseListener>) : Handler() {

    override fun handleMessage(msg: Message) {
        // Iterates a copy, so a listener may add or remove listeners inside onResponse.
        for (notify in notifies.toList()) {
            val response = WsResponse.obtain()
            response.body = msg.obj as String
            response.code = msg.what
            notify.onResponse(response)
        }
    }

}
