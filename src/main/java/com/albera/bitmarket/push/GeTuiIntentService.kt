/*
 * Receives push SDK callbacks and acts on two of them. A new client id is stored locally and
 * synced on the IO executor through GeTuiClientIdSyncTask. A message payload that starts with
 * https is opened as a web page, and any other payload is posted to the main looper as a
 * GeTuiMessageDisplayTask. The other callbacks are left empty.
 */
package com.albera.bitmarket.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.albera.core.config.ApiEndpoints
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.IoExecutor
import com.albera.core.util.LocalStore

class GeTuiIntentService : GTIntentService() {

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        // ApiEndpoints.pendingUrl holds the last id seen, so a repeated id is neither stored nor
        // synced again.
        if(clientId != null && ApiEndpoints.pendingUrl != clientId){
            ApiEndpoints.pendingUrl = clientId
            LocalStore.getInstance().putConfig("key_push_client_id", clientId)
            IoExecutor.getInstance().execute(GeTuiClientIdSyncTask(clientId))
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveMessageData(context: Context?, message: GTTransmitMessage?) {
        if(message != null){
            message.payload?.let {
                val msg = String(it)
                // The single help host is opened inside WebInfoActivity, and any other https host
                // goes to an external browser chooser.
                if(msg.startsWith("https")){
                    val uri = Uri.parse(msg)
                    if("help.coinvale.example" == uri.host){
                        if(context != null){
                            WebInfoActivity.start(context, "Coinvale", msg)
                        }
                    }else{
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = uri
                        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, which
                        // is set on the chooser intent itself.
                        startActivity(Intent.createChooser(intent, "Select Browser").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
                else{
                    // Other payloads are handed to the app router after a short delay
                    val handler = Handler(mainLooper)
                    // The wait is 3000 ms on the main looper, and context may still be null at
                    // this point.
                    handler.postDelayed(GeTuiMessageDisplayTask(msg, this, context), 3000L)
                }
            }
        }
    }

    override fun onReceiveCommandResult(context: Context?, message: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(
        context: Context?,
        message: GTNotificationMessage?
    ) {

    }

    override fun onNotificationMessageClicked(
        context: Context?,
        message: GTNotificationMessage?
    ) {

    }
}
