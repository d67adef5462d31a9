/*
 * Base activity that re-sends stored websocket subscription messages whenever connectivity returns
 * or a websocket response with code 22 arrives. A connectivity receiver is created in onCreate,
 * registered in onStart and unregistered in onStop, so resends on reconnect happen only while the
 * activity is started. Subclasses fill subscriptions and set userId. Both resend paths skip
 * entries with a non-positive request id and skip everything while userId is 0.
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
import com.albera.core.ui.BaseActivity

/**
 * 带有ws长连接的Activity
 *
 */
open class WSBaseActivity : BaseActivity(), NetworkStateListener, ResponseListener {

    /**
     * Must be created in onCreate before onStart registers it; touching this lateinit field
     * earlier throws.
     */
    private lateinit var mNetWorkReceiver: NetworkChangeReceiver

    // Context has a hidden getUserId(), so the accessors take other JVM names.
    @get:JvmName("getSocketUserId")
    @set:JvmName("setSocketUserId")
    protected var userId: Int = 0

    /**
     * Maps request id to the message to resend; SparseArray is walked in ascending key order, and
     * only keys above 0 are sent.
     */
    protected val subscriptions: SparseArray<String> = SparseArray()

    /**
     * On a true value every eligible subscription is sent again; a false value sends nothing.
     */
    override fun onNetworkStateChanged(isConnect: Boolean) {
        for (index in 0 until subscriptions.size()) {
            val requestId = subscriptions.keyAt(index)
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
        // Paired with the unregister in onStop; both run once per start/stop cycle.
        registerReceiver(mNetWorkReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(mNetWorkReceiver)
    }

    /**
     * Only code 22 triggers the resend loop, identical to the reconnect path; every other code is
     * ignored.
     */
    override fun onResponse(response: WsResponse) {
        when (response.code) {
            22 -> {
                for (index in 0 until subscriptions.size()) {
                    val requestId = subscriptions.keyAt(index)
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
