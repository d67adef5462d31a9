/*
 * Hosts a Flutter screen from a cached engine and answers its method-channel calls with native
 * screens. initFlutterFragment registers an interceptor on the shared FlutterProjectPlugin, which
 * sends each call to handleFlutterCall. That method stores the call's result in pendingResult,
 * then either answers at once or starts an activity or a permission request. A deferred answer is
 * sent later from onActivityResult or onRequestPermissionsResult as a JSON string with a "success"
 * flag, and pendingResult is then cleared. onDestroy removes the interceptor, and back presses,
 * trim-memory events and user-leave hints are forwarded to the fragment.
 */
package com.albera.bitmarket.biz.trading.otc

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.biz.account.kyc.IdentityActivity
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.BaseApplication
import com.albera.core.ui.BaseActivity
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.CommonDialog
import com.albera.core.util.UserSessionManager

import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

class OTCActivity : BaseActivity() {
    /**
     * Face-verification title and URL saved while the user is sent to the app settings; onResume
     * opens the page once both are non-empty.
     */
    private var pendingFaceTitle = ""
    private var pendingFaceUrl = ""
    private lateinit var flutterFragment: FlutterFragment

    /**
     * Back is handed to the Flutter fragment without calling super, so the fragment decides what
     * back does.
     */
    override fun onBackPressed() {
        flutterFragment.onBackPressed()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        flutterFragment.onTrimMemory(level)
    }

    override fun onUserLeaveHint() {
        flutterFragment.onUserLeaveHint()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trading_otc_container)
        initFlutterFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the interceptor stops the shared plugin instance from routing calls to this
        // destroyed activity.
        FlutterProjectPlugin.getInstance().removeInterceptor(methodChannelHandler)
    }

    private fun initFlutterFragment() {
        val channel = FlutterProjectPlugin.getInstance()
        channel.addInterceptor(methodChannelHandler)
        // The engine must already be in the Flutter engine cache under this id before the fragment
        // is built.
        flutterFragment = FlutterFragment.withCachedEngine("futures_engine_id").build()
        supportFragmentManager.beginTransaction().add(
            R.id.otc_container,
            flutterFragment,
            "OTC"
        ).commit()
    }

    private val methodChannelHandler: FlutterProjectPlugin.CallInterceptor =
        object : FlutterProjectPlugin.CallInterceptor {
            override fun intercept(call: MethodCall, result: MethodChannel.Result): Boolean {
                return handleFlutterCall(call, result)
            }
        }

    /**
     * Result of the latest Flutter call still waiting for an answer. Each new call overwrites it,
     * so only the most recent call receives a later activity or permission result.
     */
    private var pendingResult: MethodChannel.Result? = null
    /**
     * These request codes let onActivityResult recognise the web/face screen and the transfer
     * screen; both are answered in the same way.
     */
    private val faceRequestCode = 0xE1
    private val transferRequestCode = 0xE2

    private fun handleFlutterCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        // Stored before dispatch so that a deferred answer reaches this call. Branches that answer
        // at once set it back to null.
        pendingResult = result
        when (call.method) {
            "bindPhone" -> {
                startActivityForResult(PhoneAuthActivity.createIntent(this), 1)
            }

            "kyc" -> {
                // The identity screen opens only when a user session exists; without a user this
                // branch does nothing.
                if (UserSessionManager.getUser() != null) {
                    IdentityActivity.start(this)
                }
            }

            "web" -> {
                val url = call.argument<String>("url")
                val title = call.argument<String>("title")
                val isFace = call.argument<Boolean>("isFace")
                // Only an explicit true takes the face path, and a null or false isFace opens the
                // plain web page. Both paths need title and url, and the !! throws if either
                // argument is missing.
                if (isFace == true) {
                    startFaceVerification(title!!, url!!)
                } else {
                    WebInfoActivity.startForResult(
                        this,
                        title!!,
                        url!!,
                        faceRequestCode
                    )
                }
            }

            "checkPermission" -> {
                // Answered at once if the permission is already granted; otherwise
                // onRequestPermissionsResult answers later through pendingResult.
                checkStoragePermission(result)
            }

            "phoneNumber" -> {
                // With no signed-in user the answer is {"phone":""}; otherwise phone carries the
                // user's footer value.
                val json = JSONObject()
                val user = UserSessionManager.getUser()
                if (user != null) {
                    json.put("phone", user.footer)
                } else {
                    json.put("phone", "")
                }
                result.success(json.toString())
                pendingResult = null
            }

            "transfer" -> {
                val type = call.argument<Int>("type")
                // wallet type code handed to the transfer screen
                val key: Int = if (type != null && type == 2)
                    TransferActivity.FROM_FIAT_TO_SPOT
                else
                    TransferActivity.FROM_SPOT_TO_FIAT
                // Type 2 gives FROM_FIAT_TO_SPOT. Any other type, or a missing one, gives FROM_SPOT_TO_FIAT.
                TransferActivity.startForResult(this, key, transferRequestCode)
            }

            "back" -> {
                // Goes through onBackPressed to the fragment; no answer is sent for this call.
                onBackPressed()
            }
        }
        // True is returned for every method name, including names not handled above.
        return true
    }

    /**
     * Both CAMERA and RECORD_AUDIO must be granted to open the page directly. If either is
     * missing, the title and URL are saved and a dialog offers the app details settings screen,
     * and onResume opens the page after the user comes back.
     */
    private fun startFaceVerification(title: String, url: String) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            pendingFaceTitle = title
            pendingFaceUrl = url
            CommonDialog(CommonDialog.LAYOUT_TYPE_CONFIRM).apply {
                this.title = "提示"
                message = "人脸识别需要打开摄像头和录音权限"
                positiveText = "去设置"
                positiveListener = { dialog: DialogInterface ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.parse("package:com.example.exchange")
                    intent.setData(uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    dialog.dismiss()
                }
            }.create(this)
                .show()
        } else {
            WebInfoActivity.startForResult(
                this,
                title,
                url,
                faceRequestCode
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingFaceUrl.isNotEmpty() && pendingFaceTitle.isNotEmpty()) {
            WebInfoActivity.startForResult(
                this,
                pendingFaceTitle,
                pendingFaceUrl,
                faceRequestCode
            )
            pendingFaceUrl = ""
            pendingFaceTitle = ""
        }
    }

    /**
     * Checked against the application context. Request code 11 is the one
     * onRequestPermissionsResult tests for.
     */
    private fun checkStoragePermission(result: MethodChannel.Result) {
        if (ContextCompat.checkSelfPermission(
                BaseApplication.getInstance(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                11
            )
        } else {
            val ret = JSONObject()
            ret.put("success", true)
            result.success(ret.toString())
            pendingResult = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val ret = JSONObject()
        // Success needs request code 11 and a granted first entry. An empty grantResults, such as
        // a cancelled request, or any other request code answers pendingResult with false.
        if (requestCode == 11 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ret.put("success", true)
        } else {
            ret.put("success", false)
        }
        pendingResult?.success(ret.toString())
        pendingResult = null
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded to the fragment first so that Flutter-side plugins also receive every activity
        // result.
        flutterFragment.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            faceRequestCode, transferRequestCode -> {
                val ret = JSONObject()
                // For example, the transfer screen finishing with RESULT_OK gives
                // {"success":true}, and a back-out gives {"success":false}.
                if (resultCode == RESULT_OK) {
                    ret.put("success", true)
                } else {
                    ret.put("success", false)
                }
                pendingResult?.success(ret.toString())
                pendingResult = null
            }

            else -> {}
        }
    }
}
