/*
 * Handles the asynchronous access-token refresh started by Provider. On a successful body, it
 * writes the new token and salt onto the session user, persists that user, and records the refresh
 * time.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.RefreshedAccessToken
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import retrofit2.Call
import retrofit2.Response

internal class RefreshTokenCallback : BaseCallback<BaseRespondModel<RefreshedAccessToken?>>() {
    override fun onResponse(
        call: Call<BaseRespondModel<RefreshedAccessToken?>>,
        response: Response<BaseRespondModel<RefreshedAccessToken?>>
    ) {
        val body = response.body()
        // Failed or empty responses write nothing, so lastTokenRefreshTime stays old and the next
        // check retries.
        if (body != null && body.success) {
            val user = UserSessionManager.getUser()
            val data = body.data
            // A successful body without data leaves the session's tokens as they are.
            if (user != null && data != null) {
                // The access token is stored in secondaryUrl and the salt in primaryUrl. These
                // fields are what the rest of the session reads.
                user.secondaryUrl = data.accessToken
                user.primaryUrl = data.accessSalt
                LocalStore.getInstance().saveUser(user)
            }
            // This is recorded on any successful body, even one without data, so Provider waits
            // again before the next refresh.
            LocalStore.getInstance()
                .putConfig("lastTokenRefreshTime", java.lang.System.currentTimeMillis().toString())
        }
    }
}
