// Stand-in for the exchange's servers: the in-memory state behind the REST and WebSocket stand-ins
// (users, sessions, codes, balances, orders, records) and the market data read from data.json.
package stubs.server

import com.google.gson.Gson
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.SecureRandom
import kotlin.math.abs
import kotlin.math.sin

val ZERO: BigDecimal = BigDecimal.ZERO

fun dec(s: String?): BigDecimal = s?.trim()?.takeIf { it.isNotEmpty() }?.toBigDecimalOrNull() ?: ZERO

/** Plain text of a number, without trailing zeros: 1.50 gives "1.5", 0E-8 gives "0". */
val BigDecimal.s: String get() = if (signum() == 0) "0" else stripTrailingZeros().toPlainString()

fun BigDecimal.scaled(n: Int): BigDecimal = setScale(n, RoundingMode.DOWN)

fun now() = System.currentTimeMillis()

// ---- market data (data.json) ----

class Fiat(val name: String, val sign: String, val rate: String)
class Coin(
    val id: Int, val name: String, val fullName: String, val withdrawFee: String, val minWithdraw: String,
    val precision: Int, val networks: List<String>, val memo: Boolean, val confirmations: Int,
    val supply: String?, val circulating: String?, val issueDate: String?, val web: String?, val accounts: List<String>
) {
    val icon get() = "/static/coin/${name.lowercase()}.png"
}
class TradePair(
    val symbol: Int, val base: String, val quote: String, var price: String, val open: String, var high: String,
    var low: String, var volume: String, val pricePrecision: Int, val depthPrecision: Int, val countPrecision: Int,
    val minCount: String, val minAmount: String
) {
    val name get() = "$base/$quote"
}
class Area(val name: String, val quote: String)
class Link(val name: String?, val image: String?, val url: String, val remark: String?)
class Country(val code: String, val areaCode: String, val name: String)
class Level(val level: Int, val title: String, val titleLimit: Int, val description: String, val withdrawBtc: String)
class Product(
    val id: String, val coin: String, val type: String, val name: String, val nameCn: String, val apr: String,
    val min: String, val max: String, val total: String, val lotSize: String, val lockDays: Int, val minKyc: Int,
    val hot: Int, val precision: Int
)
class Fees(val maker: String, val taker: String, val bmxDiscount: String)

class MarketData(
    val fiat: List<Fiat>, val fee: Fees, val coins: List<Coin>, val pairs: List<TradePair>, val areas: List<Area>,
    val hotSymbols: List<Int>, val hotCoins: List<String>, val banners: List<Link>, val notices: List<Link>,
    val toolbar: List<Link>, val popup: Map<String, Any?>, val countries: List<Country>,
    val forbiddenCountries: List<String>, val levels: List<Level>, val earn: List<Product>,
    val version: Map<String, Any?>, val signupBonus: Map<String, String>, val inviteReward: String
) {
    fun coin(name: String?) = coins.firstOrNull { it.name.equals(name, true) || it.fullName.equals(name, true) }
    fun coin(id: Int) = coins.firstOrNull { it.id == id }
    fun pair(symbol: Int) = pairs.firstOrNull { it.symbol == symbol }
    fun fiat(name: String?) = fiat.firstOrNull { it.name.equals(name, true) } ?: fiat[0]

    companion object {
        /** data.json beside this file; -Dstub.data=FILE points elsewhere. */
        fun load(): MarketData {
            val candidates = listOfNotNull(System.getProperty("stub.data"), "stubs/server/data.json", "../stubs/server/data.json")
            val file = candidates.map { File(it) }.firstOrNull { it.isFile }
            val text = file?.readText() ?: MarketData::class.java.getResource("/stubs/server/data.json")?.readText()
                ?: error("stubs/server/data.json not found (run from the project root or set -Dstub.data)")
            return Gson().fromJson(text, MarketData::class.java)
        }
    }
}

// ---- users and their records ----

class Bal(var available: BigDecimal = ZERO, var frozen: BigDecimal = ZERO) {
    val total get() = available + frozen
}

class User(val id: Int, var loginName: String, var loginType: String, var password: String) {
    var areaCode = ""
    var phone = ""
    var email = ""
    var google: String? = null
    var pendingGoogle: String? = null
    var kycLevel = 0
    var kycStatus = 0
    var realName = ""
    var birthday = ""
    var country = ""
    var kycOrder = ""
    var inviter: Int? = null
    var deduction = false
    var lang = "en"
    var lastLoginIp = ""
    var lastLoginDevice = ""
    var lastLoginTime = 0L
    val cid = "${20000000 + id}"
    val introNo = "I${100000 + id}"
    val registerTime = now()
    val devices = mutableSetOf<String>()
    val favourites = linkedMapOf<Int, String>()
    private val balances = mutableMapOf<String, Bal>()

    fun bal(account: String, coin: String): Bal = balances.getOrPut("$account:${coin.uppercase()}") { Bal() }
    fun has(account: String, coin: String) = balances["$account:${coin.uppercase()}"]?.let { it.total.signum() != 0 } ?: false
}

class Session(val token: String, val salt: String, val userId: Int, val device: String, val created: Long = now())

class Fill(
    val id: Long, val price: BigDecimal, val size: BigDecimal, val fee: BigDecimal, val feeCoin: String,
    val role: Int, val time: Long = now()
) {
    val notional: BigDecimal get() = price * size
}

/** side 0 buy, 1 sell; type 0 limit, 1 market, 2 limit maker, 3 ioc; state 4 open, 5 part filled, 6 filled, 8 cancelled. */
class Order(
    val id: Long, val userId: Int, val symbol: Int, val side: Int, val type: Int, val price: BigDecimal,
    val size: BigDecimal, val total: BigDecimal, val time: Long = now()
) {
    var state = 4
    var frozen = ZERO
    var version = 1
    val fills = mutableListOf<Fill>()
    val filledSize get() = fills.fold(ZERO) { a, f -> a + f.size }
    val filledNotional get() = fills.fold(ZERO) { a, f -> a + f.notional }
    val open get() = state == 4 || state == 5
}

class Trade(val price: BigDecimal, val size: BigDecimal, val buy: Boolean, val seq: Int, val time: Long = now())
class Code(val code: String, val purpose: String, val time: Long = now())
class Mfa(val userId: Int, val bizType: String, var token: String? = null)
class Bill(
    val id: Long, val userId: Int, val coin: String, val op: Int, val amount: BigDecimal, val fee: BigDecimal,
    val address: String, val memo: String, val network: String, var status: Int, val txid: String, val time: Long = now()
)
class FiatOrder(
    val id: Long, val userId: Int, val coin: String, val buy: Boolean, val coinAmount: BigDecimal, val fiat: String,
    val fiatAmount: BigDecimal, val fee: BigDecimal, val state: String, val txHash: String, val time: Long = now()
)
class Transfer(val id: String, val userId: Int, val coin: String, val type: String, val amount: BigDecimal, val time: Long = now())
class Profit(val userId: Int, val coin: String, val amount: BigDecimal, val type: String, val time: Long = now())
class Alert(val id: Long, val userId: Int, val symbol: Int, val threshold: BigDecimal, val type: Int, val time: Long = now()) {
    var triggered = 0
    var triggerTime = 0L
}
class Msg(val id: Int, val userId: Int, val title: String, val content: String, val url: String?, val time: Long = now()) {
    var read = false
}
class AddressEntry(val id: Long, val userId: Int, val coinId: Int, val address: String, val memo: String, val remark: String, val time: Long = now())
class Holding(val id: String, val userId: Int, val product: Product, var amount: BigDecimal, var autoSubscribe: Int, val time: Long = now())
class EarnRecord(val userId: Int, val product: Product, val type: String, val amount: BigDecimal, val auto: Int, val time: Long = now())
class QrLogin(val code: String, val ip: String, val city: String, val country: String, val browser: String) {
    var status = "1"
    var userId: Int? = null
}

/** Everything the servers hold. All access happens under the dispatcher's lock on this object. */
object State {
    val random = SecureRandom()
    lateinit var market: MarketData
    var bonus = false
    var captchaRequired = false
    /** The caller's country as current-ip answers it (POST stub/ip); null answers the first allowed one. */
    var ipCountry: String? = null

    val users = mutableListOf<User>()
    val sessions = mutableMapOf<String, Session>()
    val codes = mutableMapOf<String, Code>()
    val gwTokens = mutableSetOf<String>()
    val mfa = mutableMapOf<String, Mfa>()
    val orders = mutableListOf<Order>()
    val trades = mutableMapOf<Int, MutableList<Trade>>()
    val bills = mutableListOf<Bill>()
    val transfers = mutableListOf<Transfer>()
    val fiatOrders = mutableListOf<FiatOrder>()
    val profits = mutableListOf<Profit>()
    val alerts = mutableListOf<Alert>()
    val messages = mutableListOf<Msg>()
    val addresses = mutableListOf<AddressEntry>()
    val holdings = mutableListOf<Holding>()
    val earnRecords = mutableListOf<EarnRecord>()
    val qrLogins = mutableMapOf<String, QrLogin>()
    val uploads = mutableMapOf<String, Int>()
    val challenges = mutableMapOf<String, String>()
    val requestNos = mutableMapOf<String, Long>()
    private var seq = 1000L

    fun nextId() = ++seq

    fun reset() {
        market = MarketData.load()
        listOf(users, orders, bills, transfers, fiatOrders, profits, alerts, messages, addresses, holdings, earnRecords).forEach { it.clear() }
        sessions.clear(); codes.clear(); gwTokens.clear(); mfa.clear(); trades.clear(); qrLogins.clear(); uploads.clear()
        challenges.clear(); requestNos.clear()
        seq = 1000L
        ipCountry = null
        market.pairs.forEach { p -> trades[p.symbol] = seedTrades(p) }
    }

    fun token(n: Int = 32): String = (1..n).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
    fun digits(n: Int = 6): String = (1..n).map { '0' + random.nextInt(10) }.joinToString("")

    // ---- users ----

    /** A phone is matched with or without its area code, an e-mail without regard to case. */
    fun findUser(name: String?, areaCode: String? = null): User? {
        val n = name?.trim()?.removePrefix("+") ?: return null
        if (n.isEmpty()) return null
        return users.firstOrNull {
            it.email.equals(n, true) || (it.phone.isNotEmpty() && (it.phone == n || it.areaCode + it.phone == n ||
                (areaCode != null && it.areaCode == areaCode.removePrefix("+") && it.phone == n)))
        }
    }

    fun user(id: Int?) = users.firstOrNull { it.id == id }

    fun newUser(loginName: String, loginType: String, password: String, areaCode: String = ""): User {
        val u = User(users.size + 1, loginName, loginType, password)
        if (loginType == "PHONE") { u.phone = loginName; u.areaCode = areaCode } else u.email = loginName
        users += u
        return u
    }

    // ---- codes sent by SMS or e-mail; kept under every form of the target so tests find them ----

    fun keysOf(target: String, areaCode: String = ""): List<String> {
        val t = target.trim().lowercase().removePrefix("+")
        return if (t.contains("@")) listOf(t) else listOfNotNull(t, if (areaCode.isNotEmpty()) areaCode.removePrefix("+") + t else null)
    }

    fun sendCode(channel: String, target: String, areaCode: String, purpose: String): String {
        val code = digits()
        keysOf(target, areaCode).forEach { codes[it] = Code(code, purpose) }
        val to = if (channel == "SMS") "+${areaCode.removePrefix("+")} $target" else target
        StubServer.log("$channel to $to: code $code ($purpose)")
        return code
    }

    /** Codes stay valid for 10 minutes until a new one is sent; a flow may check one twice. */
    fun checkCode(target: String, areaCode: String, code: String?): Boolean {
        if (code.isNullOrBlank()) return false
        return keysOf(target, areaCode).any { k -> codes[k]?.let { it.code == code.trim() && now() - it.time < 600_000 } == true }
    }

    // ---- sessions ----

    fun login(u: User, device: String): Session {
        val s = Session(token(), token(), u.id, device)
        sessions[s.token] = s
        if (device.isNotEmpty()) u.devices += device
        u.lastLoginDevice = device
        u.lastLoginTime = now()
        return s
    }

    // ---- valuation ----

    fun pairOf(base: String, quote: String) = market.pairs.firstOrNull { it.base == base && it.quote == quote }

    /** Value of one coin in USD, through its USDT pair or its BTC or ETH pair. */
    fun usd(coin: String): BigDecimal {
        val c = coin.uppercase()
        if (c == "USDT" || c == "USD") return BigDecimal.ONE
        pairOf(c, "USDT")?.let { return dec(it.price) }
        for (q in listOf("BTC", "ETH")) pairOf(c, q)?.let { return dec(it.price) * usd(q) }
        return ZERO
    }

    fun btc(coin: String, amount: BigDecimal): BigDecimal {
        val b = usd("BTC")
        return if (b.signum() == 0) ZERO else (amount * usd(coin)).divide(b, 8, RoundingMode.DOWN)
    }

    fun local(coin: String, amount: BigDecimal, currency: String?): BigDecimal =
        (amount * usd(coin) * dec(market.fiat(currency).rate)).setScale(2, RoundingMode.DOWN)

    // ---- market history ----

    private fun seedTrades(p: TradePair): MutableList<Trade> {
        val price = dec(p.price)
        return (0 until 20).map { i ->
            val wiggle = BigDecimal(1 + 0.001 * sin(p.symbol + i * 1.7))
            Trade((price * wiggle).scaled(p.pricePrecision), BigDecimal(0.01 + abs(sin(i * 2.3 + p.symbol))).scaled(p.countPrecision),
                i % 3 != 0, i, now() - (20 - i) * 37_000L)
        }.toMutableList()
    }

    /** Close of the pair at time t (seconds): a deterministic walk that ends at the current price. */
    fun priceAt(p: TradePair, t: Long): BigDecimal {
        val cur = dec(p.price)
        fun shape(x: Long) = 1 + 0.02 * sin(x / 5400.0 + p.symbol) + 0.006 * sin(x / 700.0 + p.symbol * 3)
        val nowS = now() / 1000
        if (t >= nowS) return cur
        return (cur * BigDecimal(shape(t) / shape(nowS))).setScale(p.pricePrecision, RoundingMode.HALF_UP)
    }
}
