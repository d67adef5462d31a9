/*
 * Turns a Retrofit Call into a StateLiveData that sends the request once, when an observer first
 * becomes active, and posts the outcome as a Resource. LiveDataCallAdapterFactory chooses
 * responseType and postsResponse. adapt wraps the Call in an anonymous StateLiveData whose
 * onActive enqueues it through BaseCallback. Transport failures and non-2xx replies end as ERROR
 * resources, while a body or a whole Response ends as SUCCESS.
 */
package com.albera.core.network.http.livedata

import com.albera.core.network.http.interceptor.BaseCallback
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Response

/**
 * liveData适配器
 */
class LiveDataCallAdapter<R>(
    private val responseType: Type,
    // Set for StateLiveData<Response<T>>, whose observers get the whole Response.
    private val postsResponse: Boolean = false
) : CallAdapter<R, StateLiveData<R>> {

    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<R>): StateLiveData<R> {
        return object : StateLiveData<R>() {
            /**
             * Keeps the request to one enqueue: onActive runs again whenever observers return
             * after all went inactive, and a Retrofit Call can be enqueued only once.
             */
            private val subscribed = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                if (subscribed.compareAndSet(false, true)) {
                    val liveData = this
                    call.enqueue(object : BaseCallback<R>() {
                        override fun onFailure(call: Call<R>, t: Throwable) {
                            super.onFailure(call, t)
                            liveData.setError(t)
                        }

                        // Every HTTP response arrives here. A non-2xx one has no body and is posted
                        // as an ERROR, unless the observers take the whole Response.
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            when {
                                // The cast is unchecked because R is erased, so observers of
                                // StateLiveData<Response<T>> receive the Response object itself.
                                postsResponse -> liveData.setData(response as R)
                                response.isSuccessful -> liveData.setData(response.body() as R)
                                else -> liveData.setError(HttpException(response))
                            }
                        }
                    })
                }
            }
        }
    }
}
