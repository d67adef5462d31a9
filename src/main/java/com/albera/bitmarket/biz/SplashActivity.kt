/*
 * Gates app start on a device-integrity check and then opens MainActivity. onCreate records any
 * "scheme" extra, starts fetching the push token, and binds IsolatedService. The integrity verdict
 * comes from onServiceConnected when binding succeeds, or is computed in onCreate when bindService
 * returns false. A failed check shows a confirm dialog, while a passed check goes through the
 * permission step and preloadData. The bound flag and the handler are shared with onDestroy, which
 * cancels delayed navigation and unbinds.
 */
package com.albera.bitmarket.biz

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.google.firebase.messaging.FirebaseMessaging
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.albera.bitmarket.IsolatedServiceInterface
import com.albera.bitmarket.common.DeviceSecurityChecker
import com.albera.bitmarket.common.SystemIntegrityChecker
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.bitmarket.security.IsolatedService
import com.albera.bitmarket.security.MagiskSecurity
import com.albera.core.BaseApplication
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.EndpointChecker
import com.albera.core.ui.BaseActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import org.json.JSONObject

class SplashActivity : BaseActivity() {

    /**
     * Main-thread handler that carries the 1.5 s delayed navigation; onDestroy clears all its
     * callbacks so that navigation cannot fire after the activity is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * With both permissions already granted, records the install event and opens MainActivity
     * after 1500 ms; otherwise asks for both, and navigation then continues from
     * onRequestPermissionsResult with no delay.
     */
    private fun checkPermissionsAndProceed() {
        if (ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            trackAppInstall2()
            handler.postDelayed({
                navigateAndFinish()
            }, 1500)
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Navigates whatever requestCode or grantResults hold, so a denied permission still reaches
     * MainActivity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        trackAppInstall2()
        navigateAndFinish()
    }

    private fun navigateAndFinish() {
        navigateToMain()
        finish()
    }

    /**
     * Runs the data refreshes inside the callback handed to EndpointChecker.checkEndpoints; the
     * user-specific refreshes only run when a session is logged in.
     */
    private fun preloadData() {
        // 预请求数据
        EndpointChecker.checkEndpoints {
            com.albera.bitmarket.biz.market.data.Provider.instance
                .refreshTradeMappings(null, getString(R.string.collection))
            com.albera.bitmarket.biz.account.data.Provider.instance.refreshNotices()
            com.albera.bitmarket.biz.account.data.Provider.instance.checkForbiddenIp()
            if (UserSessionManager.isLoggedIn()) {
                com.albera.bitmarket.biz.account.data.Provider.instance.refreshUserInfo()
                com.albera.bitmarket.biz.account.data.Provider.instance.refreshBindStatus(true)
                com.albera.bitmarket.biz.account.data.Provider.instance.refreshContractAccount(true)
            }
        }
        FlutterProjectPlugin.getInstance().resetChannel()

        // initPush's token arrives asynchronously, so if it has not landed yet the token stored by
        // an earlier run is used, or an empty string when none was stored.
        if (ApiEndpoints.pendingUrl.isEmpty()) {
            ApiEndpoints.pendingUrl =
                LocalStore.getInstance().getConfig("key_push_client_id") ?: ""
        }
    }

    /**
     * Hands an optional "scheme" intent extra to MainActivity, and saves the Firebase token to
     * both ApiEndpoints.pendingUrl and LocalStore under the key preloadData reads back; a failed
     * token task leaves both untouched.
     */
    private fun initPush() {
        // 夹带参数
        val schemeExtra =  intent.extras?.getString("scheme")
        schemeExtra?.let {
            MainActivity.setPendingScheme(it)
        }
        val pushManager = FirebaseMessaging.getInstance()
        pushManager.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val token = task.result!!
            ApiEndpoints.pendingUrl = token
            LocalStore.getInstance().putConfig("key_push_client_id", token)
        }
    }

    /**
     * Set from bindService's return value and again on connection; onDestroy reads it to decide
     * whether to unbind.
     */
    private var bound = false

    /**
     * Shown when any integrity check fails: OK still preloads data and opens MainActivity,
     * skipping the permission step, while Cancel closes the splash without navigating.
     */
    private fun buildRootWarningDialog() {
        CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM)
            .apply {
                title = getString(R.string.root_title)
                message = getString(R.string.root_warring)
                positiveText = getString(R.string.ok)
                positiveListener = {
                    preloadData()
                    it.dismiss()
                    navigateToMain()
                    finish()
                }
                negativeText = getString(R.string.cancel)
                negativeListener = {
                    it.dismiss()
                    finish()
                }
            }
            .create(this@SplashActivity).show()
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            bound = true
            // With a usable binder, the service's isCompromised verdict takes the place of the
            // emulator and Magisk checks used in the fallback paths.
            IsolatedServiceInterface.Stub.asInterface(binder)?.let { service ->
                val checker = DeviceSecurityChecker(this@SplashActivity)
                if (SystemIntegrityChecker.isRooted() || checker.isRooted() || service.isCompromised()) {
                    buildRootWarningDialog()
                } else {
                    checkPermissionsAndProceed()
                    preloadData()
                }
            } ?: run {
                // A binder that yields no interface falls back to the same four local checks used
                // when binding fails.
                val checker = DeviceSecurityChecker(this@SplashActivity)
                if (SystemIntegrityChecker.isRooted() || checker.isRooted() || checker.isEmulator() || MagiskSecurity.isRooted()) {
                    buildRootWarningDialog()
                } else {
                    checkPermissionsAndProceed()
                    preloadData()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The binding stays registered until unbindService, so bound is left set.
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        initPush()
        // BIND_AUTO_CREATE starts the service if needed; a false result means onServiceConnected
        // will not drive the flow.
        bound = bindService(
                Intent(applicationContext, IsolatedService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        // Binding was refused, so the checks run here and nothing waits on the service.
        if (!bound) {
            val checker = DeviceSecurityChecker(this@SplashActivity)
            if (SystemIntegrityChecker.isRooted() || checker.isRooted() || checker.isEmulator() || MagiskSecurity.isRooted()) {
                buildRootWarningDialog()
            } else {
                checkPermissionsAndProceed()
                preloadData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed navigateAndFinish so it cannot start MainActivity after destroy.
        handler.removeCallbacksAndMessages(null)
        // bound is set when bindService succeeds, so unbinding also happens if the connection never
        // came up.
        if (bound) {
            bound = false
            unbindService(serviceConnection)
        }
    }

    private fun navigateToMain() {
        Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP reuses a MainActivity already on top instead of stacking a second one.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(this)
        }
    }

    /**
     * Reports the install event with a fixed download channel; any exception from building or
     * sending it is swallowed so the launch flow carries on.
     */
    private fun trackAppInstall2() {
        try {
            val properties = JSONObject().apply {
                put("DownloadChannel", "GooglePlay")
            }
            // 追踪首次激活事件
            SensorsDataAPI.sharedInstance().trackAppInstall(properties)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
         */
        private const val PERMISSION_REQUEST_CODE = 11
    }
}
