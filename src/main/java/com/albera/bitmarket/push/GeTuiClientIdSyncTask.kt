package com.albera.bitmarket.push

import com.albera.core.BaseApplication
import com.albera.core.config.ApiUrls
import com.albera.core.config.http.HttpManager
import com.albera.core.util.AccountStore
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class GeTuiClientIdSyncTask(private val clientId: String) : Runnable{
    override fun run() {
        var url: String
        if(AccountStore.isLoggedIn()) {
            url =
                ApiUrls.baseUrl + "/notification/getui/clientid/sync/logged?clientId=" + clientId + "&type=" + "1"
        }
        else {
            url =
                ApiUrls.baseUrl + "/notification/getui/clientid/sync/unlogged?clientId=" + clientId + "&type=" + "1"
        }
        val data = "{\"clientId\":\"" + clientId + "\",\"type\":\"1\"}"
        val request = Request.Builder().url(url)
            .post(data.toRequestBody())
            .build()

        HttpManager.instance.okHttpClient.newCall(request).execute()

        if(AccountStore.isLoggedIn()){
            url = ApiUrls.baseUrl + "/user-center/user/ext/lang?local=" + BaseApplication.getApplication().mLocalConfig.localKey
            val req2 = Request.Builder().url(url)
                .post(("{\"local\":\"" + BaseApplication.getApplication().mLocalConfig.localKey + "\"}").toRequestBody())
                .build()

            HttpManager.instance.okHttpClient.newCall(req2).execute()

            url = ApiUrls.baseUrl + "/user-center/user/ext/client?type=1"
            val req3 = Request.Builder().url(url)
                .post("{\"local\":\"1\"}"
                    .toRequestBody())
                .build()

            HttpManager.instance.okHttpClient.newCall(req3).execute()
        }

    }
}
