/*
 * Wraps the account user-info service for the message screens. List and detail requests are
 * enqueued asynchronously, and their response bodies are published to StateLiveData. Marking a
 * message read runs a blocking call on the IO executor instead. A response with a null body is
 * reported as an error with no throwable, so observers get an error state without a cause.
 * Transport failures are not overridden here and go to BaseCallback's onFailure.
 */
package com.albera.bitmarket.biz.account.user

import androidx.lifecycle.ViewModel
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.MessageList
import com.albera.bitmarket.biz.account.data.model.MsgDetail
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.util.IoExecutor
import retrofit2.Call
import retrofit2.Response

class MessageViewModel : ViewModel() {

    val messageListLiveData = StateLiveData<BaseRespondModel<MessageList>>()

    val messageDetailLiveData = StateLiveData<BaseRespondModel<MsgDetail>>()

    /**
     * Both paging arguments are passed to the service unchanged; this method does not track pages.
     */
    fun loadMessageList(currentPage: Int, pageSize: Int) {
        AccountDataManager.getInstance()
            .userInfoService
            .getMsgRecordList(currentPage, pageSize)
            .enqueue(object : BaseCallback<BaseRespondModel<MessageList>>() {

                override fun onResponse(
                    call: Call<BaseRespondModel<MessageList>>,
                    response: Response<BaseRespondModel<MessageList>>
                ) {
                    if (response.body() != null) {
                        messageListLiveData.setData(response.body()!!)
                    } else {
                        messageListLiveData.setError(null)
                    }
                }
            })
    }

    fun loadMessageDetail(id: Int) {
        AccountDataManager.getInstance().userInfoService.getMessageDetail(id)
            .enqueue(object : BaseCallback<BaseRespondModel<MsgDetail>>() {

                override fun onResponse(
                    call: Call<BaseRespondModel<MsgDetail>>,
                    response: Response<BaseRespondModel<MsgDetail>>
                ) {
                    if (response.body() != null) {
                        messageDetailLiveData.setData(response.body()!!)
                    } else {
                        messageDetailLiveData.setError(null)
                    }
                }
            })
    }

    /**
     * The call is fire-and-forget: the read request's response is never inspected, so the caller
     * cannot tell whether marking succeeded.
     */
    fun markReadAsync(msgId: Int) {
        IoExecutor.getInstance().execute { markRead(msgId) }
    }

    companion object {
        // Blocking request, run off the main thread.
        private fun markRead(msgId: Int) {
            // execute() holds the executor thread until the response arrives.
            AccountDataManager.getInstance()
                .userInfoService
                .messageRead(msgId)
                .execute()
        }
    }
}
