/*
 * Holds one load result: a status with either data or an error. withError and withData set the
 * status and return the same object for chaining.
 */
package com.albera.core.network.http.livedata

/**
 * 包含数据和数据加载状态
 */
class Resource<T> {
    var status: DataStatus = DataStatus.CREATED
        private set
    var data: T? = null
        private set
    private var error: Throwable? = null

    fun withError(error: Throwable?): Resource<T> {
        this.status = DataStatus.ERROR
        this.error = error
        return this
    }

    fun withData(data: T): Resource<T> {
        this.status = DataStatus.SUCCESS
        this.data = data
        return this
    }
}
