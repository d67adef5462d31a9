/*
 * Signs logged-in POST form requests by rebuilding the form with a timestamp and a digest of the
 * non-empty parameters, timestamp and user's primaryUrl. Any other request passes on unchanged.
 */
package com.albera.core.network.http.interceptor

import com.albera.core.util.CryptoHelper
import com.albera.core.util.UserSessionManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class SignInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()
        if (request.method == "POST" && UserSessionManager.isLoggedIn()) {
            val body = request.body
            if (body is FormBody) {
                val formBodyBuilder = FormBody.Builder()
                val parameters = HashMap<String, String>()
                for (i in 0 until body.size) {
                    // Empty values stay in the form but are left out of the signed string.
                    if (body.value(i).isNotEmpty()) {
                        parameters[body.name(i)] = body.value(i)
                    }
                    formBodyBuilder.add(body.name(i), body.value(i))
                }
                // A form already holding a non-empty sign is sent unchanged.
                if (parameters.containsKey("sign")) {
                    return chain.proceed(builder.build())
                }
                var paramsStr = ""
                // Pairs follow HashMap iteration order, not key order; a=1 and b=2 give a=1&b=2&
                // before trimming.
                for (key in parameters.keys.toList()) {
                    paramsStr += key + '=' + parameters[key] + '&'
                }
                // With no non-empty values the string stays empty.
                if (paramsStr.endsWith("&")) {
                    paramsStr = paramsStr.substring(0, paramsStr.length - 1)
                }
                val timestamp = System.currentTimeMillis()
                val sign =
                    CryptoHelper.getInstance()
                        .digestString(paramsStr + timestamp + UserSessionManager.getUser()!!.primaryUrl)
                formBodyBuilder.add("timestamp", timestamp.toString())
                formBodyBuilder.add("sign", sign)
                request = builder.post(formBodyBuilder.build()).build()
                return chain.proceed(request)
            }
        }
        return chain.proceed(builder.build())
    }
}
