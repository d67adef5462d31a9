// Stand-in for the exchange's account servers: captcha, register, login (with Google or new-device
// codes), sessions, user info and level, QR login of another device, messages, invite data.
package stubs.server

import java.math.BigDecimal
import java.util.Base64

fun mask(u: User) = mapOf("phone" to maskPhone(u.phone), "email" to maskEmail(u.email), "areaCode" to u.areaCode)
fun maskPhone(p: String) = if (p.length > 6) p.take(3) + "****" + p.takeLast(4) else p
fun maskEmail(e: String) = e.indexOf('@').let { if (it > 1) e.take(1) + "***" + e.substring(it) else e }
fun tf(b: Boolean) = if (b) "T" else "F"

/** A wrong new-device code: the app shows its failure page for it (no message of its own). */
private const val DEVICE_REFUSED = -3007

fun basicInfo(u: User) = mapOf(
    "areaCode" to u.areaCode, "bindEmail" to tf(u.email.isNotEmpty()), "bindGoogle" to tf(u.google != null),
    "bindPhone" to tf(u.phone.isNotEmpty()), "email" to u.email, "loginName" to u.loginName, "phone" to u.phone
)

fun levelDesc() = State.market.levels.map {
    mapOf("description" to it.description, "level" to it.level, "title" to it.title, "titleLimit" to it.titleLimit)
}

fun deviceName(c: Call): String = Regex("deviceName: ([A-Za-z0-9+/=]+)").find(c.headers["User-Agent"] ?: "")
    ?.let { runCatching { String(Base64.getDecoder().decode(it.groupValues[1])) }.getOrNull() } ?: "Android"

private fun checkCaptcha(c: Call) {
    val gw = c.p("gwToken")
    if (gw != null && gw !in State.gwTokens || gw == null && State.captchaRequired) fail(Err.CAPTCHA, "captcha required")
}

private fun loginAnswer(u: User, s: Session) = mapOf(
    "accessToken" to s.token, "accessSalt" to s.salt, "basicInfo" to basicInfo(u), "bindType" to null,
    "deviceInfo" to null, "operationBizType" to null, "areaCode" to u.areaCode, "email" to u.email, "phone" to u.phone
)

private fun login(c: Call): Any {
    checkCaptcha(c)
    val u = State.findUser(c.str("loginName"), c.p("areaCode")) ?: fail(Err.NO_USER, "account not found")
    if (!u.password.equals(c.str("loginPassword"), true)) fail(Err.WRONG_PASSWORD, "wrong password")
    val step = { type: Int, extra: Map<String, Any?> ->
        mapOf("accessToken" to null, "accessSalt" to null, "basicInfo" to null, "bindType" to type,
            "operationBizType" to "LOGIN") + mask(u) + extra
    }
    val google = u.google
    val newDevice = u.devices.isNotEmpty() && c.device !in u.devices
    when {
        google != null -> {
            val code = c.p("totpCode") ?: return step(22, mapOf("deviceInfo" to null))
            if (!Totp.check(google, code)) fail(Err.WRONG_CODE, "wrong Google code")
        }
        newDevice && (u.phone.isNotEmpty() || u.email.isNotEmpty()) -> {
            val byPhone = u.phone.isNotEmpty()
            val code = c.p(if (byPhone) "phoneCode" else "emailCode")
            val info = mapOf("deviceInfo" to mapOf("deviceName" to deviceName(c), "ipAddress" to "127.0.0.1", "location" to "Local"))
            if (code == null) {
                if (byPhone) State.sendCode("SMS", u.phone, u.areaCode, "LOGIN_DEVICE") else State.sendCode("EMAIL", u.email, "", "LOGIN_DEVICE")
                return step(if (byPhone) 21 else 23, info)
            }
            if (!State.checkCode(if (byPhone) u.phone else u.email, u.areaCode, code)) fail(DEVICE_REFUSED, "device not authorised")
        }
    }
    val s = State.login(u, c.device)
    u.lastLoginIp = "127.0.0.1"
    u.lang = c.lang
    return loginAnswer(u, s)
}

private fun register(c: Call): Any {
    checkCaptcha(c)
    val name = c.str("loginName")
    val phone = c.p("loginNameType").equals("PHONE", true) || !name.contains("@")
    val area = if (phone) c.p("areaCode")?.removePrefix("+") ?: "86" else ""
    if (State.findUser(name, area) != null) fail(Err.USER_EXISTS, "account already registered")
    val password = c.str("loginPassword")
    val code = c.p(if (phone) "phoneCode" else "emailCode")
    if (code == null) {
        State.sendCode(if (phone) "SMS" else "EMAIL", name, area, "REGISTER")
        throw ApiError(Err.NEED_CODE, "verification code sent", mapOf(
            "phone" to if (phone) name else "", "email" to if (phone) "" else name, "accessToken" to "", "accessSalt" to "",
            "basicInfo" to mapOf("areaCode" to area)))
    }
    if (!State.checkCode(name, area, code)) fail(Err.WRONG_CODE, "wrong code")
    val u = State.newUser(name, if (phone) "PHONE" else "EMAIL", password, area)
    u.lang = c.lang
    c.p("introNo")?.let { no -> u.inviter = State.users.firstOrNull { it.introNo.equals(no, true) }?.id }
    if (State.bonus) State.market.signupBonus.forEach { (coin, amount) -> u.bal("spot", coin).available += dec(amount) }
    Content.message(u, "Welcome", "Your account ${u.loginName} is ready.", null)
    val s = State.login(u, c.device)
    return mapOf("accessToken" to s.token, "accessSalt" to s.salt, "phone" to u.phone, "email" to u.email, "basicInfo" to basicInfo(u))
}

fun userInfo(u: User) = mapOf(
    "accountInfo" to basicInfo(u) + mapOf("cid" to u.cid, "registerTime" to u.registerTime, "userId" to u.id,
        "userIntroNo" to u.introNo, "introUserTotal" to State.users.count { it.inviter == u.id }),
    "kycInfo" to mapOf("birthday" to u.birthday, "country" to u.country, "identityBackImageId" to "", "identityFrontImageId" to "",
        "identityHandheldImageId" to "", "identityNo" to "", "identityType" to 1, "kycStatus" to u.kycStatus,
        "realName" to u.realName, "sex" to 0),
    "levelInfo" to mapOf("fiatKycStatus" to "0", "kycStatus" to "${u.kycStatus}", "level" to u.kycLevel, "levelDesc" to levelDesc()),
    "logInfo" to mapOf("latestLoginEquipment" to u.lastLoginDevice, "latestLoginIp" to u.lastLoginIp, "latestLoginTimestamp" to u.lastLoginTime)
)

/** Commission an inviter earns: a share of the fees its invitees paid, valued in USDT. */
private fun commissions(inviter: User) = State.orders.filter { State.user(it.userId)?.inviter == inviter.id }.flatMap { o ->
    o.fills.map { f -> Triple(o.userId, (f.fee * State.usd(f.feeCoin) * BigDecimal("0.2")).scaled(8), f.time) }
}

val accountRoutes = listOf(
    get("user-center/gt/register-v2", auth = false) {
        // Tokens start with a letter: the app reads these bodies back through a map's toString and org.json.
        val challenge = "c" + State.token()
        State.challenges[challenge] = "g" + State.token(16)
        Raw(mapOf("code" to 0, "success" to true, "msg" to "success", "data" to mapOf(
            "success" to 1, "gt" to "stub", "challenge" to challenge, "new_captcha" to true, "gtSign" to State.challenges[challenge])))
    },
    post("user-center/gt/validate-v2", auth = false) {
        val ok = State.challenges[p("geetestChallenge")] == p("gtSign") && p("geetestSeccode") != null && p("geetestValidate") != null
        if (!ok) Raw(mapOf("code" to Err.CAPTCHA, "success" to false, "msg" to "captcha failed", "data" to emptyMap<String, Any>()))
        else Raw(mapOf("code" to 0, "success" to true, "msg" to "success", "data" to mapOf("gwToken" to ("gw" + State.token()).also { State.gwTokens += it })))
    },
    post("user-center/token/login", auth = false) { login(this) },
    post("user-center/token/register", auth = false) { register(this) },
    post("user-center/token/logout", auth = false) {
        listOfNotNull(p("token"), session?.token).forEach { State.sessions.remove(it) }
        null
    },
    post("gateway/token/renew") {
        val old = session!!
        State.sessions.remove(old.token)
        val s = Session(State.token(), State.token(), old.userId, old.device).also { State.sessions[it.token] = it }
        mapOf("accessSalt" to s.salt, "accessToken" to s.token, "expiresAt" to "${now() + 7 * 86_400_000L}")
    },
    get("user-center/user-info") { userInfo(user) },
    get("user-center/user-level") {
        mapOf("fiatKycStatus" to 0, "internalLevel" to user.kycLevel, "kycStatus" to user.kycStatus, "level" to user.kycLevel,
            "kycLevel" to user.kycLevel, "levelDesc" to levelDesc(), "scoreId" to null)
    },
    get("user-center/user-bind") {
        mapOf("forceReplaceGAForSecurity" to false, "hasBindEmail" to user.email.isNotEmpty(), "hasBindGA" to (user.google != null),
            "hasBindPhone" to user.phone.isNotEmpty(), "needBindEmailForWithdraw" to false, "needReplaceGAForOverdue" to false)
    },
    get("api/v3/user_login_name", auth = false) {
        if (State.findUser(str("regName"), p("areaCode")) != null) fail(Err.USER_EXISTS, "account already registered")
        null
    },
    get("gateway/token/login/qrcode/info") {
        val q = State.qrLogins[str("code")]?.takeIf { it.status == "1" } ?: fail(Err.NOT_FOUND, "QR code expired")
        mapOf("status" to q.status, "ip" to q.ip, "type" to "web", "platform" to "WEB", "continentCode" to "EU",
            "continentName" to "Europe", "countryCode" to "", "countryName" to q.country, "regionCode" to "", "regionName" to "",
            "city" to q.city, "browserVersion" to q.browser)
    },
    post("gateway/token/login/qrcode/choice") {
        val q = State.qrLogins[str("code")]?.takeIf { it.status == "1" } ?: fail(Err.NOT_FOUND, "QR code expired")
        if (p("status") == "2") { q.status = "2"; q.userId = user.id } else q.status = "3"
        null
    },
    get("api/v3/user_query_returnfee_total") {
        val all = commissions(user)
        val dayAgo = now() - 86_400_000L
        mapOf("userTotal" to all.fold(BigDecimal.ZERO) { a, t -> a + t.second }.s,
            "yesterdayTotal" to all.filter { it.third > dayAgo }.fold(BigDecimal.ZERO) { a, t -> a + t.second }.s)
    },
    get("api/v3/user_query_returnfee_ranking") {
        mapOf("data" to State.users.map { it to commissions(it).fold(BigDecimal.ZERO) { a, t -> a + t.second } }
            .filter { it.second.signum() > 0 }.sortedByDescending { it.second }.take(3)
            .map { mapOf("totalReturnFee" to it.second.s, "userLogin" to maskPhone(it.first.loginName)) })
    },
    post("api/v3/user_query_invite") {
        val (items, page) = paged(State.users.filter { it.inviter == user.id }.reversed())
        mapOf("inviteUsers" to items.map {
            mapOf("introUserTotal" to State.users.count { x -> x.inviter == it.id }, "loginName" to maskPhone(it.loginName),
                "registerTimestamp" to it.registerTime, "isFrozen" to 0)
        }, "page" to page)
    },
    get("api/v3/user_query_current_return_flow") {
        mapOf("data" to commissions(user).groupBy { it.first }.map { (id, l) ->
            mapOf("actualReturnValue" to l.fold(BigDecimal.ZERO) { a, t -> a + t.second }.s, "toUserId" to id,
                "userLoginName" to maskPhone(State.user(id)?.loginName ?: ""))
        })
    },
    get("api/v3/user_query_user_returnfee_flows") {
        val from = p("fromTimestamp")?.toLongOrNull() ?: 0L
        val to = p("toTimestamp")?.toLongOrNull() ?: Long.MAX_VALUE
        val (items, page) = paged(commissions(user).filter { it.third in from..to }.reversed())
        mapOf("page" to page, "returnCommissionFlows" to items.map {
            mapOf("actualReturnValue" to it.second.s, "dtCreate" to it.third, "toUserId" to it.first)
        })
    },
    get("api/v3/registration_frozen_history") {
        val per = State.market.inviteReward.toInt()
        val referrals = State.users.count { it.inviter == user.id && it.kycLevel > 0 }
        val pending = State.users.count { it.inviter == user.id && it.kycLevel == 0 }
        mapOf("individual" to mapOf("amount" to "$per", "coinName" to "BMX", "isFrozen" to (user.kycLevel == 0), "registerTime" to user.registerTime),
            "invitation" to mapOf("referrals" to referrals, "coinName" to "BMX", "totalAmount" to referrals * per, "frozenAmount" to pending * per))
    }
)
