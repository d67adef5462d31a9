/*
 * After the delay, passes the message to uiCommon.handleUrl with the service as context, and does
 * nothing when uiCommon is null.
 */
package com.albera.bitmarket.push

import android.content.Context
import com.albera.core.BaseApplication

class GeTuiMessageDisplayTask(private val message: String, private val service: GeTuiIntentService, context: Context?) : Runnable{

    override fun run() {
        BaseApplication.getApplication().uiCommon?.handleUrl(service, message)
    }
}
