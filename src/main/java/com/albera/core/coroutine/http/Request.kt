/*
 * Runs a caller-supplied suspend loader on the IO dispatcher and delivers its result or error to
 * optional callbacks on the main thread. Callers register the loader and callbacks through the
 * setters, then call request. The loader must be set first: an unset lateinit throws once the lazy
 * job starts, and that exception goes to handleError. When an owner is given, its ON_DESTROY
 * cancels the load.
 */
package com.albera.core.coroutine.http

import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.albera.core.BaseApplication
import com.albera.core.R
import com.albera.core.network.http.interceptor.EmptyException
import com.albera.core.network.http.interceptor.NoCodeException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class Request<T> {

    private var onStart: (() -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var onSuccess: ((T) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null
    private lateinit var onLoader: suspend () -> T

    /**
     * Maps each failure to a toast plus an error tag passed to onError. EmptyException only
     * reports its tag, and cancellation, such as from an owner's destroy, is silent with no
     * callback.
     */
    private fun handleError(e: java.lang.Exception) {
        e.printStackTrace()
        when (e) {
            is NoCodeException -> {
                Toast.makeText(BaseApplication.getApplication(), e.message.toString(), Toast.LENGTH_SHORT).show()
                onError?.invoke("NoCodeException")
            }
            is UnknownHostException -> {
                Toast.makeText(BaseApplication.getApplication(), BaseApplication.getApplication().getText(R.string.net_error), Toast.LENGTH_SHORT).show()
                onError?.invoke("UnknownHostException")
            }
            is EmptyException -> {
                onError?.invoke("EmptyException")
            }
            is CancellationException -> {
            }
            else -> {
                Toast.makeText(BaseApplication.getApplication(), BaseApplication.getApplication().getText(R.string.net_error), Toast.LENGTH_SHORT).show()
                onError?.invoke("network is error!")
            }
        }
    }

    fun onFinish(onFinish: (() -> Unit)?) {
        this.onFinish = onFinish
    }

    fun onError(onError: ((String) -> Unit)?) {
        this.onError = onError
    }

    fun loader(loader: suspend () -> T) {
        onLoader = loader
    }

    fun onSuccess(onSuccess: ((T) -> Unit)?) {
        this.onSuccess = onSuccess
    }

    fun request(owner: LifecycleOwner?) {
        //主线程启动
        //加载资源
        GlobalScope.launch(Dispatchers.Main) {
            onStart?.invoke()
            try {
                try {
                    // LAZY means the loader starts only at the await below, after the lifecycle
                    // observer is attached.
                    val deferred = GlobalScope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                        onLoader()
                    }
                    owner?.lifecycle?.addObserver(CoroutineLifecycleListener(deferred, owner.lifecycle))
                    val result = deferred.await()
                    onSuccess?.invoke(result)
                } catch (e: java.lang.Exception) {
                    handleError(e)
                }
            } finally {
                // Runs in the finally block, so it follows a success, a handled error or a
                // cancellation alike.
                onFinish?.invoke()
            }
        }
    }
}
