/*
 * Handles Firebase Cloud Messaging events for the app. Incoming messages that have a title and
 * body become system notifications that reopen MainActivity with the message's scheme. When the
 * push token changes, onNewToken records the new token in ApiEndpoints.pendingUrl and LocalStore,
 * then hands syncFirebaseToken to IoExecutor. That sync posts the token to the backend and, for a
 * logged-in user, also posts the locale and client type. onMessageReceived filters incoming
 * messages and calls showNotification, which sets up the channel and builds the notification each
 * time.
 */
package com.albera.bitmarket.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.alsavo.bitmarket.R
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.albera.bitmarket.biz.MainActivity
import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.util.IoExecutor
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager

import java.util.Calendar

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class BMFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Builds a notification whose tap opens MainActivity with the scheme in the "key_scheme"
     * extra; SINGLE_TOP reuses an instance already on top instead of stacking a new one.
     */
    private fun showNotification(title: String, body: String, scheme: String) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("key_scheme", scheme)
        }
        // The request code is the current time in milliseconds truncated to Int, so successive
        // notifications get distinct PendingIntents instead of sharing one and overwriting each
        // other's scheme extra; ONE_SHOT lets each one fire once.
        val pendingIntent = PendingIntent.getActivity(
            this,
            Calendar.getInstance().timeInMillis.toInt(),
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
        val channelId = "ALSAVO_PUSH"
        val notifyBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.app_pic_logo)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        val notificationManager = NotificationManagerCompat.from(this)
        // From API 26 a notification posted to a channel that does not exist is not shown, so the
        // channel is registered before notify; registering the same id again does not create a
        // duplicate.
        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(channelId, getString(com.geetest.sdk.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            channel.setDescription("")
            notificationManager.createNotificationChannel(channel)
        }
        // A time-based id keeps each notification separate instead of replacing the previous one.
        notificationManager.notify(Calendar.getInstance().timeInMillis.toInt(), notifyBuilder.build())
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseMessaging.getInstance()
            .token
            .addOnCompleteListener { task: Task<String> -> onTokenFetched(task) }
    }

    private fun onTokenFetched(task: Task<String>) {
        if (!task.isSuccessful) {
            task.exception
            return
        }
        "token1: ${task.result}"
    }

    /**
     * The token is stored and synced only when it differs from the value held in
     * ApiEndpoints.pendingUrl, so a repeated token sends no requests.
     */
    override fun onNewToken(token: String) {
        val cachedToken = ApiEndpoints.pendingUrl
        if (cachedToken != token) {
            ApiEndpoints.pendingUrl = token
            LocalStore.getInstance().putConfig("key_push_client_id", token)
            // syncFirebaseToken makes blocking execute() calls, so it runs on IoExecutor rather
            // than on the calling thread.
            IoExecutor.getInstance().execute { syncFirebaseToken(token) }
        }
    }

    /**
     * 向服务端同步推送 token；已登录时再上报语言和客户端类型。
     */
    private fun syncFirebaseToken(firebaseToken: String) {
        // The session state picks the logged or unlogged endpoint; the token is sent both as a
        // query parameter and in the JSON body.
        val url = if (UserSessionManager.isLoggedIn()) {
            "${ApiEndpoints.apiUrl}/notification/firebase/sync/logged?firebaseToken=$firebaseToken"
        } else {
            "${ApiEndpoints.apiUrl}/notification/firebase/sync/unlogged?firebaseToken=$firebaseToken"
        }
        val body = "{\"firebaseToken\":\"$firebaseToken\"}"
        val rb = body.toRequestBody()
        val request = Request.Builder()
            .url(url)
            .post(rb)
            .build()
        // Each response is closed right away because only the side effect matters; closing
        // releases the connection.
        OkHttpClientFactory.getInstance().createClient().newCall(request).execute().close()
        // Language and then client type are reported only for a logged-in session, one blocking
        // request each.
        if (UserSessionManager.isLoggedIn()) {
            val local = BaseApplication.getApplication().localeConfig.localKey
            val langBody = "{\"local\":\"$local\"}"
            val langRb = langBody.toRequestBody()
            val langRequest = Request.Builder()
                .url("${ApiEndpoints.apiUrl}/user-center/user/ext/lang?local=$local")
                .post(langRb)
                .build()
            OkHttpClientFactory.getInstance().createClient().newCall(langRequest).execute().close()

            val clientBody = "{\"local\":\"1\"}"
            val clientRb = clientBody.toRequestBody()
            val clientRequest = Request.Builder()
                .url("${ApiEndpoints.apiUrl}/user-center/user/ext/client?type=1")
                .post(clientRb)
                .build()
            OkHttpClientFactory.getInstance().createClient().newCall(clientRequest).execute().close()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body
        val scheme = remoteMessage.data["scheme"] ?: ""
        // Only messages carrying both a notification title and a body are shown; data-only
        // messages are dropped.
        if (title == null || body == null) {
            return
        }
        showNotification(title, body, scheme)
    }
}
