/*
 * Shows a QR code image loaded from the server and lets the user save it to the device gallery.
 * onCreate loads the image for display with Glide. Tapping save checks the storage read and write
 * permissions and requests them with code 11 when any is missing. With both granted, saveQrCode
 * downloads the same image path with OkHttp into the app's external files directory, then inserts
 * it into MediaStore. Success or failure is reported by a Toast posted to the UI thread.
 */
package com.albera.bitmarket.biz.account.preference

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.core.config.ApiEndpoints
import com.albera.core.config.http.EndpointChecker
import com.albera.core.config.http.OkHttpClientFactory
import com.albera.core.ui.BaseActivity
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.GlideUtils
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

class WechatActivity : BaseActivity(), View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.wechat_save_qr -> saveQrCode()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun saveQrCode() {
        val requiredPerms = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The download starts only when both permissions are already granted. Otherwise only the
        // permission request is made.
        val havePerms = hasPermissions(requiredPerms)
        if (havePerms) {
            val qrCodePath = "/static-file/public/banner/image-20200803032417.png"
            val url = ApiEndpoints.apiUrl + qrCodePath
            val request = Request.Builder()
                    .url(url)
                    .build()
            OkHttpClientFactory.getInstance()
                    .createClient()
                    .newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            runOnUiThread {
                                Toast.makeText(this@WechatActivity, R.string.save_failed, Toast.LENGTH_SHORT)
                                        .show()
                            }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // Runs on an OkHttp callback thread. The target file is created before
                            // the status is checked, so it exists even when the download then
                            // fails.
                            val filePath = getExternalFilesDir(null).toString() + "/sample_wechat.jpg"
                            val imageFile = File(filePath)
                            if (!imageFile.exists()) {
                                imageFile.createNewFile()
                            }
                            val body = response.body
                            // A non-2xx status closes the response and shows save_failed without
                            // writing anything.
                            if (!response.isSuccessful) {
                                response.close()
                                runOnUiThread {
                                    Toast.makeText(this@WechatActivity, R.string.save_failed, Toast.LENGTH_SHORT)
                                            .show()
                                }
                                return
                            }
                            if (body != null) {
                                val source = body.source()
                                source?.let {
                                    val sink: BufferedSink = imageFile.sink().buffer()
                                    // The nested use blocks close both the file sink and the
                                    // response body, even if writeAll throws.
                                    body.use { sink.use { s -> s.writeAll(source) } }
                                    // Copies the written file into the shared image collection,
                                    // using the same fixed title and description.
                                    MediaStore.Images.Media.insertImage(contentResolver, imageFile.absolutePath, "sample_wechat", "sample_wechat")
                                    runOnUiThread {
                                        Toast.makeText(this@WechatActivity, R.string.spot_save_suc, Toast.LENGTH_SHORT)
                                                .show()
                                    }
                                }
                            }
                        }
                    })
        } else {
            // Code 11 is the request code returned with the permission result.
            ActivityCompat.requestPermissions(this, requiredPerms, 11)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat)
        val toolbar: Toolbar = findViewById(R.id.wechat_toolbar)
        setupToolbar(toolbar)
        val imageView: TextView = findViewById(R.id.wechat_save_qr)
        // The activity is wrapped in DebouncedClickListener, so quick repeated taps do not start
        // several downloads.
        imageView.setOnClickListener(DebouncedClickListener(this))
        val qrCodePath = "/static-file/public/banner/image-20200803032417.png"
        // The displayed image URL goes through EndpointChecker.resolveUrl, while saveQrCode joins
        // ApiEndpoints.apiUrl directly with the same path.
        val url = EndpointChecker.resolveUrl(qrCodePath)
        val qrImageView: ImageView = findViewById(R.id.wechat_qr)
        GlideUtils.withActivity(this)
                .load(url)
                .into(qrImageView)
    }

    private fun hasPermissions(perms: Array<String>): Boolean {
        for (perm in perms) {
            // Returns false at the first permission that is not granted. The result is true only
            // when every permission is granted, and also for an empty array.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
}
