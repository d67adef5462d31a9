/*
 * Handles the withdraw-limit response for AssetsViewModel.requestWithdrawLimit. On a non-null
 * body, it replaces the data with the given coin when one exists and posts the whole response to
 * withdrawLimitLiveData. A null body posts nothing.
 */
package com.albera.bitmarket.biz.account.assets

import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import retrofit2.Call
import retrofit2.Response

internal class WithdrawLimitCallback(
    private val coin: AssetCoin?,
    private val viewModel: AssetsViewModel
) :
    BaseCallback<BaseRespondModel<Any?>>() {
    override fun onResponse(
        call: Call<BaseRespondModel<Any?>>,
        response: Response<BaseRespondModel<Any?>>
    ) {
        val respondModel = response.body()

        respondModel?.apply {
            coin?.let { respondModel.data = it }
            viewModel.withdrawLimitLiveData.postValue(respondModel)
        }
    }
}
