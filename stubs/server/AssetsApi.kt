// Stand-in for the exchange's asset servers: coin list, balances of the spot, futures (contract),
// fiat and OTC accounts valued in BTC and the chosen currency, deposit addresses and deposits,
// withdrawals (with MFA, limits and fees), the address book, transfers and their records.
package stubs.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

object AssetsOps {
    val accounts = mapOf("spot" to "spot", "contract" to "contract", "fiat" to "fiat", "otc" to "otc")

    fun depositAddress(u: User, coin: Coin, network: String): String {
        val h = MessageDigest.getInstance("SHA-256").digest("${u.id}:${coin.name}:$network".toByteArray()).joinToString("") { "%02x".format(it) }
        return when (network.uppercase()) {
            "BTC" -> "bc1q" + h.take(38)
            "TRC20" -> "T" + h.take(33).uppercase()
            else -> "0x" + h.take(40)
        }
    }

    fun memo(u: User, coin: Coin) = if (coin.memo) "${100000 + u.id}" else ""

    fun deposit(u: User, coin: Coin, amount: BigDecimal, from: String = ""): Bill {
        val b = Bill(State.nextId(), u.id, coin.name, 1, amount, ZERO, depositAddress(u, coin, coin.networks[0]), memo(u, coin),
            coin.networks[0], 3, State.token(64), now())
        State.bills += b
        u.bal("spot", coin.name).available += amount
        Content.message(u, "Deposit received", "${amount.s} ${coin.name} arrived in your spot account.", null)
        UserSocket.wallet(u, coin.name)
        if (from.isNotEmpty()) StubServer.log("internal deposit of ${amount.s} ${coin.name} from $from to ${u.loginName}")
        return b
    }

    /** Account totals valued in BTC and in the chosen currency. */
    fun total(u: User, account: String, currency: String?): kotlin.Pair<BigDecimal, BigDecimal> =
        State.market.coins.fold(ZERO to ZERO) { (btc, loc), c ->
            val t = u.bal(account, c.name).total
            (btc + State.btc(c.name, t)) to (loc + State.local(c.name, t, currency))
        }

    fun earnTotal(u: User, currency: String?) = State.holdings.filter { it.userId == u.id }.fold(ZERO to ZERO) { (btc, loc), h ->
        (btc + State.btc(h.product.coin, h.amount)) to (loc + State.local(h.product.coin, h.amount, currency))
    }

    fun todayWithdrawnBtc(u: User) = State.bills.filter { it.userId == u.id && it.op == 2 && now() - it.time < 86_400_000L }
        .fold(ZERO) { a, b -> a + State.btc(b.coin, b.amount) }

    fun limitBtc(u: User) = dec(State.market.levels.lastOrNull { it.level <= u.kycLevel }?.withdrawBtc ?: "0")

    /** A card partner's buy or sell of crypto; an approved one moves the coins of the fiat account. */
    fun fiatOrder(u: User, coin: String, fiatAmount: BigDecimal, buy: Boolean, state: String, fiat: String): FiatOrder {
        val c = State.market.coin(coin) ?: error("no coin $coin")
        val rate = State.usd(c.name) * dec(State.market.fiat(fiat).rate)
        val amount = fiatAmount.divide(rate, c.precision, RoundingMode.DOWN)
        val fee = if (buy) dec(c.withdrawFee) else ZERO
        if (state == "approved") {
            val b = u.bal("fiat", c.name)
            if (!buy && b.available < amount) fail(Err.BALANCE, "insufficient ${c.name} in the fiat account")
            b.available += if (buy) amount - fee else -amount
            UserSocket.wallet(u, c.name)
        }
        return FiatOrder(State.nextId(), u.id, c.name, buy, amount, fiat, fiatAmount, fee, state,
            if (state == "approved") State.token(64) else "").also { State.fiatOrders += it }
    }

    /** Moves an amount between two of a user's accounts, checking what the source holds. */
    fun move(u: User, coin: Coin, amount: BigDecimal, from: String, to: String): Transfer {
        val src = u.bal(from, coin.name)
        if (src.available < amount) fail(Err.BALANCE, "insufficient ${coin.name} in the $from account")
        src.available -= amount
        u.bal(to, coin.name).available += amount
        UserSocket.wallet(u, coin.name)
        return Transfer(State.token(16), u.id, coin.name, "${from}_to_$to", amount).also { State.transfers += it }
    }
}

private fun Call.coin(vararg names: String): Coin {
    for (n in names) {
        val v = p(n) ?: continue
        (v.toIntOrNull()?.let { State.market.coin(it) } ?: State.market.coin(v))?.let { return it }
    }
    fail(Err.PARAM, "unknown coin")
}

private fun Call.summary(account: String, list: List<Map<String, Any?>>): Map<String, Any?> {
    val u = user
    val (btc, loc) = AssetsOps.total(u, account, currency)
    val frozen = State.market.coins.fold(ZERO to ZERO) { (b, l), c ->
        val f = u.bal(account, c.name).frozen
        (b + State.btc(c.name, f)) to (l + State.local(c.name, f, currency))
    }
    val fiat = State.market.fiat(currency)
    return mapOf("availableAssetsBtc" to (btc - frozen.first).s, "availableAssetsLocal" to (loc - frozen.second).s,
        "frozenAssetsBtc" to frozen.first.s, "frozenAssetsLocal" to frozen.second.s, "sumAssetsBtc" to btc.s, "sumAssetsLocal" to loc.s,
        "sumBalanceBtc" to btc.s, "sumBalanceLocal" to loc.s, "currencySymbol" to fiat.sign, "local" to fiat.name, "priceScale" to 2,
        "walletList" to list)
}

private fun Call.balances(u: User, c: Coin, account: String): Map<String, String> {
    val b = u.bal(account, c.name)
    fun three(prefix: String, v: BigDecimal) = mapOf(prefix + "Balance" to v.s, prefix + "BTCBalance" to State.btc(c.name, v).s,
        prefix + "LocalBalance" to State.local(c.name, v, currency).s)
    return three("available", b.available) + three("frozen", b.frozen) + three("total", b.total) + three("eventFrozen", ZERO) + three("lock", ZERO)
}

private fun Call.contractWallet(u: User, c: Coin): Map<String, Any?> {
    val b = u.bal("contract", c.name).total
    val btc = State.btc(c.name, b).s
    val loc = State.local(c.name, b, currency).s
    val m = mutableMapOf<String, Any?>("coinFullName" to c.fullName, "coinIcon" to c.icon, "coinShortName" to c.name, "coinType" to c.id,
        "coinUnit" to c.precision, "contractList" to State.market.pairs.filter { it.base == c.name || it.quote == c.name }.map {
            mapOf("baseCoin" to it.base, "contractId" to "${it.symbol}", "name" to "${it.base}${it.quote}", "quoteCoin" to it.quote)
        }, "minTransferInCount" to "0", "transferOutBalance" to u.bal("contract", c.name).available.s, "transferStatue" to 1)
    listOf("accountAssets", "marginBalance", "walletBalance").forEach { m[it] = b.s; m[it + "BTC"] = btc; m[it + "Local"] = loc }
    listOf("orderMargin", "positionMargin", "unrealizedPNL").forEach { m[it] = "0"; m[it + "BTC"] = "0"; m[it + "Local"] = "0" }
    return m
}

private fun transferCoin(u: User, c: Coin, account: String) = mapOf("coinId" to c.id, "coinName" to c.name, "coinFullName" to c.fullName,
    "coinUnit" to c.precision, "coinIcon" to c.icon, "coinToken" to c.name, "minTransferInCount" to "0",
    "transferOutBalance" to u.bal(account, c.name).available.s)

private fun billJson(b: Bill) = mapOf("id" to b.id, "addressUrl" to "", "amount" to b.amount.toDouble(), "clientValue" to "",
    "coinName" to b.coin, "createTime" to "${b.time}", "createTimestamp" to b.time, "currentConfirmations" to 6, "successConfirmations" to 6,
    "fee" to b.fee.s, "fromAddress" to "", "toAddress" to b.address, "reason" to "", "reasonCode" to "", "status" to b.status,
    "txUrl" to txUrl(b.txid), "txid" to b.txid, "updateTimestamp" to b.time, "channelName" to b.network, "count" to (b.amount - b.fee).s)

private fun txUrl(hash: String) = if (hash.isEmpty()) "" else "https://explorer.example/tx/$hash"

private fun time(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(t))

private val localStates = mapOf("initiated" to "initiated", "submitted" to "pending", "processing" to "pending", "approved" to "success",
    "declined" to "fail", "refunded" to "fail", "cancelled" to "cancel")

private fun fiatJson(o: FiatOrder) = mapOf("id" to o.id, "channelName" to "Card", "businessType" to if (o.buy) "buy-crypto" else "sell-crypto",
    "coinId" to (State.market.coin(o.coin)?.id ?: 0), "coinName" to o.coin, "coinAmount" to o.coinAmount.s, "fiatName" to o.fiat,
    "fiatAmount" to o.fiatAmount.s, "networkFeeAmount" to o.fee.s, "exchangeRate" to o.fiatAmount.divide(o.coinAmount, 2, RoundingMode.DOWN).s,
    "paymentState" to o.state, "localState" to localStates[o.state], "txHash" to o.txHash, "txReceiptUrl" to txUrl(o.txHash),
    "createTime" to time(o.time), "successTime" to if (o.state == "approved") time(o.time) else "")

/** An address the chain could hold, or the refusal (-2206) the withdraw screen marks the address invalid on. */
private fun checkAddress(a: String) = a.length in 10..128 && a.all { it.isLetterOrDigit() } || fail(-2206, "invalid withdrawal address")

private val transferTypes = mapOf("spot_to_contract" to ("spot" to "contract"), "contract_to_spot" to ("contract" to "spot"),
    "spot_to_fiat" to ("spot" to "fiat"), "fiat_to_spot" to ("fiat" to "spot"))

val assetsRoutes = listOf(
    get("asset/coin/list", auth = false) {
        val u = userOrNull
        mapOf("assetCoinList" to State.market.coins.map { c ->
            val pairs = State.market.pairs.filter { it.base == c.name }.map { mapOf("symbol" to it.symbol, "tag" to it.name) }
            mapOf("canRecharge" to true, "canWithdraw" to true, "coinName" to c.fullName, "coinShortName" to c.name, "coinSymbol" to c.name,
                "coinType" to c.id, "iconUrl" to c.icon, "minWithdrawCount" to c.minWithdraw, "needMemo" to if (c.memo) 1 else 0,
                "tradingPair" to pairs, "withdrawFee" to c.withdrawFee, "withdrawPrecision" to c.precision, "canTrade" to pairs.isNotEmpty()) +
                (if (u != null) balances(u, c, "spot") else emptyMap())
        })
    },
    get("asset/total-balance") {
        val totals = AssetsOps.accounts.keys.map { AssetsOps.total(user, it, currency) } + AssetsOps.earnTotal(user, currency)
        mapOf("currencySymbol" to State.market.fiat(currency).sign, "sumAssetsBtc" to totals.fold(ZERO) { a, t -> a + t.first }.s,
            "sumAssetsLocal" to totals.fold(ZERO) { a, t -> a + t.second }.s)
    },
    get("asset/balance") {
        summary("spot", State.market.coins.map { c -> mapOf("coinShortName" to c.name, "coinName" to c.fullName, "coinType" to c.id, "iconUrl" to c.icon) + balances(user, c, "spot") })
    },
    get("asset/swap/bnBalance") { summary("contract", State.market.coins.filter { "contract" in it.accounts }.map { contractWallet(user, it) }) },
    get("asset/swap/balance") { summary("contract", State.market.coins.filter { "contract" in it.accounts }.map { contractWallet(user, it) }) },
    get("asset/fiat/balance") {
        summary("fiat", State.market.coins.filter { "fiat" in it.accounts }.map { c ->
            mapOf("canBuy" to 1, "canSell" to 1, "canTransfer" to 1, "coinId" to c.id, "coinName" to c.name, "coinFullName" to c.fullName,
                "coinIcon" to c.icon) + balances(user, c, "fiat")
        })
    },
    get("asset/balance/coin") { mapOf("walletList" to listOf(walletJson(user, coin("coinName", "coinId")))) },
    get("asset/address/deposit") {
        val c = coin("coinId")
        mapOf("addressList" to c.networks.mapIndexed { i, n ->
            mapOf("address" to AssetsOps.depositAddress(user, c, n), "addressCode" to i, "addressMemo" to AssetsOps.memo(user, c),
                "alertMessage" to "Send only ${c.name} on $n to this address.", "tipMessage" to "${c.confirmations} confirmations",
                "coinId" to c.id, "confirmations" to c.confirmations, "depositState" to 1, "network" to n)
        })
    },
    get("asset/address/withdraw") {
        val c = coin("coinId")
        val book = State.addresses.filter { it.userId == user.id && it.coinId == c.id }
        mapOf("addressList" to c.networks.map { n ->
            mapOf("alertMessage" to "", "tipMessage" to emptyList<Any>(), "coinType" to c.id, "minWithdrawCount" to c.minWithdraw,
                "needMemo" to if (c.memo) 1 else 0, "network" to n, "withdrawFee" to c.withdrawFee, "withdrawPrecision" to c.precision,
                "withdrawState" to 1, "withdrawToken" to n, "availableAddressList" to book.map {
                    mapOf("address" to it.address, "addressMemo" to it.memo, "addressRemark" to it.remark, "id" to it.id)
                })
        })
    },
    get("asset/virtual/limit") {
        mapOf("todayAvailableWithdrawBTC" to (AssetsOps.limitBtc(user) - AssetsOps.todayWithdrawnBtc(user)).max(ZERO).s)
    },
    get("asset/account/check/withdrawlAddr") {
        coin("coinType")
        checkAddress(str("withdrawAddr"))
    },
    post("asset/virtual/withdraw") {
        val u = user
        val c = coin("coinType", "coinId")
        val amount = amount("withdrawAmount")
        val booked = p("withdrawAddrId")?.toLongOrNull()?.let { id -> State.addresses.firstOrNull { it.id == id && it.userId == u.id } }
        val address = p("address") ?: booked?.address ?: fail(Err.PARAM, "address is required")
        checkAddress(address)
        if (amount < dec(c.minWithdraw)) fail(Err.PARAM, "minimum withdrawal is ${c.minWithdraw} ${c.name}")
        val fee = dec(c.withdrawFee)
        if (amount <= fee) fail(Err.PARAM, "amount must exceed the fee ${c.withdrawFee}")
        if (u.bal("spot", c.name).available < amount) fail(Err.BALANCE, "insufficient ${c.name} balance")
        if (AssetsOps.todayWithdrawnBtc(u) + State.btc(c.name, amount) > AssetsOps.limitBtc(u)) fail(Err.KYC, "daily withdrawal limit reached")
        useMfa(u, "asset/virtual/withdraw", "WITHDRAW")
        u.bal("spot", c.name).available -= amount
        val net = p("withdrawToken")?.takeIf { it in c.networks } ?: c.networks[0]
        val b = Bill(State.nextId(), u.id, c.name, 2, amount, fee, address, p("addressMemo") ?: "", net, 3, State.token(64))
        State.bills += b
        UserSocket.wallet(u, c.name)
        Content.message(u, "Withdrawal sent", "${(amount - fee).s} ${c.name} sent to $address.", null)
        State.users.firstOrNull { o -> c.networks.any { AssetsOps.depositAddress(o, c, it) == address } }
            ?.let { AssetsOps.deposit(it, c, amount - fee, u.loginName) }
        mapOf("confirmEmail" to "", "id" to "${b.id}", "status" to "FINISHED")
    },
    get("asset/account/virtualCoin/withdraw-address") {
        val c = coin("coinType")
        mapOf("coinName" to c.name, "coinType" to c.id, "iconUrl" to c.icon, "needMemo" to if (c.memo) 1 else 0,
            "addressList" to State.addresses.filter { it.userId == user.id && it.coinId == c.id }.map {
                mapOf("address" to it.address, "createTime" to it.time, "id" to it.id, "memo" to it.memo, "remark" to it.remark)
            })
    },
    post("asset/account/create/coinWithdrawlAddr") {
        val c = coin("coinType")
        val address = str("withdrawAddr")
        if (State.addresses.any { it.userId == user.id && it.coinId == c.id && it.address == address }) fail(Err.PARAM, "address already saved")
        useMfa(user, "asset/account/create/coinWithdrawlAddr")
        State.addresses += AddressEntry(State.nextId(), user.id, c.id, address, p("withdrawMemo") ?: "", p("withdrawRemark") ?: "")
        null
    },
    post("asset/account/delete/coinWithdrawlAddr") {
        val id = long("withdrawAddrId")
        if (!State.addresses.removeIf { it.id == id && it.userId == user.id }) fail(Err.NOT_FOUND, "no address $id")
        null
    },
    get("asset/account/memo") {
        val c = coin("coinType")
        mapOf("coinType" to c.id, "needMemo" to if (c.memo) 1 else 0, "rechargeMemo" to "")
    },
    get("asset/account/query/withdrawlById") {
        val id = long("withdrawId")
        State.bills.firstOrNull { it.id == id && it.userId == user.id }?.let { billJson(it) } ?: fail(Err.NOT_FOUND, "no withdrawal $id")
    },
    post("asset/account/virtualCoin/bill") {
        val op = p("operationType")?.toIntOrNull()
        val coinId = p("coinType")?.toIntOrNull()
        val (items, page) = paged(State.bills.filter {
            it.userId == user.id && (op == null || it.op == op) && (coinId == null || State.market.coin(it.coin)?.id == coinId)
        }.reversed())
        mapOf("bills" to items.map { billJson(it) }, "page" to page)
    },
    get("asset/transfer/balance-coin") {
        val from = transferTypes[str("transferType")]?.first ?: fail(Err.PARAM, "unknown transferType")
        val to = transferTypes.getValue(str("transferType")).second
        mapOf("list" to State.market.coins.filter { from in it.accounts && to in it.accounts }.map { transferCoin(user, it, from) })
    },
    get("asset/transfer/balance") {
        val account = when (p("accountType")) { "243", "contract" -> "contract"; "244", "fiat" -> "fiat"; else -> "spot" }
        mapOf("transferOutBalance" to user.bal(account, coin("coinId").name).available.s)
    },
    post("asset/transfer/order") {
        val (from, to) = transferTypes[str("transferType")] ?: fail(Err.PARAM, "unknown transferType")
        val c = coin("coinId")
        if (from !in c.accounts || to !in c.accounts) fail(Err.PARAM, "${c.name} cannot move to the $to account")
        AssetsOps.move(user, c, amount("amount"), from, to)
        null
    },
    get("asset/transfer/list") {
        val coinId = p("coinType")?.toIntOrNull()
        val (items, _) = paged(State.transfers.filter { it.userId == user.id && (coinId == null || State.market.coin(it.coin)?.id == coinId) }.reversed())
        mapOf("transferRecordList" to items.map {
            mapOf("transferId" to it.id, "coinId" to (State.market.coin(it.coin)?.id ?: 0), "coinName" to it.coin, "transferType" to it.type,
                "count" to it.amount.s, "state" to "S", "createTime" to it.time / 1000)
        })
    },
    get("asset/user/profit/list") {
        val coinId = p("coinType")?.toIntOrNull()
        val (items, _) = paged(State.profits.filter { it.userId == user.id && (coinId == null || State.market.coin(it.coin)?.id == coinId) }.reversed())
        mapOf("list" to items.map {
            mapOf("amount" to it.amount.toDouble(), "coinId" to (State.market.coin(it.coin)?.id ?: 0), "coin" to it.coin, "state" to 1,
                "settlementType" to it.type, "settlementTime" to it.time)
        })
    },
    get("asset/wallet/balance-transfer") { transferCoin(user, coin("coinId"), "spot") },
    get("asset/contract/balance-transfer") { transferCoin(user, coin("coinId"), "contract") },
    get("asset/swap/balance-transfer") { transferCoin(user, coin("coinId"), "contract") },
    post("asset/transfer") {
        val c = coin("coinId", "id", "coin")
        val amount = p("count")?.toBigDecimalOrNull() ?: amount("quantity")
        if (p("transferType") == "2") AssetsOps.move(user, c, amount, "contract", "spot") else AssetsOps.move(user, c, amount, "spot", "contract")
        null
    },
    get("otc-intergration/asset/list") {
        State.market.coins.mapIndexed { i, c ->
            mapOf("bibiAvailableAmount" to user.bal("spot", c.name).available.s, "bibiFrozenAmount" to user.bal("spot", c.name).frozen.s,
                "coinId" to c.id, "coinName" to c.name, "id" to c.id, "orderIndex" to i, "otcAvailableAmount" to user.bal("otc", c.name).available.s,
                "otcFrozenAmount" to user.bal("otc", c.name).frozen.s, "precision" to c.precision, "coinUrl" to c.icon)
        }
    },
    post("otc-intergration/asset/transfer") {
        val c = coin("coinId", "id", "coin")
        val amount = p("count")?.toBigDecimalOrNull() ?: amount("quantity")
        if (p("transferType") == "2") AssetsOps.move(user, c, amount, "otc", "spot") else AssetsOps.move(user, c, amount, "spot", "otc")
        null
    },
    post("buy-sell-crypto/order-list") {
        val type = p("businessType")
        val coinId = p("coinId")?.toIntOrNull()
        val (items, page) = paged(State.fiatOrders.filter {
            it.userId == user.id && (type == null || it.buy == (type == "buy-crypto")) && (coinId == null || State.market.coin(it.coin)?.id == coinId)
        }.reversed())
        page + ("recordList" to items.map { fiatJson(it) })
    },
    get("buy-sell-crypto/order-detail") {
        val id = long("id")
        State.fiatOrders.firstOrNull { it.id == id && it.userId == user.id }?.let { fiatJson(it) } ?: fail(Err.NOT_FOUND, "no buy or sell order $id")
    },
    get("contract-bn/account/query") {
        mapOf("isOpen" to if (user.kycLevel >= 1) 1 else 0, "isKycPass" to (user.kycLevel >= 1), "isAllowedOpen" to (user.kycLevel >= 1))
    },
    get("asset/account/checkRiskRule") {
        if (AssetsOps.todayWithdrawnBtc(user) >= AssetsOps.limitBtc(user)) fail(Err.KYC, "daily withdrawal limit reached")
        null
    }
)
