/*
 * A MutableLiveData of Resource. setError and setData wrap their argument in a new Resource and
 * post it, so any thread may call them.
 */
package com.albera.core.network.http.livedata

import androidx.lifecycle.MutableLiveData

open class StateLiveData<T> : MutableLiveData<Resource<T>>() {

    fun setError(error: Throwable?) {
        postValue(Resource<T>().withError(error))
    }

    fun setData(data: T) {
        postValue(Resource<T>().withData(data))
    }
}
