/*
 * Runs a captcha check on top of the GT3GeetestUtils helper for subclasses. onCreate builds a
 * GT3ConfigBean whose listener drives two background tasks. A button click in the captcha starts
 * InitTask, which fetches init data from the account geetest service, stores it in api1Json and
 * then calls getGeetest. The dialog result goes to ValidateTask, which posts the challenge fields
 * plus the gtSign from that same api1Json; on a successful response it passes gwToken to the
 * subclass's onTokenReceived. Every step reads the configBean and geetestUtils fields, so they
 * must be assigned in onCreate before startVerification or any other use.
 */
package com.albera.bitmarket.biz.account.user

import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.core.BaseApplication
import com.albera.core.ui.BaseActivity
import com.albera.core.ext.ActivityUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap

/**
 * Subclasses implement onTokenReceived to receive the token and call startVerification to begin.
 */
abstract class GeetestActivity : BaseActivity() {

    protected lateinit var geetestUtils: GT3GeetestUtils
    protected lateinit var configBean: GT3ConfigBean

    /**
     * Only onButtonClick and onDialogResult act; the other callbacks are empty, so close, success
     * and failure events from the SDK get no reaction here. Each event builds a new task instance
     * because an AsyncTask can be executed only once.
     */
    private fun createListener() = object : GT3Listener() {
        override fun onButtonClick() {
            InitTask().execute()
        }

        override fun onDialogResult(result: String) {
            ValidateTask().execute(result)
        }

        override fun onStatistics(p0: String?) {}
        override fun onClosed(p0: Int) {}
        override fun onSuccess(p0: String?) {}
        override fun onFailed(info: GT3ErrorBean?) {}
        override fun onReceiveCaptchaCode(p0: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If anything in this block throws, the exception is swallowed and a lateinit field
            // may stay unassigned; any later access to it, such as in onDestroy, then throws
            // UninitializedPropertyAccessException.
            configBean = GT3ConfigBean().apply {
                pattern = 1
                isCanceledOnTouchOutside = false
                lang = null
                timeout = 10000
                webviewTimeout = 10000
                // The listener is the only link from SDK events to InitTask and ValidateTask.
                listener = createListener()
            }

            geetestUtils = GT3GeetestUtils(this).also {
                it.init(configBean)
            }
        } catch (e: Exception) {
            // Captcha setup failures are ignored.
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the SDK rebuild its dialog layout after a configuration change such as rotation.
        geetestUtils.changeDialogLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        geetestUtils.destory()
    }

    fun startVerification(){
        geetestUtils.startCustomFlow()
    }

    inner class InitTask : AsyncTask<Void, Void, JSONObject>() {
        /**
         * Runs off the main thread. It sends the locale key to the init call, parses the body's
         * toString() and returns its "data" object. Any exception or a null body returns an empty
         * JSONObject instead.
         */
        override fun doInBackground(vararg params: Void): JSONObject {
            try {
                val localKey = BaseApplication.getInstance().localeConfig.localKey
                val response = AccountDataManager.getInstance().geetestService.geetestInit(localKey).execute()
                response.body()?.apply { return JSONObject(toString()).getJSONObject("data") }
            } catch (e: Exception) {
                // Falls back to an empty configuration below.
            }
            return JSONObject()
        }

        override fun onPostExecute(result: JSONObject?) {
            // doInBackground always returns an object, so results from it never hit this guard.
            if (result == null) return
            // ValidateTask later reads gtSign from api1Json. If init failed, this is an empty
            // object, getString throws JSONException and validation returns "".
            configBean.apply { api1Json = result }
            geetestUtils.getGeetest()
        }
    }

    abstract fun onTokenReceived(token: String)

    inner class ValidateTask : AsyncTask<String, Void, String>() {
        // params[0] is the dialog result from onDialogResult. An empty string returns "", which
        // onPostExecute treats as failure.
        override fun doInBackground(vararg params: String): String? {
            if (params[0].isEmpty()) return ""
            try {
                val json = JSONObject(params[0])

                val arguments = configBean.api1Json
                // Three geetest_* fields come from the dialog result, gtSign comes from the init
                // data and the language comes from the locale key.
                val requestMap = HashMap<String, Any>()
                requestMap["geetestLang"] = BaseApplication.getInstance().localeConfig.localKey
                requestMap["geetestChallenge"] = json.getString("geetest_challenge")
                requestMap["geetestSeccode"] = json.getString("geetest_seccode")
                requestMap["geetestValidate"] = json.getString("geetest_validate")
                requestMap["gtSign"] = arguments.getString("gtSign")

                // A null body yields null, which also counts as failure. Only JSONException and
                // IOException are caught here.
                return AccountDataManager.getInstance().geetestService.geetestValidate(requestMap).execute().body()?.toString()
            } catch (e: JSONException) {
                return ""
            } catch (e: IOException) {
                return ""
            }
        }

        override fun onPostExecute(result: String?) {
            // Stops when the activity is no longer alive, so no dialog is touched on a finished
            // activity.
            if (!ActivityUtil.isAlive(this@GeetestActivity)) return
            geetestUtils.dismissGeetestDialog()
            if (result.isNullOrEmpty() || !ActivityUtil.isAlive(this@GeetestActivity))
                return geetestUtils.showFailedDialog()
            try {
                val json = JSONObject(result)
                // Expects a response like {"success":true,"data":{"gwToken":"..."}}. A missing key
                // or non-JSON text falls into the catch and shows the failure dialog.
                if (json.getBoolean("success")) {
                    // The token is handed over before the success dialog is shown.
                    onTokenReceived(json.getJSONObject("data").getString("gwToken"))
                    geetestUtils.showSuccessDialog()
                } else geetestUtils.showFailedDialog()
            } catch (e: Exception) {
                geetestUtils.showFailedDialog()
            }
        }
    }
}
