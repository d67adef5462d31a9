/*
 * Loads the earn total summary and exposes it through a StateLiveData for observers.
 * fetchTotalInfo enqueues the Retrofit call, and its callback sets either data or an error on that
 * one lazily created holder.
 */
package com.albera.bitmarket.biz.earn.model

import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.earn.bean.EarnInfoBean
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel

import retrofit2.Call
import retrofit2.Response

class EarnViewModel : BaseViewModel() {

    /**
     * Created on first access. The totalInfo getter and both callbacks all go through
     * getTotalInfoState, so they share this single instance.
     */
    private val totalInfoLazy = lazy { StateLiveData<BaseRespondModel<EarnInfoBean>>() }
    private fun getTotalInfoState(): StateLiveData<BaseRespondModel<EarnInfoBean>> {
        return totalInfoLazy.value
    }
    val totalInfo: StateLiveData<BaseRespondModel<EarnInfoBean>>
        get() {
            return getTotalInfoState()
        }

    fun fetchTotalInfo() {

        // Runs asynchronously through enqueue, so the state is updated later from the callback,
        // not when this method returns.
        EarnDataManager.getInstance().getEarnService().getEarnTotalInformation("total", MyApplication.getInstance().config.rate).enqueue(object : BaseCallback<BaseRespondModel<EarnInfoBean>>() {

            override fun onFailure(call: Call<BaseRespondModel<EarnInfoBean>>, t: Throwable) {
                // Lets BaseCallback's own failure handling run before the error is published.
                super.onFailure(call, t)
                getTotalInfoState().setError(t)
            }

            override fun onResponse(call: Call<BaseRespondModel<EarnInfoBean>>, response: Response<BaseRespondModel<EarnInfoBean>>) {
                val body = response.body()
                // Retrofit's body() is null for unsuccessful responses, so those cases end up as
                // an error with a null throwable.
                if (body != null) {
                    getTotalInfoState().setData(body)
                }else{
                    getTotalInfoState().setError(null)
                }

            }
        })

    }
}
