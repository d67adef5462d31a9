// Stand-in for the exchange's user WebSocket server (channel 65522, path /user): a `notify`
// subscription with the session token binds the connection to its user, who then hears order
// notices (new_entrust, trade_success, cancel_entrust) and wallet notices when balances change.
package stubs.server

import com.google.gson.JsonObject

object UserSocket {
    fun handle(c: Conn, m: JsonObject) {
        when (m.get("subscribe")?.takeIf { !it.isJsonNull }?.asString) {
            "ping" -> MarketSocket.send(c, mapOf("subscribe" to "pong", "code" to 0, "time" to now()))
            "notify" -> {
                val s = m.get("token")?.takeIf { !it.isJsonNull }?.asString?.let { State.sessions[it] }
                c.userId = s?.userId
                MarketSocket.send(c, mapOf("subscribe" to "notify", "code" to if (s == null) -8103 else 0, "uid" to (s?.userId ?: 0), "data" to null))
            }
            "notify_cancel" -> c.userId = null
        }
    }

    private fun toUser(userId: Int, frame: Map<String, Any?>) =
        MarketSocket.conns.filter { it.userChannel && it.userId == userId }.forEach { MarketSocket.send(it, frame) }

    fun order(o: Order, event: String) = toUser(o.userId, mapOf("subscribe" to "notify", "code" to 0, "uid" to o.userId, "data" to mapOf(
        "entrustId" to o.id, "event" to event, "symbol" to o.symbol, "time" to now(), "version" to "${o.version}", "pre_version" to "${o.version - 1}")))

    fun wallet(u: User, coin: String) {
        val b = u.bal("spot", coin)
        toUser(u.id, mapOf("subscribe" to "wallet", "code" to 0, "uid" to u.id, "data" to mapOf(
            "coinName" to coin.uppercase(), "coinType" to (State.market.coin(coin)?.id ?: 0), "availableBalance" to b.available.s,
            "frozenBalance" to b.frozen.s, "totalBalance" to b.total.s)))
    }
}
