/*
 * Shared Retrofit failure handling: an unknown host triggers an endpoint check, and other failures
 * show a short localized toast.
 */
package com.albera.core.network.http.interceptor

import android.widget.Toast
import com.albera.core.BaseApplication
import com.albera.core.config.http.EndpointChecker
import retrofit2.Call
import retrofit2.Callback
import java.net.UnknownHostException

/**
 * handle http onFailure
 */
abstract class BaseCallback<T> : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        if (t is UnknownHostException) {
            EndpointChecker.checkEndpoints()
        } else if (t !is EmptyException) {
            Toast.makeText(
                BaseApplication.getApplication(),
                ErrorMessages.getErrorMessage(),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}
