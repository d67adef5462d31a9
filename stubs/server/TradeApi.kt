// Stand-in for the exchange's spot trading servers: orders freeze what they need, fill against the
// house at the pair's last price (market orders and limit orders that cross it), move balances and
// fees, and are listed, detailed and cancelled; fee rates and the BMX fee-deduction switch.
package stubs.server

import java.math.BigDecimal

/**
 * Places an order by first freezing what it needs: the quote coin for a buy, the base coin for a
 * sell. A market order, or a limit order that crosses the pair's last price, then fills at once
 * against the house at that last price. An ioc order that does not cross is cancelled, and a
 * limit_maker order that would cross is refused. A resting order fills only when setPrice moves
 * the last price across it, and then in full at its own price. So user orders never trade with one
 * another, as they would in a real exchange's order book. Each fill releases frozen funds and
 * takes the fee, paid in BMX when deduction is on and BMX covers it. It then pushes order, wallet
 * and market events.
 */
object Matching {
    private val types = listOf("limit", "market", "limit_maker", "ioc")

    fun place(u: User, p: TradePair, buy: Boolean, type: Int, price: BigDecimal?, amount: BigDecimal): Order {
        val c = dec(p.price)
        val side = if (buy) 0 else 1
        val order: Order
        val need: BigDecimal
        if (type == 1) {
            val size = if (buy) amount.divide(c, p.countPrecision, java.math.RoundingMode.DOWN) else amount.scaled(p.countPrecision)
            if (size < dec(p.minCount) || size.signum() == 0) fail(Err.PARAM, "amount below the minimum ${p.minCount} ${p.base}")
            need = if (buy) amount else size
            order = Order(State.nextId(), u.id, p.symbol, side, 1, ZERO, if (buy) ZERO else size, if (buy) amount else ZERO)
        } else {
            val px = (price ?: fail(Err.PARAM, "tradePrice is required")).scaled(p.pricePrecision)
            val size = amount.scaled(p.countPrecision)
            if (px.signum() <= 0) fail(Err.PARAM, "price must be positive")
            if (size < dec(p.minCount) || size.signum() == 0) fail(Err.PARAM, "amount below the minimum ${p.minCount} ${p.base}")
            if (px * size < dec(p.minAmount)) fail(Err.PARAM, "total below the minimum ${p.minAmount} ${p.quote}")
            if (type == 2 && crosses(buy, px, c)) fail(Err.ORDER_REJECTED, "a maker-only order would trade at once")
            need = if (buy) px * size else size
            order = Order(State.nextId(), u.id, p.symbol, side, type, px, size, px * size)
        }
        val wallet = u.bal("spot", if (buy) p.quote else p.base)
        if (wallet.available < need) fail(Err.BALANCE, "insufficient ${if (buy) p.quote else p.base} balance")
        wallet.available -= need
        wallet.frozen += need
        order.frozen = need
        State.orders += order
        UserSocket.order(order, "new_entrust")
        UserSocket.wallet(u, if (buy) p.quote else p.base)
        when {
            type == 1 -> fill(order, c, if (buy) amount.divide(c, p.countPrecision, java.math.RoundingMode.DOWN) else order.size, 1)
            crosses(buy, order.price, c) -> fill(order, c, order.size, 1)
            type == 3 -> cancel(order)
        }
        MarketSocket.ticker(p)
        MarketSocket.book(p)
        return order
    }

    private fun crosses(buy: Boolean, px: BigDecimal, c: BigDecimal) = if (buy) px >= c else px <= c

    /** One fill of qty at px; role 0 maker, 1 taker. The fee comes off what the user receives, or in BMX when deduction is on. */
    fun fill(o: Order, px: BigDecimal, qty: BigDecimal, role: Int) {
        val u = State.user(o.userId) ?: return
        val p = Market.pair(o.symbol)
        val buy = o.side == 0
        val rate = dec(if (role == 0) State.market.fee.maker else State.market.fee.taker)
        val gotCoin = if (buy) p.base else p.quote
        val got = if (buy) qty else px * qty
        val spent = if (buy) px * qty else qty
        var fee = got * rate
        var feeCoin = gotCoin
        val bmxUsd = State.usd("BMX")
        if (u.deduction && bmxUsd.signum() > 0) {
            val bmxFee = (fee * State.usd(gotCoin) * dec(State.market.fee.bmxDiscount)).divide(bmxUsd, 8, java.math.RoundingMode.UP)
            val bmx = u.bal("spot", "BMX")
            if (bmx.available >= bmxFee && gotCoin != "BMX") { bmx.available -= bmxFee; fee = bmxFee; feeCoin = "BMX" }
        }
        u.bal("spot", if (buy) p.quote else p.base).frozen -= spent
        o.frozen -= spent
        u.bal("spot", gotCoin).available += if (feeCoin == gotCoin) got - fee else got
        o.fills += Fill(State.nextId(), px, qty, fee, feeCoin, role)
        val done = o.type == 1 || o.filledSize >= o.size
        o.state = if (done) 6 else 5
        o.version++
        if (done && o.frozen.signum() != 0) release(u, o)
        val list = State.trades.getOrPut(p.symbol) { mutableListOf() }
        list += Trade(px, qty, buy, (list.lastOrNull()?.seq ?: 0) + 1)
        p.volume = (dec(p.volume) + qty).s
        if (px > dec(p.high)) p.high = px.toPlainString()
        if (px < dec(p.low)) p.low = px.toPlainString()
        UserSocket.order(o, "trade_success")
        listOf(p.base, p.quote, feeCoin).distinct().forEach { UserSocket.wallet(u, it) }
        MarketSocket.traded(p, list.last())
    }

    private fun release(u: User, o: Order) {
        val p = Market.pair(o.symbol)
        val b = u.bal("spot", if (o.side == 0) p.quote else p.base)
        b.frozen -= o.frozen
        b.available += o.frozen
        o.frozen = ZERO
    }

    fun cancel(o: Order) {
        if (!o.open) fail(Err.NO_ORDER, "order ${o.id} is not open")
        val u = State.user(o.userId) ?: return
        release(u, o)
        o.state = 8
        o.version++
        val p = Market.pair(o.symbol)
        UserSocket.order(o, "cancel_entrust")
        UserSocket.wallet(u, if (o.side == 0) p.quote else p.base)
        MarketSocket.book(p)
    }

    /** A new last price: resting orders it crosses fill at their own price, alerts it reaches fire, subscribers hear. */
    fun setPrice(symbol: Int, px: BigDecimal) {
        val p = Market.pair(symbol)
        p.price = px.scaled(p.pricePrecision).toPlainString()
        if (px > dec(p.high)) p.high = p.price
        if (px < dec(p.low)) p.low = p.price
        State.orders.filter { it.symbol == symbol && it.open && it.type != 1 && crosses(it.side == 0, it.price, px) }
            .forEach { fill(it, it.price, it.size - it.filledSize, 0) }
        checkAlerts(p)
        MarketSocket.ticker(p)
        MarketSocket.book(p)
    }

    fun typeOf(name: String?) = types.indexOf(name?.lowercase()).takeIf { it >= 0 } ?: fail(Err.PARAM, "unknown order type $name")
}

fun orderJson(o: Order): Map<String, Any?> {
    val p = State.market.pair(o.symbol)
    val filled = o.filledSize
    val avg = if (filled.signum() == 0) ZERO else o.filledNotional.divide(filled, p?.pricePrecision ?: 8, java.math.RoundingMode.HALF_UP)
    return mapOf("entrustId" to o.id, "createTime" to o.time, "filledNotional" to o.filledNotional.s, "filledSize" to filled.s,
        "notional" to (if (o.type == 1 && o.side == 0) o.total else o.price * o.size).s, "price" to o.price.s, "priceAvg" to avg.s,
        "side" to o.side, "size" to o.size.s, "state" to o.state, "tradeMappingName" to (p?.name ?: ""), "type" to o.type)
}

private fun Call.order(): Order {
    val id = (p("orderId") ?: p("entrustId"))?.toLongOrNull() ?: fail(Err.PARAM, "orderId is required")
    return State.orders.firstOrNull { it.id == id && it.userId == user.id } ?: fail(Err.NO_ORDER, "no order $id")
}

fun walletJson(u: User?, coin: Coin, account: String = "spot"): Map<String, Any> {
    val b = u?.bal(account, coin.name) ?: Bal()
    return mapOf("availableBalance" to b.available.s, "coinName" to coin.fullName, "coinShortName" to coin.name, "coinSymbol" to coin.name,
        "coinType" to coin.id, "frozenBalance" to b.frozen.s, "iconUrl" to coin.icon, "lockBalance" to "0", "totalBalance" to b.total.s)
}

val tradeRoutes = listOf(
    post("order/spot/submit") {
        val p = Market.pair(int("symbol"))
        val buy = when (str("side").lowercase()) { "buy" -> true; "sell" -> false; else -> fail(Err.PARAM, "side must be buy or sell") }
        val o = Matching.place(user, p, buy, Matching.typeOf(str("type")), p("tradePrice")?.toBigDecimalOrNull(), amount("tradeAmount"))
        mapOf("result" to true, "orderId" to o.id)
    },
    post("order/spot/cancel") { Matching.cancel(order()); null },
    post("order/spot/all/cancel") {
        val symbol = p("symbol")?.toIntOrNull()
        State.orders.filter { it.userId == user.id && it.open && (symbol == null || it.symbol == symbol) }.forEach { Matching.cancel(it) }
        null
    },
    post("entrust-gateway/entrustList") {
        val symbol = p("tradeMappingId")?.toIntOrNull()?.takeIf { it > 0 }
        val states = p("state")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty()
        val times = listOfNotNull(p("startTime")?.toLongOrNull(), p("endTime")?.toLongOrNull())
        val list = State.orders.filter {
            it.userId == user.id && (symbol == null || it.symbol == symbol) && (states.isEmpty() || it.state in states) &&
                (p("side") == null || it.side == int("side")) && (p("type") == null || it.type == int("type")) &&
                (times.size < 2 || it.time in times.min()..times.max())
        }.sortedByDescending { it.time }
        paged(list).first.map { orderJson(it) }
    },
    post("entrust-gateway/entrustInfo") {
        val o = order()
        val p = Market.pair(o.symbol)
        orderJson(o) + mapOf("details" to o.fills.map {
            mapOf("createTime" to it.time, "detailId" to it.id, "fee" to it.fee.s, "feeCoinName" to it.feeCoin, "notional" to it.notional.s,
                "priceAvg" to it.price.s, "side" to o.side, "size" to it.size.s, "tradeMappingName" to p.name, "tradeRole" to it.role, "type" to o.type)
        })
    },
    get("spot-fee/queryUserFee") {
        Market.pair(int("symbolId"))
        mapOf("makerRate" to State.market.fee.maker, "takerRate" to State.market.fee.taker, "symbolId" to int("symbolId"))
    },
    get("asset/balance/financeSymbolWallet") {
        val p = Market.pair(int("symbol"))
        mapOf("walletVO1" to walletJson(user, State.market.coin(p.base)!!), "walletVO2" to walletJson(user, State.market.coin(p.quote)!!))
    },
    get("spot-fee/user/queryDecuction") {
        mapOf("deduction" to if (user.deduction) "1" else "0", "deductionDiscount" to State.market.fee.bmxDiscount, "userId" to user.id)
    },
    post("spot-fee/user/updateDecuction") { user.deduction = str("deduction") == "1"; null }
)
