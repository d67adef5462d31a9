// Stand-in for the exchange's security servers: SMS and e-mail codes (logged, kept for tests), the
// MFA check that hands out mfaTokens, password forget/reset/modify, and phone, e-mail and Google
// Authenticator binding (TOTP checked for real, RFC 6238).
package stubs.server

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun secret(): String = (1..16).map { ALPHABET[State.random.nextInt(32)] }.joinToString("")

    /** The 6-digit code of a base32 secret for a 30-second step (HMAC-SHA1). */
    fun code(secret: String, step: Long = now() / 30_000): String {
        var bits = 0
        var value = 0
        val key = mutableListOf<Byte>()
        for (ch in secret.uppercase().filter { it in ALPHABET }) {
            value = (value shl 5) or ALPHABET.indexOf(ch)
            bits += 5
            if (bits >= 8) { key += (value shr (bits - 8) and 0xff).toByte(); bits -= 8 }
        }
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        val h = mac.doFinal(ByteArray(8) { (step shr (56 - 8 * it)).toByte() })
        val o = h[19].toInt() and 0xf
        val n = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return "%06d".format(n % 1_000_000)
    }

    /** Accepts the code of the current step or of the step before or after it. */
    fun check(secret: String, code: String?) = code != null && (-1L..1L).any { code(secret, now() / 30_000 + it) == code.trim() }
}

private fun norm(biz: String?) = (biz ?: "").trim().trim('/').lowercase()

fun needs(u: User) = Triple(u.phone.isNotEmpty(), u.email.isNotEmpty(), u.google != null)

/** The shape shared by MFAInfo, ForgetResponse, ModifyPassword and the bind results. */
fun mfaInfo(u: User, need: Triple<Boolean, Boolean, Boolean>, scyToken: String, mfaToken: String? = null) = mapOf(
    "areaCode" to u.areaCode, "bindType" to when { need.third -> 22; need.first -> 21; need.second -> 23; else -> 0 },
    "needPhoneCode" to need.first, "needEmailCode" to need.second, "needTotpCode" to need.third, "needLoginPassword" to false,
    "phone" to maskPhone(u.phone), "email" to maskEmail(u.email), "scyToken" to scyToken, "mfaToken" to mfaToken
)

fun newScy(u: User, biz: String) = State.token().also { State.mfa["scy:$it"] = Mfa(u.id, biz) }

/** Takes the mfaToken a protected call carries; it must come from this user's MFA check for one of the biz types. */
fun Call.useMfa(u: User, vararg bizTypes: String) {
    val t = p("mfaToken") ?: fail(Err.MFA, "verification required")
    val m = State.mfa["mfa:$t"]
    if (m == null || m.userId != u.id || bizTypes.none { norm(it) == norm(m.bizType) }) fail(Err.MFA, "verification expired")
    State.mfa.remove("mfa:$t")
}

/** The user a security call is about: from its scyToken when it has one, else from its session. */
private fun Call.subject(): kotlin.Pair<User, String?> {
    p("scyToken")?.let { t ->
        val m = State.mfa["scy:$t"] ?: fail(Err.MFA, "security token expired")
        return (State.user(m.userId) ?: fail(Err.NO_USER, "account not found")) to m.bizType
    }
    return user to null
}

private fun Call.sendCode(channel: String): Any? {
    val biz = p("operationBizType") ?: p("type") ?: "VERIFY"
    val target = p(if (channel == "SMS") "phone" else "email")
    if (target != null) {
        val area = p("areaCode") ?: userOrNull?.areaCode ?: ""
        State.sendCode(channel, target, area, biz)
    } else {
        val u = subject().first
        val to = if (channel == "SMS") u.phone else u.email
        if (to.isEmpty()) fail(Err.PARAM, "no ${if (channel == "SMS") "phone" else "e-mail"} bound")
        State.sendCode(channel, to, u.areaCode, biz)
    }
    return null
}

private fun Call.validate(): Any {
    val (u, scyBiz) = subject()
    val biz = p("operationBizType") ?: scyBiz ?: fail(Err.PARAM, "operationBizType is required")
    val need = needs(u)
    val given = listOf("phoneCode", "emailCode", "totpCode").any { p(it) != null }
    if (!given && (need.first || need.second || need.third)) return mfaInfo(u, need, p("scyToken") ?: "")
    if (need.first && !State.checkCode(u.phone, u.areaCode, p("phoneCode"))) fail(Err.WRONG_CODE, "wrong SMS code")
    if (need.second && !State.checkCode(u.email, "", p("emailCode"))) fail(Err.WRONG_CODE, "wrong e-mail code")
    if (need.third && !Totp.check(u.google!!, p("totpCode"))) fail(Err.WRONG_CODE, "wrong Google code")
    val token = State.token()
    State.mfa["mfa:$token"] = Mfa(u.id, biz)
    return mfaInfo(u, need, p("scyToken") ?: "", token)
}

/** Sets a new password from a PASSWORD_FORGET check (scyToken + mfaToken), logging the account out everywhere. */
private fun Call.resetPassword(): Any? {
    val (u, _) = subject()
    useMfa(u, "PASSWORD_FORGET")
    State.mfa.remove("scy:${p("scyToken")}")
    u.password = str("newPwd")
    State.sessions.values.removeIf { it.userId == u.id }
    return null
}

/** The two-step bind: the new factor's code first (answering which checks remain), then again with the mfaToken. */
private fun Call.bind(biz: String, checkNew: (User) -> Unit, apply: (User) -> Unit): Any {
    val u = user
    checkNew(u)
    if (p("mfaToken") == null) return mfaInfo(u, needs(u), newScy(u, biz))
    useMfa(u, biz)
    apply(u)
    return mfaInfo(u, Triple(false, false, false), p("scyToken") ?: newScy(u, biz))
}

private fun Call.bindPhone(biz: String) = bind(biz, {
    val other = State.findUser(str("phone"), p("areaCode"))
    if (other != null && other.id != it.id) fail(Err.USER_EXISTS, "phone already used")
    if (!State.checkCode(str("phone"), p("areaCode") ?: "", p("phoneCode"))) fail(Err.WRONG_CODE, "wrong SMS code")
}) { u ->
    if (u.loginType == "PHONE" && u.loginName == u.phone) u.loginName = str("phone")
    u.phone = str("phone"); u.areaCode = p("areaCode") ?: u.areaCode
}

private fun Call.bindEmail(biz: String) = bind(biz, {
    val other = State.findUser(str("email"))
    if (other != null && other.id != it.id) fail(Err.USER_EXISTS, "e-mail already used")
    if (!State.checkCode(str("email"), "", p("emailCode"))) fail(Err.WRONG_CODE, "wrong e-mail code")
}) { u ->
    if (u.loginType == "EMAIL" && u.loginName == u.email) u.loginName = str("email")
    u.email = str("email")
}

private fun Call.bindGoogle(biz: String) = bind(biz, {
    val secret = it.pendingGoogle ?: fail(Err.PARAM, "generate a Google key first")
    if (!Totp.check(secret, p("totpCode") ?: p("code"))) fail(Err.WRONG_CODE, "wrong Google code")
}) { u -> u.google = u.pendingGoogle; u.pendingGoogle = null }

val securityRoutes = listOf(
    post("user-center/send-sms", auth = false) { sendCode("SMS") },
    post("user-center/send-email", auth = false) { sendCode("EMAIL") },
    post("user-center/send-sms-with-scy", auth = false) { sendCode("SMS") },
    post("user-center/send-email-with-scy", auth = false) { sendCode("EMAIL") },
    post("api/v3/user_send_message_code", auth = false) { sendCode("SMS") },
    post("api/v3/user_send_mail_code", auth = false) { sendCode("EMAIL") },
    post("user-center/validate/mfa-v2", auth = false) { validate() },
    post("user-center/validate/mfa-v3", auth = false) { validate() },
    post("user-center/password/forget/apply", auth = false) {
        p("gwToken")?.let { if (it !in State.gwTokens) fail(Err.CAPTCHA, "captcha required") }
        val u = State.findUser(str("loginName"), p("areaCode")) ?: fail(Err.NO_USER, "account not found")
        mfaInfo(u, needs(u), newScy(u, "PASSWORD_FORGET"))
    },
    post("user-center/password/forget/reset", auth = false) { resetPassword() },
    post("user-center/password/modify", auth = false) {
        val u = userOrNull
        if (u == null || p("originPwd") == null && p("scyToken") != null) return@post resetPassword()
        if (!u.password.equals(str("originPwd"), true)) fail(Err.WRONG_PASSWORD, "wrong password")
        str("newPwd")
        if (p("mfaToken") == null) return@post mfaInfo(u, needs(u), "")
        useMfa(u, "PASSWORD_MODIFY")
        u.password = str("newPwd")
        null
    },
    post("user-center/phone-bind") { bindPhone("PHONE_BIND") },
    post("user-center/phone-replace") { bindPhone("PHONE_REPLACE") },
    post("user-center/email-bind") { bindEmail("EMAIL_BIND") },
    post("user-center/email-replace") { bindEmail("EMAIL_REPLACE") },
    post("user-center/google-bind") { bindGoogle("GOOGLE_BIND") },
    post("user-center/google-replace") { bindGoogle("GOOGLE_REPLACE") },
    post("user-center/google-generate") {
        val secret = Totp.secret()
        user.pendingGoogle = secret
        StubServer.log("Google Authenticator secret for ${user.loginName}: $secret")
        mapOf("totpKey" to secret, "totpKeyUrl" to "otpauth://totp/Exchange:${user.loginName}?secret=$secret&issuer=Exchange")
    },
    post("api/v3/user_modify_security") {
        val u = user
        val need = needs(u)
        if (need.first && !State.checkCode(u.phone, u.areaCode, p("phoneCode")) ||
            need.second && !State.checkCode(u.email, "", p("emailCode")) || need.third && !Totp.check(u.google!!, p("totpCode")))
            fail(Err.WRONG_CODE, "wrong code")
        when (str("securityType").uppercase()) {
            "1", "PHONE" -> if (u.email.isEmpty() || u.loginType == "PHONE") fail(Err.PARAM, "the login phone stays bound") else u.phone = ""
            "2", "EMAIL" -> if (u.phone.isEmpty() || u.loginType == "EMAIL") fail(Err.PARAM, "the login e-mail stays bound") else u.email = ""
            else -> u.google = null
        }
        null
    }
)
