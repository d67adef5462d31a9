// Stand-in for the exchange's market-data servers: trade mappings, tickers, depth, k-lines, recent
// trades and coin details computed from data.json and the orders and fills held in State; search
// lists, favourites and price alerts.
package stubs.server

import java.math.BigDecimal
import java.math.RoundingMode

object Market {
    fun pair(symbol: Int) = State.market.pair(symbol) ?: fail(Err.PARAM, "unknown symbol $symbol")

    /** The ticker the app reads as WSPrice.data: last, open, high, low, volume (in the quote coin), change and the local value. */
    fun ticker(p: TradePair, local: String?): Map<String, Any> {
        val c = dec(p.price)
        val o = dec(p.open)
        val fiat = State.market.fiat(local)
        val change = if (o.signum() == 0) ZERO else (c - o).divide(o, 4, RoundingMode.HALF_UP)
        return mapOf("c" to p.price, "o" to p.open, "h" to p.high, "l" to p.low, "v" to (dec(p.volume) * c).s,
            "fluctuation" to (if (change.signum() > 0) "+" else "") + change.toPlainString(),
            "increase" to when (c.compareTo(o)) { 1 -> "1"; -1 -> "0"; else -> "2" },
            "rate" to (c * State.usd(p.quote) * dec(fiat.rate)).setScale(2, RoundingMode.HALF_UP).toPlainString(),
            "sign" to fiat.sign, "time" to (now() / 1000).toInt())
    }

    fun mapping(p: TradePair, u: User?, local: String?): Map<String, Any?> {
        val base = State.market.coin(p.base)
        return ticker(p, local) + mapOf(
            "countPrecision" to p.countPrecision, "pricePrecision" to p.pricePrecision, "priceScale" to p.pricePrecision,
            "depthStartPrecision" to p.pricePrecision, "depthEndPrecision" to p.depthPrecision,
            "hasTradingCompetition" to false, "iconUrl" to (base?.icon ?: ""), "name" to p.name, "symbol" to p.symbol,
            "maxBuyCount" to "100000000", "maxSellCount" to "100000000", "minBuyCount" to p.minCount, "minSellCount" to p.minCount,
            "minBuyAmount" to p.minAmount, "minSellAmount" to p.minAmount, "minBuyPrice" to BigDecimal.ONE.movePointLeft(p.pricePrecision).s,
            "minSellPrice" to BigDecimal.ONE.movePointLeft(p.pricePrecision).s, "officialenurl" to (base?.web ?: ""),
            "officialznurl" to (base?.web ?: ""), "webPriceScale" to "${p.pricePrecision}", "isCollected" to (u?.favourites?.containsKey(p.symbol) == true),
            "compareV" to 0, "isShow" to true, "upState" to true, "upTime" to 0, "ftraderate" to State.market.fee.taker,
            "quotationPriceMap" to (p.depthPrecision..p.pricePrecision).associate { "$it" to BigDecimal.ONE.movePointLeft(it).toPlainString() }, "marketCoinId" to (State.market.coin(p.quote)?.id ?: 0), "coinId" to (base?.id ?: 0))
    }

    /** Book levels: a ladder around the last price plus the open limit orders, grouped to `precision` decimals. */
    fun depth(p: TradePair, precision: Int): Map<String, Any> {
        val prec = precision.coerceIn(p.depthPrecision, p.pricePrecision)
        val c = dec(p.price)
        val step = c.multiply(BigDecimal("0.0005")).max(BigDecimal.ONE.movePointLeft(prec))
        val levels = mutableMapOf<kotlin.Pair<Boolean, BigDecimal>, Array<BigDecimal>>()
        fun add(buy: Boolean, price: BigDecimal, qty: BigDecimal) {
            val key = buy to price.setScale(prec, if (buy) RoundingMode.DOWN else RoundingMode.UP)
            val l = levels.getOrPut(key) { arrayOf(ZERO, ZERO) }
            l[0] += qty; l[1] += BigDecimal.ONE
        }
        val unit = (c * State.usd(p.quote)).max(BigDecimal("0.00000001"))
        for (i in 1..20) {
            val qty = BigDecimal(500 + (i * 7 + p.symbol) % 13 * 300).divide(unit, p.countPrecision, RoundingMode.DOWN).max(dec(p.minCount))
            add(true, c - step * BigDecimal(i), qty)
            add(false, c + step * BigDecimal(i), qty)
        }
        State.orders.filter { it.symbol == p.symbol && it.open && it.type != 1 }
            .forEach { add(it.side == 0, it.price, it.size - it.filledSize) }
        fun side(buy: Boolean): List<Map<String, String>> {
            var total = ZERO
            return levels.filterKeys { it.first == buy }.entries.sortedBy { if (buy) -it.key.second.toDouble() else it.key.second.toDouble() }
                .take(20).map { (k, v) -> total += v[0]; mapOf("price" to k.second.toPlainString(), "amount" to v[0].s, "count" to v[1].s, "total" to total.s) }
        }
        return mapOf("buys" to side(true), "sells" to side(false))
    }

    fun stepSeconds(step: String): Long = when {
        step.endsWith("d") -> 86_400L * (step.dropLast(1).toLongOrNull() ?: 1)
        step.endsWith("w") -> 604_800L * (step.dropLast(1).toLongOrNull() ?: 1)
        step.endsWith("m") -> 2_592_000L * (step.dropLast(1).toLongOrNull() ?: 1)
        else -> 60L * (step.toLongOrNull() ?: 1)
    }

    /** One candle of `step` starting at t (seconds): the walk of State.priceAt plus the pair's own fills. */
    fun candle(p: TradePair, step: String, t: Long): Map<String, Any> {
        val len = stepSeconds(step)
        val pts = (0..4).map { State.priceAt(p, t + len * it / 4) }
        val fills = State.trades[p.symbol].orEmpty().filter { it.time / 1000 in t until t + len }
        val all = pts + fills.map { it.price }
        val vol = fills.fold(ZERO) { a, f -> a + f.size } + BigDecimal((t / len * 31 + p.symbol) % 97 + 3).divide(BigDecimal(10))
        return mapOf("t" to t.toInt(), "ot" to t.toInt(), "ct" to (t + len - 1).toInt(), "o" to pts.first().toPlainString(),
            "c" to pts.last().toPlainString(), "h" to all.max().toPlainString(), "l" to all.min().toPlainString(), "v" to vol.s)
    }

    fun candles(p: TradePair, step: String, from: Long, to: Long): List<Map<String, Any>> {
        val len = stepSeconds(step)
        val nowS = now() / 1000
        val start = from / len * len
        return generateSequence(start) { it + len }.takeWhile { it <= minOf(to, nowS) }.take(1000).map { candle(p, step, it) }.toList()
    }

    fun trades(symbol: Int, n: Int = 30) = State.trades[symbol].orEmpty().takeLast(n).reversed().map { trade(it) }

    fun trade(t: Trade) = mapOf("price" to t.price.toPlainString(), "count" to t.size.s, "amount" to (t.price * t.size).s,
        "isBuy" to if (t.buy) "1" else "0", "sequence" to t.seq, "time" to t.time)
}

private fun alertJson(a: Alert) = mapOf(
    "createTime" to "${a.time}", "creatorId" to a.userId, "id" to a.id, "isDeleted" to 0, "lastTriggerTime" to (a.triggerTime / 1000).toInt(),
    "symbolId" to a.symbol.toLong(), "symbolName" to (State.market.pair(a.symbol)?.name ?: ""), "threshold" to a.threshold.s,
    "triggerStatus" to a.triggered, "triggerType" to a.type, "updateTime" to "${a.time}", "updatorId" to a.userId, "userId" to a.userId,
    "version" to 1)

/** Fires the alerts a new price reaches and tells their owners in the message centre. */
fun checkAlerts(p: TradePair) {
    val c = dec(p.price)
    State.alerts.filter { it.symbol == p.symbol && it.triggered == 0 && (if (it.type == 1) c >= it.threshold else c <= it.threshold) }.forEach {
        it.triggered = 1
        it.triggerTime = now()
        State.user(it.userId)?.let { u -> Content.message(u, "Price alert", "${p.name} reached ${p.price} (target ${it.threshold.s}).", null) }
    }
}

private fun Call.favourite(add: Boolean): Any? {
    val symbol = int("symbol_id")
    val p = Market.pair(symbol)
    if (add) user.favourites[symbol] = p("symbol_name") ?: p.name else user.favourites.remove(symbol)
    return null
}

val marketRoutes = listOf(
    get("ds/map", auth = false) {
        mapOf("local" to (p("local") ?: "USD"), "result" to State.market.areas.map { a ->
            mapOf("coinName" to a.name, "coinType" to "${State.market.coin(a.quote)?.id ?: 0}", "iconUrl" to (State.market.coin(a.quote)?.icon ?: ""),
                "mappingList" to State.market.pairs.filter { it.quote == a.quote }.map { Market.mapping(it, userOrNull, p("local")) })
        })
    },
    get("ds/search/symbol-hot", auth = false) {
        mapOf("list" to State.market.hotSymbols.mapIndexedNotNull { i, s ->
            State.market.pair(s)?.let { mapOf("id" to i + 1, "sortIndex" to i, "symbolId" to s, "symbolName" to it.name) }
        })
    },
    get("ds/search/symbol-list", auth = false) {
        mapOf("list" to State.market.pairs.map {
            mapOf("symbolId" to it.symbol, "symbolName" to it.name, "isCollected" to (userOrNull?.favourites?.containsKey(it.symbol) == true),
                "iconUrl" to (State.market.coin(it.base)?.icon ?: ""))
        })
    },
    get("ds/search/coin-hot", auth = false) {
        mapOf("list" to State.market.hotCoins.mapIndexedNotNull { i, n ->
            State.market.coin(n)?.let { mapOf("id" to i + 1, "coinId" to it.id, "coinName" to it.name, "sortIndex" to i) }
        })
    },
    get("ds/find_coin_details", auth = false) {
        val c = State.market.coin(str("coinName")) ?: fail(Err.NOT_FOUND, "unknown coin")
        mapOf("cmcUrl" to c.web, "iconUrl" to c.icon, "rating" to null, "ratingScore" to null, "details" to mapOf(
            "circulating" to (c.circulating ?: ""), "coinAbbreviation" to c.name, "coinFullName" to c.fullName, "issueDate" to (c.issueDate ?: ""),
            "issuePrice" to "", "projectDetailedIntroduction" to "${c.fullName} (${c.name}).", "totalSupply" to (c.supply ?: ""),
            "websiteUrl" to c.web, "whitePaperUrl" to c.web))
    },
    get("api/v3/market_kline_for_app", auth = false) {
        val p = Market.pair(int("symbol"))
        val step = p("step") ?: "15"
        val to = p("to")?.toLongOrNull() ?: (now() / 1000)
        val from = p("from")?.toLongOrNull() ?: (to - Market.stepSeconds(step) * 200)
        mapOf("from" to from.toInt(), "to" to to.toInt(), "s" to "ok", "step" to step, "symbol" to p.symbol, "result" to Market.candles(p, step, from, to))
    },
    get("api/v3/user_query_collection_list") {
        mapOf("collection" to user.favourites.entries.mapIndexed { i, e -> mapOf("id" to i + 1, "symbol_id" to e.key, "symbol_name" to e.value) })
    },
    post("api/v3/user_add_collection") { favourite(true) },
    post("api/v3/user_delete_collection") { favourite(false) },
    post("atp/price/subscribe/add") {
        val p = Market.pair(int("symbolId"))
        val threshold = amount("threshold")
        val type = int("triggerType")
        val mine = State.alerts.filter { it.userId == user.id && it.symbol == p.symbol && it.triggered == 0 }
        if (mine.any { it.threshold.compareTo(threshold) == 0 && it.type == type }) fail(Err.ALERT_DUPLICATE, "alert already set")
        if (mine.size >= 5) fail(Err.ALERT_LIMIT, "at most 5 alerts per pair")
        State.alerts += Alert(State.nextId(), user.id, p.symbol, threshold, type)
        null
    },
    post("atp/price/subscribe/delete") {
        val ids = StubServer.parseJson(body)?.asJsonObject?.getAsJsonArray("idList")?.map { it.asLong }
            ?: form["idList"]?.split(',')?.mapNotNull { it.trim().toLongOrNull() } ?: fail(Err.PARAM, "idList is required")
        State.alerts.removeIf { it.userId == user.id && it.id in ids }
        null
    },
    get("atp/price/subscribe/list") {
        val symbol = p("symbolId")?.toIntOrNull()
        val (items, page) = paged(State.alerts.filter { it.userId == user.id && (symbol == null || it.symbol == symbol) }.reversed())
        mapOf("currentPage" to page["currentPage"], "pageSize" to page["pageSize"], "totalCount" to page["totalCount"],
            "totalPage" to page["totalPage"], "list" to items.map { alertJson(it) })
    }
)
