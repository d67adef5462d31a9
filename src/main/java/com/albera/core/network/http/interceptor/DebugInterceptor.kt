/*
 * Moves each request whose host differs from ApiEndpoints.apiUrl onto that URL's scheme, host and
 * port, keeping path and query. Any other request passes on rebuilt but unchanged.
 */
package com.albera.core.network.http.interceptor

import com.albera.core.config.ApiEndpoints
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class DebugInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        val builder: Request.Builder = request.newBuilder()
        // Redirect requests to the configured API endpoint
        if (request.url.host != ApiEndpoints.apiUrl) {
            // toHttpUrl throws IllegalArgumentException unless apiUrl is a well-formed http or
            // https URL.
            val newHost = ApiEndpoints.apiUrl.toHttpUrl()
            return chain.proceed(
                builder.url(
                    request.url.newBuilder()
                        .scheme(newHost.scheme)
                        .host(newHost.host)
                        .port(newHost.port)
                        .build()
                ).build()
            )
        }
        request = builder.build()
        return chain.proceed(request)
    }
}
