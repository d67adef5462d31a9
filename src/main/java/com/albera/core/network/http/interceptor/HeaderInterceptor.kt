/*
 * Adds the configured headers, the current local key as X-BM-LOCAL, and the logged-in user's
 * secondaryUrl as Authorization to every request.
 */
package com.albera.core.network.http.interceptor

import com.albera.core.BaseApplication
import com.albera.core.util.UserSessionManager
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(
    private val headers: MutableMap<String, String>
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val localKey = BaseApplication.getApplication().mLocalConfig.localKey
        // This writes into the map passed in, so the key stays there and is refreshed on each
        // request.
        headers["X-BM-LOCAL"] = localKey
        for (key in headers.keys) {
            builder.addHeader(key, headers[key] ?: error(" "))
        }
        UserSessionManager.getUser()?.secondaryUrl?.let {
            builder.addHeader("Authorization", it)
        }
        return chain.proceed(builder.build())
    }
}
