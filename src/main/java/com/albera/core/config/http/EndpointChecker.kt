/*
 * Picks the API and WebSocket host by probing the .cool host and then the .com host on a
 * background thread, and writes the result into ApiEndpoints. checkEndpoints skips the dev/test
 * URLs, uses a flag to stop runs from overlapping, and hands off to probeEndpoints. That method
 * resets RetrofitProvider after each probe that gets a response, so later API calls are rebuilt
 * against the new URL. The object also checks hosts against a fixed allow list and turns relative
 * paths into absolute API URLs.
 */
package com.albera.core.config.http

import com.albera.core.config.ApiEndpoints
import com.albera.core.util.IoExecutor
import java.io.IOException
import java.net.UnknownHostException
import okhttp3.Request

/**
 * API/WS 端点可达性管理器
 * 双域名探测优先级：dev/test > .cool > .com
 */
object EndpointChecker {

    @Volatile
    private var checking = false

    /**
     * 异步检查端点可达性
     * @param callback 完成回调
     */
    fun checkEndpoints(callback: (() -> Unit)? = null) {
        val currentUrl = ApiEndpoints.apiUrl
        // dev/test 环境跳过检查
        if (currentUrl == "https://api-app.tradehubtest.com.example"
            || currentUrl == "https://api.tradehub-dev.com.example") {
            callback?.invoke()
            return
        }

        // 防重复检查
        if (checking) return
        // Cleared only at the end of probeEndpoints, so a call made while a probe runs returns at
        // once and its callback is never invoked.
        checking = true

        IoExecutor.getInstance().execute {
            probeEndpoints(callback)
        }
    }

    private fun probeEndpoints(callback: (() -> Unit)?) {
        // 优先探测 .cool 域名
        var coolReachable = false
        try {
            val request = Request.Builder().url("https://api-app.tradehub.cool.example").build()
            val response = OkHttpClientFactory.getInstance()
                .createClient(false)
                .newCall(request)
                .execute()

            // Any non-200 from .cool switches to .com right away; the .com probe below still runs
            // because coolReachable stays false.
            if (response.code == 200) {
                coolReachable = true
                ApiEndpoints.apiUrl = "https://api-app.tradehub.cool.example"
                ApiEndpoints.wsUrl = "wss://ws-manager-compress.tradehub.cool.example"
            } else {
                // 回退到 .com 域名
                ApiEndpoints.apiUrl = "https://api-app.tradehub.com.example"
                ApiEndpoints.wsUrl = "wss://ws-manager-compress.tradehub.com.example"
            }
            response.close()
            // 重置 Retrofit 以使用新 URL
            RetrofitProvider.getInstance().reset()
        } catch (e: IOException) {
            // coolReachable 保持 false
        }

        // 如果 .cool 不可达，探测 .com
        if (!coolReachable) {
            try {
                val request = Request.Builder().url("https://api-app.tradehub.com.example").build()
                val response = OkHttpClientFactory.getInstance()
                    .createClient(false)
                    .newCall(request)
                    .execute()
                // If .com also fails, the URLs keep whatever the .cool step left: .com after a
                // non-200, or unchanged after an IOException.
                if (response.code == 200) {
                    ApiEndpoints.apiUrl = "https://api-app.tradehub.com.example"
                    ApiEndpoints.wsUrl = "wss://ws-manager-compress.tradehub.com.example"
                }
                response.close()
                RetrofitProvider.getInstance().reset()
            } catch (e: IOException) {
            }
        }

        callback?.invoke()
        checking = false
    }

    /**
     * 检查主机是否属于白名单域名
     */
    fun isWhitelistedHost(host: String?): Boolean {
        return host == "support.token-fund.example"
                || host == "www.tradehub.com.example"
                || host == "h5.tradehub.com.example"
    }

    /**
     * 解析 URL（相对路径转绝对路径）
     */
    @JvmStatic
    fun resolveUrl(url: String): String {
        // Any string beginning with http, https included, is returned as is; e.g. 'v1/x' and
        // '/v1/x' both become apiUrl + '/v1/x'.
        if (url.startsWith("http") || url.startsWith("https")) return url
        return if (url.startsWith("/")) {
            ApiEndpoints.apiUrl + url
        } else {
            ApiEndpoints.apiUrl + "/" + url
        }
    }
}
