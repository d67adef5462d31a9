/*
 * Fragment counterpart of the websocket base activity. It keeps request-id-to-message
 * subscriptions and re-sends them when connectivity comes back or a websocket response with code
 * 22 arrives. The connectivity receiver is created in onCreate. It is registered on the host
 * activity in onStart and unregistered in onStop, and both steps are skipped when the fragment has
 * no activity. Resends need userId to be nonzero and the request id to be positive.
 */
package com.albera.core.ui.ws

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.SparseArray
import com.albera.core.config.NetworkChangeReceiver
import com.albera.core.config.NetworkChangeReceiver.NetworkStateListener
import com.albera.core.network.ws.ResponseListener
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.network.ws.WsResponse
import com.albera.core.ui.BaseFragment

/**
 * 带有ws长连接的Fragment
 *
 */
open class WSBaseFragment : BaseFragment(), NetworkStateListener, ResponseListener {

    private lateinit var mNetWorkReceiver: NetworkChangeReceiver

    protected var userId: Int = 0

    /**
     * Keys are request ids and values are messages; entries with keys of 0 or below are stored but
     * never resent.
     */
    protected val subscriptions: SparseArray<String> = SparseArray()

    /**
     * Sends every eligible message only when isConnect is true; a disconnect leaves everything
     * untouched.
     */
    override fun onNetworkStateChanged(isConnect: Boolean) {
        for (index in 0 until subscriptions.size()) {
            val requestId: Int = subscriptions.keyAt(index)
            if (isConnect && requestId > 0 && userId != 0) {
                val msg: String? = subscriptions[requestId]
                if (msg != null) {
                    WebSocketClient.getInstance().send(userId, msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mNetWorkReceiver = NetworkChangeReceiver()
        mNetWorkReceiver.setListener(this)
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        val activity = activity
        // Registration goes through the host activity, so it is skipped entirely when the fragment
        // is detached at onStart.
        activity?.registerReceiver(mNetWorkReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        val activity = activity
        // Unregisters through whatever activity is attached at onStop, mirroring the registration
        // in onStart.
        activity?.unregisterReceiver(mNetWorkReceiver)
    }

    /**
     * Code 22 re-sends all eligible subscriptions exactly as a reconnect does; other codes do
     * nothing.
     */
    override fun onResponse(response: WsResponse) {
        when (response.code) {
            22 -> {
                for (index in 0 until subscriptions.size()) {
                    val requestId: Int = subscriptions.keyAt(index)
                    if (requestId > 0 && userId != 0) {
                        val msg: String? = subscriptions[requestId]
                        if (msg != null) {
                            WebSocketClient.getInstance().send(userId, msg)
                        }
                    }
                }
            }
        }
    }

}
