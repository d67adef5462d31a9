/*
 * Stands in for an OkHttp WebSocket so that WebSocketClient can register a channel before the real
 * socket opens. Until attach supplies the socket, sends and close return false, queueSize returns
 * 0 and request throws. startHeartbeat sends a ping text every five seconds from a single
 * scheduler thread. release cancels the socket and shuts that scheduler down.
 */
package com.albera.core.network.ws

import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class HeartbeatWebSocket : WebSocket {
    private var socket: WebSocket? = null
    private val executor: ScheduledThreadPoolExecutor = ScheduledThreadPoolExecutor(1)

    @Volatile
    var state: Int = 10003

    private val heartbeat = Runnable {
        // Runs on the scheduler thread and does nothing while no socket is attached.
        socket?.send("{\"subscribe\":\"ping\"}")
    }

    override fun cancel() {
        socket?.cancel()
    }

    override fun close(code: Int, reason: String?): Boolean {
        return socket?.close(code, reason) ?: false
    }

    fun release() {
        socket?.cancel()
        executor.shutdown()
    }

    fun attach(socket: WebSocket) {
        this.socket = socket
    }

    override fun queueSize(): Long {
        return socket?.queueSize() ?: 0
    }

    override fun request(): Request {
        return socket!!.request()
    }

    override fun send(text: String): Boolean {
        return socket?.send(text) ?: false
    }

    override fun send(bytes: ByteString): Boolean {
        return socket?.send(bytes) ?: false
    }

    fun startHeartbeat() {
        // taskCount counts the tasks ever scheduled, so once the ping is scheduled, later calls
        // add nothing.
        if (executor.taskCount == 0L) {
            executor.scheduleAtFixedRate(heartbeat, 0, 5, TimeUnit.SECONDS)
        }
    }

}
