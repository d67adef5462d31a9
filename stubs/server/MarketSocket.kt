// Stand-in for the exchange's market WebSocket server (channel 65521, at the root path): answers
// pings, serves the price, all_ticker, depth, kline and trade topics from State and pushes changes.
// Frames go out as binary raw-deflate (literals only, which the app's Deflate64 reader inflates), or
// as text when `binary` is off. The user channel (/user) shares this plumbing; see UserSocket.
package stubs.server

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.Deflater
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okio.ByteString
import okio.ByteString.Companion.toByteString

class Conn(val ws: WebSocket, val userChannel: Boolean) {
    val subs: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    @Volatile var userId: Int? = null
}

object MarketSocket {
    val conns = CopyOnWriteArrayList<Conn>()

    /** Binary (compressed) frames as the real servers send; false sends plain text frames. */
    @Volatile var binary = true

    fun start() = conns.clear()

    fun stop() {
        conns.forEach { it.ws.close(1001, "server stopped") }
        conns.clear()
    }

    fun upgrade(path: String): MockResponse = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        private var conn: Conn? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            val c = Conn(webSocket, path == "user").also { conn = it; conns += it }
            StubServer.log("WS open ${if (c.userChannel) "user" else "market"} channel")
            send(c, mapOf("subscribe" to "connected", "code" to 0, "time" to now()))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val c = conn ?: return
            val msg = StubServer.parseJson(text)?.takeIf { it.isJsonObject }?.asJsonObject ?: return
            synchronized(State) { if (c.userChannel) UserSocket.handle(c, msg) else handle(c, msg) }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            conns.remove(conn)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            conns.remove(conn)
        }
    })

    fun send(c: Conn, frame: Map<String, Any?>) {
        val json = StubServer.toJson(frame)
        if (!binary) { c.ws.send(json); return }
        val d = Deflater(Deflater.DEFAULT_COMPRESSION, true).apply { setStrategy(Deflater.HUFFMAN_ONLY); setInput(json.toByteArray()); finish() }
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (!d.finished()) out.write(buf, 0, d.deflate(buf))
        d.end()
        c.ws.send(out.toByteArray().toByteString())
    }

    private fun JsonObject.s(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun handle(c: Conn, m: JsonObject) {
        val topic = m.s("subscribe")
        if (topic.isEmpty() && m.has("event")) return allTicker(c, m)
        val symbol = m.s("symbol").toIntOrNull()
        val p = symbol?.let { State.market.pair(it) }
        when (topic) {
            "ping" -> send(c, mapOf("subscribe" to "pong", "code" to 0, "time" to now()))
            "price", "kline", "depth", "trade" -> {
                if (p == null) return send(c, mapOf("subscribe" to topic, "code" to Err.PARAM, "symbol" to symbol, "data" to null))
                val key = when (topic) {
                    "price" -> "price:${p.symbol}:${m.s("local")}"
                    "kline" -> "kline:${p.symbol}:${m.s("step").ifEmpty { "15" }}"
                    "depth" -> "depth:${p.symbol}:${m.s("precision").toIntOrNull() ?: p.pricePrecision}"
                    else -> "trade:${p.symbol}:${m.s("precision")}"
                }
                c.subs += key
                push(c, key, true)
            }
            "price_cancel", "kline_cancel", "depth_cancel", "trade_cancel" -> {
                val t = topic.removeSuffix("_cancel")
                c.subs.removeIf { it.startsWith("$t:$symbol:") }
            }
        }
    }

    private fun allTicker(c: Conn, m: JsonObject) {
        val params = m.getAsJsonObject("parameters") ?: JsonObject()
        val key = "all_ticker:${params.s("quote")}:${params.s("sign")}"
        when (m.s("event")) {
            "addChannel" -> { c.subs += key; push(c, key, true) }
            "cancelChannel" -> c.subs.remove(key)
            else -> send(c, mapOf("event" to "pong", "code" to 0, "time" to now()))
        }
    }

    /** Sends one subscription's current frame: a snapshot right after subscribing, an update later. */
    private fun push(c: Conn, key: String, first: Boolean) {
        val parts = key.split(':')
        if (parts[0] == "all_ticker") {
            val list = State.market.pairs.filter { it.quote == parts[1] }.map { Market.ticker(it, parts[2]) + mapOf("symbol" to it.symbol, "name" to it.name) }
            return send(c, mapOf("event" to "all_ticker", "subscribe" to "all_ticker", "quote" to parts[1], "code" to 0, "data" to list))
        }
        val p = State.market.pair(parts[1].toInt()) ?: return
        send(c, when (parts[0]) {
            "price" -> mapOf("subscribe" to "price", "code" to "0", "symbol" to p.symbol, "local" to parts[2], "uuid" to null, "data" to Market.ticker(p, parts[2]))
            "kline" -> {
                val len = Market.stepSeconds(parts[2])
                mapOf("subscribe" to "kline", "code" to 0, "symbol" to p.symbol, "step" to parts[2], "timeStamp" to now(),
                    "data" to Market.candle(p, parts[2], now() / 1000 / len * len))
            }
            "depth" -> mapOf("subscribe" to "depth", "code" to 0, "symbol" to p.symbol, "precision" to parts[2].toInt(), "data" to Market.depth(p, parts[2].toInt()))
            else -> mapOf("subscribe" to "trade", "code" to 0, "symbol" to p.symbol, "precision" to (parts[2].toIntOrNull() ?: p.pricePrecision),
                "firstSubscribe" to if (first) "0" else "1", "data" to mapOf("trades" to Market.trades(p.symbol)))
        })
    }

    private fun pushAll(prefix: String) = conns.forEach { c -> c.subs.filter { it.startsWith(prefix) }.forEach { push(c, it, false) } }

    /** The pair's ticker changed: price and all_ticker subscribers and the open candle hear. */
    fun ticker(p: TradePair) {
        pushAll("price:${p.symbol}:")
        pushAll("kline:${p.symbol}:")
        pushAll("all_ticker:${p.quote}:")
    }

    fun book(p: TradePair) = pushAll("depth:${p.symbol}:")

    /** A fill happened: trade subscribers get it alone (callers push ticker and book once done). */
    fun traded(p: TradePair, t: Trade) {
        conns.forEach { c ->
            c.subs.filter { it.startsWith("trade:${p.symbol}:") }.forEach {
                send(c, mapOf("subscribe" to "trade", "code" to 0, "symbol" to p.symbol, "precision" to p.pricePrecision,
                    "firstSubscribe" to "1", "data" to mapOf("trades" to listOf(Market.trade(t)))))
            }
        }
    }
}
