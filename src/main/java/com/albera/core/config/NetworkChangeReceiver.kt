/*
 * Reports connectivity changes to a single registered listener, turning each received broadcast
 * into an online or offline flag.
 */
package com.albera.core.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * 网络监听广播接收器
 * 监听网络变化
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    private var listener: NetworkStateListener? = null

    interface NetworkStateListener {
        fun onNetworkStateChanged(isOnline: Boolean)
    }

    fun setListener(callback: NetworkStateListener) {
        listener = callback
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context yields null here, and casting that to the non-null type throws.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the method returns without telling the listener anything, not
        // even offline.
        val networkInfo = connectivityManager.activeNetworkInfo ?: return
        if (networkInfo.isConnected) {
            listener?.onNetworkStateChanged(true)
        } else {
            listener?.onNetworkStateChanged(false)
        }
    }
}
