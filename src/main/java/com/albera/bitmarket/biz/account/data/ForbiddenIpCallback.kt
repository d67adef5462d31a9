/*
 * Accepts the forbidden-IP check's response and does nothing with it, because its onResponse
 * override has an empty body.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import retrofit2.Call
import retrofit2.Response

internal class ForbiddenIpCallback : BaseCallback<BaseRespondModel<Any?>>() {
    override fun onResponse(call: Call<BaseRespondModel<Any?>>, response: Response<BaseRespondModel<Any?>>) {}
}
