// Stand-in for the exchange's content and notification servers: banners, toolbar widgets, the notice
// popup, the message centre, the app-update check, push-token sync, the caller's IP and the region
// lists, and small generated images for every icon path.
package stubs.server

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater
import okhttp3.mockwebserver.MockResponse

object Content {
    /** Push tokens (Firebase) and client ids (GeTui) synced, with the login name of the user who synced each ("" for a guest). */
    val pushTokens = mutableMapOf<String, String>()

    fun message(u: User, title: String, content: String, url: String?) {
        State.messages += Msg(State.messages.size + 1, u.id, title, content, url)
    }

    fun msgJson(m: Msg) = mapOf("content" to m.content, "createTime" to m.time, "pushTime" to m.time, "haveRead" to m.read,
        "msgId" to m.id, "title" to m.title, "url" to m.url)

    /** A 16x16 PNG whose colour follows the path, so every coin and banner gets its own. */
    fun image(path: String): MockResponse {
        val h = path.hashCode()
        val raw = ByteArrayOutputStream()
        repeat(16) { raw.write(0); repeat(16) { raw.write(h shr 16); raw.write(h shr 8); raw.write(h) } }
        fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            out.write(int(data.size)); out.write(type.toByteArray()); out.write(data); out.write(int(crc.value.toInt()))
        }
        val zipped = Deflater().run { setInput(raw.toByteArray()); finish(); ByteArray(4096).let { it.copyOf(deflate(it)) } }
        val png = ByteArrayOutputStream()
        png.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk(png, "IHDR", int(16) + int(16) + byteArrayOf(8, 2, 0, 0, 0))
        chunk(png, "IDAT", zipped)
        chunk(png, "IEND", ByteArray(0))
        return MockResponse().setHeader("Content-Type", "image/png").setBody(StubServer.buffer(png.toByteArray()))
    }

    private fun int(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())
}

private fun Call.pushSync(): Any? {
    (p("firebaseToken") ?: p("clientId"))?.let { Content.pushTokens[it] = userOrNull?.loginName ?: "" }
    StubServer.log("push token ${p("firebaseToken") ?: p("clientId") ?: "-"} synced for ${userOrNull?.loginName ?: "a guest"}")
    return null
}

private fun Call.setLang(): Any? {
    userOrNull?.lang = str("local")
    return null
}

private val pushRoutes = listOf("notification/firebase/sync/logged", "notification/firebase/sync/unlogged",
    "notification/getui/clientid/sync/logged", "notification/getui/clientid/sync/unlogged")
    .flatMap { listOf(get(it, auth = false) { pushSync() }, post(it, auth = false) { pushSync() }) }

val contentRoutes = pushRoutes + listOf(
    get("", auth = false) { mapOf("service" to "exchange stand-in") },
    get("content/banner", auth = false) {
        mapOf("bannerList" to State.market.banners.map { mapOf("url" to it.url, "bannerImageUrl" to it.image, "remark" to (it.remark ?: "")) },
            "noticeList" to State.market.notices.map { mapOf("url" to it.url, "name" to it.name) })
    },
    get("content/toolbar", auth = false) {
        mapOf("toolbarList" to State.market.toolbar.map { mapOf("name" to it.name, "toolbarImageUrl" to it.image, "url" to it.url) })
    },
    get("content/popup", auth = false) { State.market.popup },
    get("content/msg/push/list") {
        val mine = State.messages.filter { it.userId == user.id }.reversed()
        val (items, page) = paged(mine)
        mapOf("currentPage" to page["currentPage"], "pageSize" to page["pageSize"], "totalCount" to page["totalCount"],
            "totalPage" to page["totalPage"], "unreadCount" to mine.count { !it.read }, "msgList" to items.map { Content.msgJson(it) })
    },
    get("content/msg/push/get") {
        val m = State.messages.firstOrNull { it.id == int("msgId") && it.userId == user.id } ?: fail(Err.NOT_FOUND, "no message")
        Content.msgJson(m)
    },
    post("content/msg/push/read") {
        val m = State.messages.firstOrNull { it.id == int("msgId") && it.userId == user.id } ?: fail(Err.NOT_FOUND, "no message")
        m.read = true
        null
    },
    get("content/app-update-version", auth = false) { State.market.version },
    get("user-center/sensors/user/track") { mapOf("userId" to user.id) },
    get("user-center/user/ext/lang", auth = false) { setLang() },
    post("user-center/user/ext/lang", auth = false) { setLang() },
    get("user-center/user/ext/client", auth = false) { null },
    post("user-center/user/ext/client", auth = false) { null },
    get("user-center/current-ip", auth = false) {
        val c = State.market.countries.firstOrNull { it.code == State.ipCountry } ?: State.market.countries.first { it.code !in State.market.forbiddenCountries }
        mapOf("ip" to "127.0.0.1", "type" to "ipv4", "city" to "", "continentCode" to "", "continentName" to "", "countryCode" to c.code,
            "countryName" to c.name, "regionCode" to "", "regionName" to "")
    },
    get("user-center/settings/forbidden/ip/country", auth = false) { mapOf("countryList" to State.market.forbiddenCountries) },
    get("user-center/settings/forbidden/country", auth = false) { mapOf("countryList" to State.market.forbiddenCountries) }
)
