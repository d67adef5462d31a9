/*
 * Keeps one WebSocket per integer channel and fans incoming messages out to listeners on the
 * handler's thread. connect registers a HeartbeatWebSocket in state 10000 and opens an OkHttp
 * socket whose callbacks update that entry through SocketListener. On open, the socket is
 * attached, the heartbeat starts and cached texts are flushed. Messages are inflated if binary and
 * posted to NotifyHandler. Close or failure releases and removes the entry. send and sendAll ask
 * queueMessage or queueMessages first, which allows sending, caches while connecting, or
 * reconnects. connect, send, sendAll and the socket callbacks all lock the client instance.
 */
package com.albera.core.network.ws

import android.os.Message
import android.util.SparseArray
import com.albera.core.config.http.OkHttpClientFactory
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString

class WebSocketClient {

    private val sockets = SparseArray<HeartbeatWebSocket>()
    // 记录连接的地址，发生异常时自动重连
    private val addresses = SparseArray<String>()
    private val notifiers = HashSet<ResponseListener>()
    /**
     * Texts cached per channel while it is connecting, kept in order until it opens.
     */
    private val pendingMessages = SparseArray<MutableList<String>>()
    private val handler: NotifyHandler
    private val decoder: InflateHelper = InflateHelper()

    init {
        // The handler binds to the Looper of the thread building the client, and listeners are
        // called on that thread.
        this.handler = NotifyHandler(notifiers)
    }

    /**
     * Returns true only when the channel state is 10001 or 10002. While connecting, the text is
     * cached for flushCache. Otherwise a recorded address is reconnected and the text is not kept.
     */
    private fun queueMessage(i: Int, s: String): Boolean {
        var socket = sockets.get(i)
        if (socket != null && (socket.state == 10001 || socket.state == 10002)) {
            return true
        }
        // 正在连接时缓存要发送的消息
        if (socket != null && socket.state == 10000) {
            var cache = pendingMessages.get(i)
            if (cache == null) {
                cache = ArrayList()
                pendingMessages.put(i, cache)
            }
            cache.add(s)
        } else if (addresses.get(i) != null) {// 重新连接
            // The lock is reentrant, so calling connect from inside send is allowed. Example:
            // after channel 3 failed, send(3, "a") starts connect and returns false; a send(3,
            // "b") before the open arrives is cached and flushed later.
            connect(i, addresses.get(i))
        }
        return false
    }

    /**
     * Works like queueMessage, for a list of texts.
     */
    private fun queueMessages(category: Int, messages: List<String>): Boolean {
        val socket = sockets.get(category)
        if (socket != null && (socket.state == 10001 || socket.state == 10002)) {
            return true
        }
        if (socket != null && socket.state == 10000) {
            var cache = pendingMessages.get(category)
            if (cache == null) {
                cache = ArrayList()
                pendingMessages.put(category, cache)
            }
            cache.addAll(messages)
        } else if (addresses.get(category) != null) {
            // 重新连接
            connect(category, addresses.get(category))
        }
        return false
    }

    private fun postMessage(s: String?, bytes: ByteString?) {
        if (s == null) {
            if (bytes != null) {
                    // Binary frames are Deflate64 text. A failed inflate still posts an empty
                    // string, and what becomes WsResponse.code. Each channel's frames arrive on
                    // its own OkHttp thread, so the shared decoder takes one at a time.
                    val message = Message.obtain(handler)
                    message.what = 200
                    message.obj = synchronized(decoder) { decoder.inflate(bytes.toByteArray()) }
                    handler.sendMessage(message)
            }
        } else {
            val message = Message.obtain(handler)
            message.what = 200
            message.obj = s
            handler.sendMessage(message)
        }
    }

    private fun flushCache(category: Int) {
        val cache = pendingMessages.get(category)
        if (cache != null && !cache.isEmpty()) {
            // The state is already 10001 here, so sendAll sends through the attached socket and
            // iterates its own copy of the cache.
            sendAll(category, cache)
        }
        // The emptied list stays in pendingMessages for reuse.
        cache?.clear()
    }

    @Synchronized
    fun connect(channel: Int, address: String) {
        // Releasing cancels the old socket. Its late callbacks then fail the identity check below.
        sockets.get(channel)?.release()
        val socket = HeartbeatWebSocket()
        // 正在连接
        socket.state = 10000
        sockets.put(channel, socket)

        val listener: (WebSocket, Int, String?, ByteString?, Throwable?) -> Unit =
            { s, code, text, bytes, throwable ->
                synchronized(this@WebSocketClient) {
                // A socket that is no longer this channel's current one is cancelled and its event
                // ignored, such as an old socket closing after a reconnect.
                if (sockets.get(channel) !== socket) {
                    s.cancel()
                } else when (code) {
                    // 连接已打开
                    10001 -> {
                        sockets.get(channel)?.startHeartbeat()
                        sockets.get(channel)?.attach(s)
                        // The state must be 10001 before flushCache. At 10000, sendAll would add
                        // the cache into itself and then clear it. attach comes first for the same
                        // reason, so the texts have a socket.
                        sockets.get(channel)?.state = 10001
                        flushCache(channel)
                    }
                    // 收到消息
                    10002 -> {
                        postMessage(text, bytes)
                        sockets.get(channel)?.state = 10002
                    }
                    // 连接已关闭
                    10003 -> {
                        // The address is kept, so the next send to this channel reconnects.
                        sockets.get(channel)?.release()
                        sockets.remove(channel)
                    }
                    // 连接失败
                    10004 -> {
                        sockets.get(channel)?.release()
                        sockets.remove(channel)
                    }
                }
                }
            }

        val client = OkHttpClientFactory.getInstance().createHostVerifiedClient()
        // Request.Builder.url accepts ws and wss as well as http and https, and throws
        // IllegalArgumentException for anything else.
        val request = Request.Builder().url(address).build()
        // Opening is asynchronous: connect returns with the channel still in state 10000.
        client.newWebSocket(request, SocketListener(listener))
        // 记录连接的地址
        addresses.put(channel, address)
    }

    /**
     * A HashSet holds the listeners, so adding the same one twice keeps one entry.
     */
    fun addListener(notify: ResponseListener) {
        notifiers.add(notify)
    }

    @Synchronized
    fun send(target: Int, text: String) {
        if (queueMessage(target, text)) {
            // OkHttp's send returns false once the socket is closing or its queue is full, and
            // that result is ignored here.
            sockets.get(target)?.send(text)
        }
    }

    @Synchronized
    fun sendAll(target: Int, texts: List<String>) {
        if (queueMessages(target, texts)) {
            val array = ArrayList<String>()
            array.addAll(texts)
            for (text in array) {
                sockets.get(target)?.send(text)
            }
        }
    }

    fun removeListener(notify: ResponseListener) {
        notifiers.remove(notify)
    }

    companion object {

        private var instance: WebSocketClient? = null

        /**
         * The first call's thread must have a Looper, because the constructor builds the Handler.
         */
        fun getInstance(): WebSocketClient {
            if (instance == null) {
                instance = WebSocketClient()
            }
            return instance as WebSocketClient
        }
    }
}
