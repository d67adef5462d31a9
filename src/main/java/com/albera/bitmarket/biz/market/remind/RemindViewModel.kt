/*
 * Sends reminder requests through MarketDataManager's remindService and publishes the results in
 * two StateLiveData streams: list pages go to remindsLiveData, and create or delete results go to
 * operationLiveData. Each call is queued asynchronously with Retrofit enqueue, and its answer
 * reaches observers only through these streams. Only loadReminds checks the body's success flag
 * and reports failures; the other calls post data only when a body is present.
 */
package com.albera.bitmarket.biz.market.remind

import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.Reminds
import com.albera.bitmarket.biz.market.data.modle.RemindIds
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import retrofit2.Call
import retrofit2.Response

class RemindViewModel : BaseViewModel() {
    /**
     * Both loadReminds and loadRemindsBySymbol post here, so an observer cannot tell which call
     * produced a page.
     */
    val remindsLiveData = StateLiveData<Reminds>()
    /**
     * Shared by createRemind and deleteReminds, so one observer receives the results of both.
     */
    val operationLiveData = StateLiveData<Any>()

    /**
     * Posts the body's data whenever a body exists, without checking its success flag.
     */
    fun createRemind(symbolId: Long, remindPrice: String, state: Int) {
        MarketDataManager.getInstance().remindService.createRemind(symbolId, remindPrice, state)
                .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                    override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                        response.body()?.let {
                            operationLiveData.setData(it.data)
                        }
                    }
                })
    }

    fun deleteReminds(idList: Array<Long>) {
        // The ids are wrapped in RemindIds, which is sent as the request argument of deleteRemind.
        val remindIds = RemindIds(idList)
        MarketDataManager.getInstance().remindService.deleteRemind(remindIds)
                .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                    override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                        response.body()?.let {
                            operationLiveData.setData(it.data)
                        }
                    }
                })
    }

    /**
     * Transport failures reach remindsLiveData as errors only after BaseCallback's own onFailure
     * has run.
     */
    fun loadReminds(currentPage: Int, pageSize: Int) {
        MarketDataManager.getInstance().remindService.getReminds(currentPage, pageSize)
                .enqueue(object : BaseCallback<BaseRespondModel<Reminds>>() {
                    override fun onFailure(call: Call<BaseRespondModel<Reminds>>, t: Throwable) {
                        super.onFailure(call, t)
                        remindsLiveData.setError(t)
                    }

                    override fun onResponse(call: Call<BaseRespondModel<Reminds>>, response: Response<BaseRespondModel<Reminds>>) {
                        // A missing body or an error answer reaches the list as an error.
                        val body = response.body()
                        if (body?.success == true) remindsLiveData.setData(body.data) else remindsLiveData.setError(null)
                    }
                })
    }

    /**
     * Uses the getReminds overload that takes a symbol id; it posts only bodies that are present
     * and does not override onFailure.
     */
    fun loadRemindsBySymbol(symbolId: Long, currentPage: Int, pageSize: Int) {
        MarketDataManager.getInstance().remindService.getReminds(symbolId, currentPage, pageSize)
                .enqueue(object : BaseCallback<BaseRespondModel<Reminds>>() {
                    override fun onResponse(call: Call<BaseRespondModel<Reminds>>, response: Response<BaseRespondModel<Reminds>>) {
                        response.body()?.let {
                            remindsLiveData.setData(it.data)
                        }
                    }
                })
    }
}
