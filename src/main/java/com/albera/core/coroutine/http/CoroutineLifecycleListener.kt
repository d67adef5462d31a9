/*
 * Cancels a pending Deferred when its Lifecycle reaches ON_DESTROY, then unregisters itself so the
 * lifecycle no longer holds this observer.
 */
package com.albera.core.coroutine.http

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Deferred

/**
 * Description 绑定activiity or  fragment 生命周期执行request
 */
class CoroutineLifecycleListener(private val deferred: Deferred<*>, private val lifecycle: Lifecycle) :
    LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelCoroutine() {
        if (deferred.isActive) {
            deferred.cancel()
        }
        lifecycle.removeObserver(this)
    }
}
