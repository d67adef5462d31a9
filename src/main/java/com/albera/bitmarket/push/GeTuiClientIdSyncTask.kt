/*
 * Reports the push client id to the backend, choosing the logged-in or logged-out sync endpoint
 * from the current session. The id and a fixed type of 1 are sent both in the query string and in
 * a JSON body. When the user is logged in, two more posts follow: one with the current locale key
 * and one with the client type. Every call blocks on execute, so run must not be called on the
 * main thread.
 */
package com.albera.bitmarket.push

import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.util.UserSessionManager
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class GeTuiClientIdSyncTask(private val clientId: String) : Runnable{
    override fun run() {
        var url: String
        if(UserSessionManager.isLoggedIn()) {
            url =
                ApiEndpoints.apiUrl + "/notification/getui/clientid/sync/logged?clientId=" + clientId + "&type=" + "1"
        }
        else {
            url =
                ApiEndpoints.apiUrl + "/notification/getui/clientid/sync/unlogged?clientId=" + clientId + "&type=" + "1"
        }
        val data = "{\"clientId\":\"" + clientId + "\",\"type\":\"1\"}"
        val request = Request.Builder().url(url)
            .post(data.toRequestBody())
            .build()

        // The response is closed unread because only the send matters, and an exception from any
        // call exits run before the later requests are sent.
        OkHttpClientFactory.getInstance().createClient().newCall(request).execute().close()

        if(UserSessionManager.isLoggedIn()){
            url = ApiEndpoints.apiUrl + "/user-center/user/ext/lang?local=" + BaseApplication.getApplication().mLocalConfig.localKey
            val req2 = Request.Builder().url(url)
                .post(("{\"local\":\"" + BaseApplication.getApplication().mLocalConfig.localKey + "\"}").toRequestBody())
                .build()

            OkHttpClientFactory.getInstance().createClient().newCall(req2).execute().close()

            url = ApiEndpoints.apiUrl + "/user-center/user/ext/client?type=1"
            val req3 = Request.Builder().url(url)
                .post("{\"local\":\"1\"}"
                    .toRequestBody())
                .build()

            OkHttpClientFactory.getInstance().createClient().newCall(req3).execute().close()
        }

    }
}
