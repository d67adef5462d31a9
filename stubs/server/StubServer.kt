// Stand-in for the exchange's REST API and WebSocket servers, on loopback: the transport (OkHttp's
// mockwebserver), routing, the response envelope, the token and sign checks, and the hooks tests use.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.net.InetAddress
import java.net.URLDecoder
import okhttp3.Headers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** An answer with a non-zero code. data is sent as the envelope's data object (errReplace etc.). */
class ApiError(val code: Int, message: String, val data: Map<String, Any?> = emptyMap()) : RuntimeException(message)

/** An answer sent as it is, without the envelope. */
class Raw(val body: Any?)

/** Error codes the stand-in answers with; the app treats -6 and -36 as a lost session. */
object Err {
    const val SESSION = -6
    const val SIGN = -7
    const val NEED_CODE = -34
    const val WRONG_PASSWORD = -3001
    const val NO_USER = -3002
    const val USER_EXISTS = -3003
    const val WRONG_CODE = -3004
    const val MFA = -3006
    const val CAPTCHA = -3501
    const val PARAM = 10001
    const val NOT_FOUND = 10004
    const val BALANCE = -8001
    const val NO_ORDER = -8002
    const val ORDER_REJECTED = -8004
    const val KYC = -8101
    const val ALERT_LIMIT = -9001
    const val ALERT_DUPLICATE = -9002
    const val SUBSCRIBE_REFUSED = 34008
    const val REDEEM_REFUSED = 34009
}

/** One request: its path (no leading slash), query and form fields, and the session it carries. */
class Call(val method: String, val path: String, val query: Map<String, String>, val form: Map<String, String>,
           val headers: Headers, val body: String) {
    val session: Session? by lazy { headers["Authorization"]?.let { State.sessions[it.trim()] } }
    val userOrNull: User? get() = session?.let { State.user(it.userId) }
    val user: User get() = userOrNull ?: throw ApiError(Err.SESSION, "login required")
    val device get() = headers["X-BM-DEVICE"] ?: ""
    val lang get() = (p("local") ?: p("lang") ?: headers["X-BM-LOCAL"] ?: "en")
    val currency get() = p("currency") ?: p("local") ?: "USD"

    fun p(name: String): String? = (form[name] ?: query[name])?.takeIf { it.isNotEmpty() && it != "null" }
    fun str(name: String): String = p(name)?.trim() ?: throw ApiError(Err.PARAM, "$name is required", mapOf("errReplace" to listOf(name)))
    fun int(name: String, def: Int? = null): Int = p(name)?.toIntOrNull() ?: def ?: throw ApiError(Err.PARAM, "$name is required")
    fun long(name: String): Long = p(name)?.toLongOrNull() ?: throw ApiError(Err.PARAM, "$name is required")
    fun amount(name: String): BigDecimal = p(name)?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        ?: throw ApiError(Err.PARAM, "$name must be a positive number", mapOf("errReplace" to listOf(name)))

    /** Page number and size under any of the names the app uses. */
    val page get() = (p("currentPage") ?: p("current") ?: p("page"))?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val size get() = (p("sizePage") ?: p("pageSize") ?: p("limit"))?.toIntOrNull()?.coerceIn(1, 500) ?: 20
}

class Route(val method: String, val path: String, val auth: Boolean, val handler: Call.() -> Any?)

fun get(path: String, auth: Boolean = true, handler: Call.() -> Any?) = Route("GET", path, auth, handler)
fun post(path: String, auth: Boolean = true, handler: Call.() -> Any?) = Route("POST", path, auth, handler)

fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)

/** A page of a list in the shape the app's Page models read. */
fun <T> Call.paged(list: List<T>): kotlin.Pair<List<T>, Map<String, Any>> {
    val total = list.size
    val items = list.drop((page - 1) * size).take(size)
    return items to mapOf("currentPage" to page, "sizePage" to size, "pageSize" to size, "totalCount" to total,
        "totalPage" to (total + size - 1) / size)
}

object StubServer {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: MockWebServer? = null
    private val routes = mutableMapOf<String, Route>()
    val requests = mutableListOf<String>()

    /**
     * Checks that signed-in form POSTs carry the sign and timestamp fields the app adds. The digest
     * itself is not checked: CryptoHelper's algorithm is one of the strings the code hides.
     */
    @Volatile var checkSign = true

    @Volatile var quiet = false

    val baseUrl: String get() = server?.let { "http://127.0.0.1:${it.port}" } ?: error("StubServer is not started")
    val wsUrl: String get() = baseUrl.replaceFirst("http", "ws")

    fun log(line: String) {
        if (!quiet) println("[stub-server] $line")
    }

    /** Starts on 127.0.0.1 at a free port (or the port given) with fresh state, and returns the REST base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl }
        synchronized(State) { State.reset() }
        routes.clear()
        (accountRoutes + securityRoutes + marketRoutes + tradeRoutes + assetsRoutes + earnRoutes + kycRoutes + contentRoutes + devRoutes)
            .forEach { routes["${it.method} ${it.path}"] = it }
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        s.start(InetAddress.getByName("127.0.0.1"), port)
        server = s
        MarketSocket.start()
        log("REST $baseUrl  market WS $wsUrl  user WS $wsUrl/user")
        return baseUrl
    }

    @Synchronized
    fun stop() {
        MarketSocket.stop()
        server?.shutdown()
        server = null
    }

    /** Clears users, orders and records, and reloads data.json; the server keeps running. */
    fun reset() = synchronized(State) { State.reset(); requests.clear() }

    // ---- hooks for tests ----

    /** The last code sent by SMS or e-mail to a phone (with or without area code) or an e-mail address. */
    fun lastCode(account: String): String? = synchronized(State) { State.keysOf(account).firstNotNullOfOrNull { State.codes[it]?.code } }

    /** The current Google Authenticator code for the secret the account has bound (or was last handed). */
    fun totp(account: String): String? = synchronized(State) {
        State.findUser(account)?.let { it.google ?: it.pendingGoogle }?.let { Totp.code(it) }
    }

    /** The Google Authenticator secret the account has bound (or was last handed). */
    fun googleSecret(account: String): String? = synchronized(State) { State.findUser(account)?.let { it.google ?: it.pendingGoogle } }

    /**
     * Adds a user as registration would. password is the text the app sends as loginPassword (its
     * digest of the typed password); the check ignores case. account is an e-mail or a phone number.
     */
    fun seedUser(account: String, password: String, areaCode: String = "86", kycLevel: Int = 0): Int = synchronized(State) {
        val email = account.contains("@")
        val u = State.findUser(account) ?: State.newUser(account, if (email) "EMAIL" else "PHONE", password, if (email) "" else areaCode)
        u.password = password
        u.kycLevel = kycLevel
        u.kycStatus = if (kycLevel > 1) 1 else 0
        u.id
    }

    /** Binds a phone, an e-mail or a Google secret to a seeded user (the forms the app's bind flows end in). */
    fun bind(account: String, phone: String? = null, areaCode: String = "86", email: String? = null, googleSecret: String? = null) =
        synchronized(State) {
            val u = State.findUser(account) ?: error("no user $account")
            phone?.let { u.phone = it; u.areaCode = areaCode }
            email?.let { u.email = it }
            googleSecret?.let { u.google = it }
        }

    /** Credits (or, negative, debits) an account's available balance: account is spot, contract or fiat. */
    fun credit(account: String, coin: String, amount: String, wallet: String = "spot") = synchronized(State) {
        val u = State.findUser(account) ?: error("no user $account")
        u.bal(wallet, coin).available += BigDecimal(amount)
        UserSocket.wallet(u, coin)
    }

    /** A deposit as the chain would report it: a deposit record, the credit and a message. */
    fun deposit(account: String, coin: String, amount: String): Long = synchronized(State) {
        val u = State.findUser(account) ?: error("no user $account")
        AssetsOps.deposit(u, State.market.coin(coin) ?: error("no coin $coin"), BigDecimal(amount)).id
    }

    /**
     * A buy or sell of crypto with fiat as the card partner reports it (payment state initiated, processing,
     * approved, declined, cancelled or refunded); an approved one moves the coins of the fiat account.
     */
    fun fiatOrder(account: String, coin: String, fiatAmount: String, buy: Boolean = true, state: String = "approved", fiat: String = "USD"): Long =
        synchronized(State) { AssetsOps.fiatOrder(State.findUser(account) ?: error("no user $account"), coin, dec(fiatAmount), buy, state, fiat).id }

    fun balance(account: String, coin: String, wallet: String = "spot"): Bal = synchronized(State) {
        val b = (State.findUser(account) ?: error("no user $account")).bal(wallet, coin)
        Bal(b.available, b.frozen)
    }

    /** Moves a pair's last price; open orders that it crosses fill and alerts it reaches fire. */
    fun setPrice(symbol: Int, price: String) = synchronized(State) { Matching.setPrice(symbol, BigDecimal(price)) }

    fun price(symbol: Int): String = synchronized(State) { State.market.pair(symbol)?.price ?: "" }

    /** A login QR code as a web page would show it; the app's scanner approves or refuses it. */
    fun newLoginQr(ip: String = "203.0.113.7", city: String = "Berlin", country: String = "Germany", browser: String = "Chrome 120"): String =
        synchronized(State) { QrLogin("qr" + State.token(24), ip, city, country, browser).also { State.qrLogins[it.code] = it }.code }

    /** "1" waiting, "2" approved (then userId is set), "3" refused. */
    fun loginQrStatus(code: String): String? = synchronized(State) { State.qrLogins[code]?.status }

    /** Ends a third-party KYC check the app started: level 2 on a pass, status failed otherwise. */
    fun finishKyc(account: String, pass: Boolean) = synchronized(State) {
        val u = State.findUser(account) ?: error("no user $account")
        if (pass) { u.kycLevel = 2; u.kycStatus = 1 } else u.kycStatus = 3
    }

    /** Makes login and register answer -3501 until a captcha token (gwToken) comes with them. */
    fun requireCaptcha(on: Boolean) = synchronized(State) { State.captchaRequired = on }

    fun userId(account: String): Int? = synchronized(State) { State.findUser(account)?.id }

    // ---- transport ----

    private fun handle(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = URLDecoder.decode(url.encodedPath, "UTF-8").trim().trim('/')
        if (r.getHeader("Upgrade").equals("websocket", true)) return MarketSocket.upgrade(path)
        if (r.method == "GET" && path.startsWith("static/")) return Content.image(path)
        val body = r.body.readUtf8()
        val type = r.getHeader("Content-Type") ?: ""
        val form = if (type.startsWith("application/x-www-form-urlencoded")) parseForm(body) else emptyMap()
        val query = url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }
        val call = Call(r.method ?: "GET", path, query, form, r.headers, body)
        val route = routes["${call.method} $path"]
            ?: if (type.startsWith("multipart/") && call.method == "POST") routes["POST user-center/file/upload"] else null
        val (status, json) = synchronized(State) {
            requests += "${call.method} $path"
            if (route == null) 404 to envelope(Err.NOT_FOUND, "no such endpoint: ${call.method} /$path", emptyMap<String, Any>())
            else try {
                if (route.auth) {
                    call.user
                    if (checkSign && call.method == "POST" && form.isNotEmpty() && (!form.containsKey("sign") || form["timestamp"].isNullOrEmpty()))
                        fail(Err.SIGN, "sign and timestamp are required")
                }
                when (val data = route.handler(call)) {
                    is Raw -> 200 to gson.toJson(data.body)
                    else -> 200 to envelope(0, "success", data)
                }
            } catch (e: ApiError) {
                200 to envelope(e.code, e.message ?: "", e.data)
            }
        }
        log("${call.method} /$path -> ${if (status == 404) "404 (not served)" else json.take(160)}")
        return MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json;charset=UTF-8").setBody(json)
    }

    private fun envelope(code: Int, msg: String, data: Any?): String = gson.toJson(linkedMapOf(
        "code" to code, "msg" to msg, "subMsg" to "", "success" to (code == 0), "what" to "",
        "data" to if (code == 0) data else (data ?: emptyMap<String, Any>())
    ))

    fun toJson(value: Any?): String = gson.toJson(value)

    fun parseJson(text: String) = runCatching { JsonParser.parseString(text) }.getOrNull()

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        val k = if (i < 0) it else it.substring(0, i)
        val v = if (i < 0) "" else it.substring(i + 1)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    fun buffer(bytes: ByteArray) = Buffer().write(bytes)
}

private fun Call.account() = str("account").also { State.findUser(it) ?: fail(Err.NO_USER, "no user $it") }

/** Hooks for a manual run (not servers the app calls): the last code sent, a price move, a deposit, and what outside parties do. */
val devRoutes = listOf(
    get("stub/code", auth = false) { StubServer.lastCode(str("account")) ?: fail(Err.NOT_FOUND, "no code sent to ${str("account")}") },
    post("stub/price", auth = false) { Matching.setPrice(int("symbol"), amount("price")); State.market.pair(int("symbol"))?.price },
    post("stub/deposit", auth = false) {
        val u = State.findUser(str("account")) ?: fail(Err.NO_USER, "no user ${str("account")}")
        AssetsOps.deposit(u, State.market.coin(str("coin")) ?: fail(Err.PARAM, "unknown coin"), amount("amount")).id
    },
    post("stub/kyc", auth = false) { StubServer.finishKyc(account(), str("pass") == "true"); null },
    post("stub/fiat-order", auth = false) { StubServer.fiatOrder(account(), str("coin"), str("fiatAmount"), p("buy") != "false", p("state") ?: "approved") },
    post("stub/login-qr", auth = false) { StubServer.newLoginQr() },
    get("stub/login-qr", auth = false) { StubServer.loginQrStatus(str("code")) ?: fail(Err.NOT_FOUND, "no login code ${str("code")}") },
    post("stub/ip", auth = false) { State.ipCountry = str("country").uppercase(); State.ipCountry }
)

/**
 * Runs the stand-in until stopped: `main [port]`, or -Dstub.port=PORT (a free port when neither is
 * given). Users who register get data.json's signupBonus in their spot account, so the app can trade at once.
 */
fun main(args: Array<String>) {
    StubServer.start((args.firstOrNull() ?: System.getProperty("stub.port"))?.toIntOrNull() ?: 0)
    synchronized(State) { State.bonus = true }
    println("[stub-server] running; stop with Ctrl-C")
    Thread.currentThread().join()
}
