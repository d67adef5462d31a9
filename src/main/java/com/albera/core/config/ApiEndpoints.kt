/*
 * Holds the process-wide API, WebSocket and buy-crypto URLs as mutable static fields that the
 * networking code reads.
 */
package com.albera.core.config

/**
 * API 端点管理
 */
object ApiEndpoints {
    /**
     * Volatile because EndpointChecker rewrites this from a background thread.
     */
    @JvmField
    @Volatile
    var wsUrl = "wss://ws-manager-compress.tradehub.cool.example"

    @JvmField
    @Volatile
    var apiUrl = "https://api-app.tradehub.cool.example"

    @JvmField
    var buyCryptoUrlCn = "https://www.tradehub.com.example/buy-sell-crypto/cn"
    @JvmField
    var buyCryptoUrlEn = "https://www.tradehub.com.example/buy-sell-crypto/en"
    @JvmField
    var pendingUrl = ""

    private var sequence = 1

    @JvmStatic
    fun getBuyCryptoUrl(isCn: Boolean): String =
        if (isCn) buyCryptoUrlCn else buyCryptoUrlEn
}
