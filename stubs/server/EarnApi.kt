// Stand-in for the exchange's earn servers: products from data.json, subscriptions that move spot
// balances into holdings, redemptions, daily interest computed from the holding's age, matured fixed
// terms paid back (or renewed when auto-subscribe is on), records and totals.
package stubs.server

import java.math.BigDecimal
import java.math.RoundingMode

private const val DAY = 86_400_000L

private fun product(id: String?) = State.market.earn.firstOrNull { it.id == id } ?: fail(Err.NOT_FOUND, "no product $id")
private fun days(h: Holding) = (now() - h.time) / DAY
private fun daily(h: Holding) = (h.amount * dec(h.product.apr)).divide(BigDecimal(365), 8, RoundingMode.DOWN)
private fun interest(h: Holding) = daily(h) * BigDecimal(if (h.product.type == "fixed") minOf(days(h), h.product.lockDays.toLong()) else days(h))
private fun held(u: User, p: Product) = State.holdings.filter { it.userId == u.id && it.product.id == p.id }.fold(ZERO) { a, h -> a + h.amount }
private fun sold(p: Product) = State.holdings.filter { it.product.id == p.id }.fold(ZERO) { a, h -> a + h.amount }
private fun soldOut(p: Product) = if (sold(p) >= dec(p.total)) 1 else 0
/** The app's holding and history filters call the activities products "promotions". */
/** The app shows the yearly rate as it comes, so it is sent as a percentage ("5%"). */
private val Product.pct get() = (dec(apr) * BigDecimal(100)).s + "%"
private fun kind(t: String?) = if (t == "promotions") "activities" else t

/** Pays back fixed terms that have run their course, or starts them again when auto-subscribe is on. */
private fun settle() {
    State.holdings.filter { it.product.type != "flexible" && days(it) >= it.product.lockDays }.forEach { h ->
        val u = State.user(h.userId) ?: return@forEach
        val gain = interest(h)
        State.profits += Profit(u.id, h.product.coin, gain, "staking")
        State.earnRecords += EarnRecord(u.id, h.product, "interest", gain, h.autoSubscribe)
        State.holdings.remove(h)
        if (h.autoSubscribe == 1) {
            State.holdings += Holding("${State.nextId()}", u.id, h.product, h.amount + gain, 1)
        } else {
            u.bal("spot", h.product.coin).available += h.amount + gain
            State.earnRecords += EarnRecord(u.id, h.product, "redeem", h.amount, 0)
        }
    }
}

private fun itemJson(coin: String, products: List<Product>): Map<String, Any?> {
    val c = State.market.coin(coin)
    return mapOf("coinId" to (c?.id ?: 0), "coinIcon" to (c?.icon ?: ""), "coinName" to coin, "coinFullName" to (c?.fullName ?: coin),
        "isHotActivity" to products.maxOf { it.hot }, "productType" to products[0].type,
        "soldOut" to if (products.all { soldOut(it) == 1 }) 1 else 0, "addInfo" to products.map {
            mapOf("id" to it.id, "productName" to it.name, "productCnName" to it.nameCn, "lockDay" to it.lockDays,
                "annualProfitPec" to it.pct, "soldOut" to soldOut(it))
        })
}

private fun items(type: String?) = State.market.earn.filter { type == null || it.type == type }.groupBy { it.coin + ":" + it.type }
    .map { (k, l) -> itemJson(k.substringBefore(':'), l) }

private fun holdingJson(h: Holding, currency: String?): Map<String, Any?> {
    val today = now() - h.time < DAY
    val gain = interest(h)
    return mapOf("id" to h.id, "earnProductId" to h.product.id, "type" to h.product.type, "coinId" to "${State.market.coin(h.product.coin)?.id ?: 0}",
        "coinName" to h.product.coin, "coinIcon" to State.market.coin(h.product.coin)?.icon, "totalAmount" to h.amount.s,
        "interestBearingAmount" to (if (today) ZERO else h.amount).s, "todayFundInAmount" to (if (today) h.amount else ZERO).s,
        "todayExpiredAmount" to "0", "fundOutAmount" to "0", "yesterdayProfit" to (if (days(h) >= 1) daily(h) else ZERO).s,
        "totalProfit" to gain.s, "annualProfitPec" to h.product.pct, "createDate" to h.time,
        "estimatedInterest" to (daily(h) * BigDecimal(maxOf(h.product.lockDays, 1))).s, "autoSubscribe" to h.autoSubscribe,
        "totalProfitLocal" to State.local(h.product.coin, gain, currency).s)
}

private fun Call.buy(): Any {
    settle()
    val u = user
    val p = product(str("earnProductId"))
    State.requestNos[str("requestNo")]?.let { return mapOf("timeStamp" to it) }
    if (u.kycLevel < p.minKyc) fail(Err.SUBSCRIBE_REFUSED, "identity verification required")
    // Fixed terms and activities are bought in whole lots: the app sends the number of lots.
    val amount = amount("amount").let { if (p.type == "flexible") it else it.setScale(0, RoundingMode.DOWN) * dec(p.lotSize) }
        .setScale(p.precision, RoundingMode.DOWN)
    if (amount < dec(p.min)) fail(Err.PARAM, "minimum subscription is ${p.min} ${p.coin}")
    if (held(u, p) + amount > dec(p.max)) fail(Err.PARAM, "personal limit is ${p.max} ${p.coin}")
    if (sold(p) + amount > dec(p.total)) fail(Err.SUBSCRIBE_REFUSED, "sold out")
    val bal = u.bal("spot", p.coin)
    if (bal.available < amount) fail(Err.BALANCE, "insufficient ${p.coin} balance")
    bal.available -= amount
    val auto = p("autoSubscribe")?.toIntOrNull() ?: 0
    val flexible = State.holdings.firstOrNull { p.type == "flexible" && it.userId == u.id && it.product.id == p.id }
    if (flexible != null) flexible.amount += amount else State.holdings += Holding("${State.nextId()}", u.id, p, amount, auto)
    State.earnRecords += EarnRecord(u.id, p, "subscribe", amount, auto)
    UserSocket.wallet(u, p.coin)
    return mapOf("timeStamp" to now().also { State.requestNos[str("requestNo")] = it })
}

private fun Call.sell(): Any {
    settle()
    val u = user
    val p = product(str("earnProductId"))
    State.requestNos[str("requestNo")]?.let { return mapOf("timeStamp" to it) }
    val h = State.holdings.firstOrNull { it.userId == u.id && it.product.id == p.id } ?: fail(Err.REDEEM_REFUSED, "nothing to redeem")
    if (p.type != "flexible") fail(Err.REDEEM_REFUSED, "fixed terms are paid back when they end")
    val amount = amount("amount")
    if (amount > h.amount) fail(Err.REDEEM_REFUSED, "at most ${h.amount.s} ${p.coin}")
    h.amount -= amount
    if (h.amount.signum() == 0) State.holdings.remove(h)
    u.bal("spot", p.coin).available += amount
    State.earnRecords += EarnRecord(u.id, p, "redeem", amount, 0)
    UserSocket.wallet(u, p.coin)
    return mapOf("timeStamp" to now().also { State.requestNos[str("requestNo")] = it })
}

val earnRoutes = listOf(
    get("newearn/product/get_earn_list", auth = false) { settle(); mapOf("res" to items(null)) },
    get("newearn/product/get_earn_list_tab_all", auth = false) {
        settle()
        mapOf("resFlexible" to items("flexible"), "resFixed" to items("fixed"), "resActivities" to items("activities"))
    },
    get("newearn/product/get_earn_detail", auth = false) {
        val p = product(str("productId"))
        val u = userOrNull
        mapOf("id" to p.id, "coinIcon" to (State.market.coin(p.coin)?.icon ?: ""), "productName" to p.name, "productType" to p.type,
            "lotSize" to p.lotSize, "interestPerLot" to (dec(p.lotSize) * dec(p.apr) * BigDecimal(p.lockDays)).divide(BigDecimal(365), 8, RoundingMode.DOWN).s,
            "individualMax" to (dec(p.max) - (u?.let { held(it, p) } ?: ZERO)).max(ZERO)
                .let { if (p.type == "flexible") it else it.divide(dec(p.lotSize), 0, RoundingMode.DOWN) }.s, "maximumSubcription" to (dec(p.total) - sold(p)).max(ZERO).s,
            "annualProfitPec" to p.pct, "flexibleInterestPerThousand" to (BigDecimal(1000) * dec(p.apr)).divide(BigDecimal(365), 8, RoundingMode.DOWN).s,
            "orderPrecision" to p.precision, "valueDate" to (now() / DAY + 1) * DAY, "minSubcription" to p.min, "soldOut" to soldOut(p),
            "autoSubscribe" to (State.holdings.firstOrNull { it.userId == u?.id && it.product.id == p.id }?.autoSubscribe ?: 0),
            "saleStopTime" to null, "lockDay" to p.lockDays)
    },
    post("newearn/user/buy_earn") { buy() },
    post("newearn/user/sell_earn") { sell() },
    post("newearn/user/auto_subscribe") {
        val p = product(str("earnProductId"))
        val hs = State.holdings.filter { it.userId == user.id && it.product.id == p.id }
        if (hs.isEmpty()) fail(Err.NOT_FOUND, "no holding of ${p.name}")
        hs.forEach { it.autoSubscribe = int("autoSubscribe") }
        null
    },
    get("newearn/user/get_user_earn_detail") {
        settle()
        val h = p("sumId")?.let { id -> State.holdings.firstOrNull { it.id == id && it.userId == user.id } }
            ?: State.holdings.firstOrNull { it.userId == user.id && it.product.id == p("productId") }
            ?: fail(Err.NOT_FOUND, "no such holding")
        val c = State.market.coin(h.product.coin)
        if (h.product.type == "flexible") mapOf("fixedData" to null, "flexibleData" to mapOf("coinName" to c?.name, "coinIcon" to c?.icon,
            "totalAmount" to h.amount.s, "accruingInterest" to daily(h).s, "todaySubscription" to (if (now() - h.time < DAY) h.amount else ZERO).s,
            "redeeming" to "0", "cumulativeInterest" to interest(h).s, "annualYield" to h.product.pct, "soldOut" to soldOut(h.product),
            "autoSubscribe" to h.autoSubscribe, "state" to "1"))
        else mapOf("flexibleData" to null, "fixedData" to mapOf("coinName" to c?.name, "coinIcon" to c?.icon,
            "lotAmount" to h.amount.divide(dec(h.product.lotSize).takeIf { it.signum() > 0 } ?: BigDecimal.ONE, 0, RoundingMode.DOWN).toInt(), "totalAmount" to h.amount.s,
            "annualYield" to h.product.pct, "subscribeDate" to h.time, "lockDays" to "${h.product.lockDays}",
            "estimatedInterest" to (daily(h) * BigDecimal(h.product.lockDays)).s, "interestDate" to (h.time / DAY + 1) * DAY,
            "redemptionDate" to h.time + h.product.lockDays * DAY, "autoSubscribe" to h.autoSubscribe))
    },
    get("newearn/user/get_user_record") {
        settle()
        // The history screen sends its dates in seconds (the start of each day); the end day is included.
        val from = (p("startDate")?.toLongOrNull() ?: 0L) * 1000
        val to = p("endDate")?.toLongOrNull()?.takeIf { it > 0 }?.let { it * 1000 + DAY - 1 } ?: Long.MAX_VALUE
        val coinId = p("coinId")?.toIntOrNull()
        val daysOfInterest = State.holdings.filter { it.userId == user.id }.flatMap { h ->
            (1..days(h)).map { EarnRecord(user.id, h.product, "interest", daily(h), h.autoSubscribe, h.time + it * DAY) }
        }
        val list = (State.earnRecords.filter { it.userId == user.id } + daysOfInterest).filter {
            (p("productType") == null || it.product.type == kind(p("productType"))) && (p("recordType") == null || it.type == p("recordType")) &&
                (p("productId") == null || it.product.id == p("productId")) && it.time in from..to &&
                (coinId == null || coinId <= 0 || State.market.coin(it.product.coin)?.id == coinId)
        }.sortedByDescending { it.time }
        mapOf("res" to paged(list).first.map {
            mapOf("coinName" to it.product.coin, "coinIcon" to State.market.coin(it.product.coin)?.icon, "amount" to it.amount.s,
                "createTime" to it.time, "subscriptionType" to it.auto)
        })
    },
    get("asset/earn/balance") {
        settle()
        val type = kind(p("type"))?.takeIf { it != "all" && it != "total" }
        val mine = State.holdings.filter { it.userId == user.id }
        val gain = mine.fold(ZERO) { a, h -> a + State.local(h.product.coin, interest(h), currency) }
        val yesterday = mine.filter { days(it) >= 1 }.fold(ZERO) { a, h -> a + State.local(h.product.coin, daily(h), currency) }
        val (btc, loc) = AssetsOps.earnTotal(user, currency)
        val usd = mine.fold(ZERO) { a, h -> a + h.amount * State.usd(h.product.coin) }
        mapOf("totalData" to mapOf("earnBalance" to btc.s, "totalProfit" to gain.s, "totalProfitLocal" to gain.s,
            "yesterdayProfit" to yesterday.s, "yesterdayProfitLocal" to yesterday.s, "usdt" to usd.setScale(2, RoundingMode.DOWN).s,
            "sumAssetsLocal" to loc.s, "currencySymbol" to State.market.fiat(currency).sign),
            "coinData" to mine.filter { type == null || it.product.type == type }.map { holdingJson(it, currency) })
    }
)
