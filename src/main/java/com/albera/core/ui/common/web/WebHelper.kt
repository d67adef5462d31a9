package com.albera.core.ui.common.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * File inputs of the in-app web page that ask for a capture (a photo of an ID or a face, for
 * example) go to the chooser the WebView builds for them; other file inputs are left to the page's
 * activity.
 */
class WebHelper private constructor() {

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    fun init(webView: WebView, context: Context) {
        webView.settings.allowFileAccess = true
    }

    fun handleFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        activity: Activity,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        if (!fileChooserParams.isCaptureEnabled) return false
        this.filePathCallback = filePathCallback
        activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CAPTURE)
        return true
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CAPTURE) return false
        filePathCallback?.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
        filePathCallback = null
        return true
    }

    companion object {
        private const val REQUEST_CAPTURE = 256
        private val instance = WebHelper()

        @JvmStatic
        fun getInstance(): WebHelper = instance
    }
}
