// Stand-in for the exchange's identity (KYC) servers: level 1 from name, birthday (18 or older) and a
// supported country; level 2 through the third-party check the app starts (ended by StubServer.finishKyc
// or POST stub/kyc, as the provider's callback would); the legacy ID-photo submission and uploads.
// kycStatus is the level-2 check's: 0 none started, 5 with the provider, 2 under review, 1 passed, 3 failed.
package stubs.server

import java.time.LocalDate
import java.time.Period

private fun supported() = State.market.countries.map { it.code }.filter { it !in State.market.forbiddenCountries }

private fun kycInfo(u: User) = mapOf("birthday" to u.birthday, "country" to u.country, "identityBackImageId" to "", "identityFrontImageId" to "",
    "identityHandheldImageId" to "", "identityNo" to "", "identityType" to 1, "kycStatus" to u.kycStatus, "realName" to u.realName, "sex" to 0)

private fun feedback(u: User) = if (u.kycStatus == 3) "Verification failed" else null

val kycRoutes = listOf(
    get("user-center/kyc/info/simple") {
        mapOf("kycLevel" to user.kycLevel, "kycStatus" to user.kycStatus, "platformType" to "3", "country" to user.country,
            "auditFeedbackMessage" to feedback(user), "auditFeedbackMessageDetail" to feedback(user)?.let { "Please try again." })
    },
    get("user-center/kyc/country/supported", auth = false) { mapOf("countryList" to supported()) },
    post("user-center/kyc/primary/apply") {
        val u = user
        if (u.kycLevel >= 1) fail(Err.PARAM, "already verified")
        val born = runCatching { LocalDate.parse(str("birthday").trim()) }.getOrNull() ?: fail(Err.PARAM, "birthday must be yyyy-MM-dd")
        if (Period.between(born, LocalDate.now()).years < 18) fail(Err.KYC, "you must be 18 or older")
        val country = str("country").uppercase()
        if (country !in supported()) fail(Err.KYC, "country not supported")
        u.realName = "${str("firstName")} ${str("lastName")}"
        u.birthday = born.toString()
        u.country = country
        u.kycLevel = 1
        u.kycStatus = 0
        Content.message(u, "Identity verified", "Level 1 verification passed.", null)
        null
    },
    get("user-center/kyc/third-party/init") {
        val u = user
        if (u.kycLevel < 1) fail(Err.KYC, "complete level 1 first")
        if (u.kycLevel >= 2) fail(Err.PARAM, "already verified")
        u.kycOrder = "kyc" + State.token(20)
        u.kycStatus = 5
        mapOf("orderId" to u.kycOrder)
    },
    post("user-center/kyc/third-party/rollback") {
        val u = user
        if (u.kycOrder.isEmpty() || u.kycOrder != p("orderId")) fail(Err.NOT_FOUND, "no such verification")
        u.kycOrder = ""
        u.kycStatus = 0
        null
    },
    post("user-center/kyc-create") {
        val u = user
        u.realName = str("realName")
        u.birthday = p("birthday") ?: u.birthday
        u.country = p("country") ?: u.country
        listOf("identityFrontImageId", "identityBackImageId").forEach { if (p(it) !in State.uploads.keys) fail(Err.PARAM, "$it is not an uploaded file") }
        u.kycStatus = 2
        null
    },
    get("user-center/kyc-info") {
        mapOf("auditFeedbackMessage" to feedback(user), "auditFeedbackMessageDetail" to null, "kycInfo" to kycInfo(user), "kycStatus" to user.kycStatus)
    },
    post("user-center/file/upload") {
        if (!body.contains("filename=")) fail(Err.PARAM, "a file is required")
        "img" + State.token(16).also { State.uploads["img$it"] = user.id }
    }
)
