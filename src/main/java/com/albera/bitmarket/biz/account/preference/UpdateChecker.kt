/*
 * Asks the server whether a newer app version exists and, if so, shows an upgrade dialog that can
 * force the app to close. check records whether the call is manual and hands requestVersionInfo to
 * an IO executor, which enqueues an OkHttp request. The callback parses the JSON data field into
 * VersionInfo and compares the dotted version strings with the installed versionName. It then
 * posts either the dialog or a latest-version Toast to the UI thread. hasNewerVersion also
 * rewrites forceUpdate, which the dialog later reads to decide whether the Later button and Back
 * may dismiss it.
 */
package com.albera.bitmarket.biz.account.preference

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.data.model.VersionInfo
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.ext.ActivityUtil
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import java.io.IOException
import java.util.Locale
import kotlin.system.exitProcess
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Asks the server for the latest app version and shows the upgrade dialog when a newer one exists.
 */
class UpdateChecker constructor(private val activity: Activity) {

    /**
     * Written by check and read later on the OkHttp callback thread, when deciding whether to show
     * the latest-version Toast.
     */
    private var manualCheck: Boolean = false

    /**
     * @param isManualCheck when true, no "already latest version" Toast is shown.
     */
    fun check(isManualCheck: Boolean) {
        this.manualCheck = isManualCheck
        // Work is moved off the caller's thread, and the response later arrives on an OkHttp
        // callback thread, which is why UI work below goes through runOnUiThread.
        IoExecutor.getInstance().execute { requestVersionInfo() }
    }

    private fun requestVersionInfo() {
        val request = Request.Builder().url(UPDATE_URL).build()
        OkHttpClientFactory.getInstance()
            .createClient()
            .newCall(request)
            .enqueue(object : Callback {
                // Network failures end the check with no dialog and no Toast, even for a manual
                // check.
                override fun onFailure(call: Call, e: IOException) { /* silent */ }

                override fun onResponse(call: Call, response: Response) {
                    // A null body returns quietly. A missing data field, bad JSON or a non-numeric
                    // version segment throws into the empty catch below.
                    val body = response.body?.string() ?: return
                    try {
                        val dataJson = JSONObject(body).getString("data")
                        val versionInfo = JsonUtil.fromJson(dataJson, VersionInfo::class.java)

                        // An empty updateUrl counts as no update, even when the version numbers
                        // say otherwise.
                        if (versionInfo.updateUrl.isNotEmpty() && hasNewerVersion(versionInfo)) {
                            // The dialog is posted only while the activity is still alive.
                            if (ActivityUtil.isAlive(activity)) {
                                activity.runOnUiThread { showUpdateDialog(versionInfo) }
                            }
                        } else if (!manualCheck) {
                            activity.runOnUiThread {
                                Toast.makeText(activity, R.string.new_last_version, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Returns 1 when versionA is lower than versionB, otherwise 0.
     */
    private fun compareVersions(versionA: List<String>, versionB: List<String>): Int {
        // Walks numerically over versionA's segments. For example, [1,2,3] against [1,3,0] returns
        // 1 at the second segment, and equal lists fall through to 0.
        val minLength = versionA.size - 1
        for (i in 0..minLength) {
            val a = versionA[i].toInt()
            val b = versionB[i].toInt()
            if (a < b) return 1
            if (a > b) return 0
        }
        return 0
    }

    private fun hasNewerVersion(versionInfo: VersionInfo): Boolean {
        // The local version is read from the installed package.
        val localVersion = (activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "").split(".")
        val latestVersion = versionInfo.latestVersion.split(".")
        val minVersion = versionInfo.minVersion.split(".")

        // A server forceUpdate of 1 is kept. Any other value is replaced by the result of
        // comparing with minVersion. For example, local 1.2.0 against min 1.3.0 gives 1, which
        // forces the update.
        if (versionInfo.forceUpdate != 1) {
            versionInfo.forceUpdate = compareVersions(localVersion, minVersion)
        }

        // The same numeric segment walk, now against latestVersion. For example, local 2.0.1
        // against latest 2.1.0 returns true at the second segment, and identical versions return
        // false.
        val minLength = localVersion.size - 1
        for (i in 0..minLength) {
            val local = localVersion[i].toInt()
            val latest = latestVersion[i].toInt()
            if (local < latest) return true
            if (local > latest) return false
        }
        return false
    }

    private fun openStore(url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // setPackage pins the intent to the Play Store app. Without that app,
                // startActivity throws and the Toast is shown.
                setPackage("com.android.vending")
            })
        } catch (e: Exception) {
            Toast.makeText(activity, "Google Play not found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showUpdateDialog(versionInfo: VersionInfo) {
        val title = activity.getString(R.string.account_update_version, versionInfo.latestVersion)

        val language = MyApplication.getInstance().local
        // Chinese text is chosen when the app's locale string contains "cn" in any case. Literal
        // backslash-n sequences from the server become real line breaks.
        val content = if (language.lowercase(Locale.getDefault()).contains("cn")) {
            "$title\n\n${versionInfo.updateContentZN.replace("\\n", "\n")}"
        } else {
            "$title\n\n${versionInfo.updateContentEN.replace("\\n", "\n")}"
        }

        val dialog = AlertDialog.Builder(activity, R.style.core_CommonDialogTheme).create()
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.account_upgrade_version, null)

        dialogView.findViewById<TextView>(R.id.update_content).text = content
        dialogView.findViewById<TextView>(R.id.update_now).setOnClickListener(
            DebouncedClickListener({ openStore(versionInfo.updateUrl) }, 2000)
        )
        dialogView.findViewById<TextView>(R.id.update_later).setOnClickListener {
            dialog.dismiss()
            // For a forced update, Later does more than close the dialog: it finishes the activity
            // and ends the process, so the app cannot be used without upgrading.
            if (versionInfo.forceUpdate == 1) {
                activity.finish()
                android.os.Process.killProcess(android.os.Process.myPid())
                exitProcess(1)
            }
        }

        dialog.apply {
            // A transparent background inset by 60 on every side lets the custom layout supply its
            // own look with margins around it.
            window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60))
            setView(dialogView)
            setCanceledOnTouchOutside(false)
            if (versionInfo.forceUpdate == 1) {
                // Returning true for Back consumes the key, so a forced dialog cannot be dismissed
                // that way. Outside touches are already disabled above.
                setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            }
            show()
        }
    }

    companion object {
        /**
         * Built once from ApiEndpoints.apiUrl when the companion object loads, always asking for
         * the ANDROID platform.
         */
        private val UPDATE_URL = "${ApiEndpoints.apiUrl}/content/app-update-version?platform=ANDROID"
    }
}
