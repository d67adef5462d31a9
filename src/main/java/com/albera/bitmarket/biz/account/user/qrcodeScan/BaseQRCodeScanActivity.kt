/*
 * Provides the shared QR scanning screen: it lays out the toolbar, gallery button and scanner
 * view, sets the scanner to QR codes only, and ties the view's pause and resume to the activity.
 * Codes come in by two paths. Live camera frames reach onScanResult. An image picked from the
 * gallery is measured through its file path, decoded downsampled from its content stream, and
 * handed to BitmapScanner with this activity as listener. Both paths end in onCodeResult from
 * ScanResultCallback, which subclasses implement to act on the text. The gallery result is matched
 * by request code 2000, which onCreate and onActivityResult share.
 */
package com.albera.bitmarket.biz.account.user.qrcodeScan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResult
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.core.ui.BaseActivity
import com.albera.core.widget.IconDrawable
import com.albera.core.widget.scanner.ScanResultListener
import com.albera.core.widget.scanner.ScannerOptions
import com.albera.core.widget.scanner.decode.BitmapScanner
import java.io.File
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.account_login_scan_qrcode.*

/**
 * 二维码扫描基类Activity
 * <p>
 * 提供扫描组件通用逻辑处理
 */
abstract class BaseQRCodeScanActivity : BaseActivity(), ScanResultCallback, ScanResultListener {

    companion object {
        // 限制扫描时解析Bitmap最大长宽都不超过300
        private const val MAX_SIZE = 300
    }

    /**
     * 识别二维码图片
     */
    private fun decodeImageFromUri(imageUri: Uri?) {
        // A cancelled or empty pick yields no Uri, so nothing is decoded and no result is
        // reported.
        if (imageUri == null) {
            return
        }
        // The file path is used only to read the image bounds; the pixels themselves are read from
        // the Uri stream below.
        val imagePath: String? = getImagePath(imageUri)
        if (imagePath == null || imagePath.isEmpty()) {
            return
        }
        val options: BitmapFactory.Options = createDecodeOptions(imagePath)

        // 解析图片
        val bitmap = resources.run {
            // use closes the stream after decoding; the Resources receiver from run is passed as
            // the first argument of decodeResourceStream.
            contentResolver.openInputStream(imageUri).use { stream ->
                BitmapFactory.decodeResourceStream(
                    this,
                    null,
                    stream,
                    null,
                    options
                )
            }
        }

        // Passes this activity as the listener, so a recognised code comes back through this
        // class's ScanResultListener implementation.
        BitmapScanner.decode(bitmap, this)
    }

    /**
     * 获取图片路径
     *
     * @param pictureUri
     * @return
     */
    private fun getImagePath(pictureUri: Uri): String? {
        // Asks the media provider for the file-system path column of the picked image.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor =
            contentResolver.query(pictureUri, projection, null, null, null) ?: return null

        // An empty cursor, or a missing column where getColumnIndex returns -1, makes getString
        // throw; the catch turns that into null so decoding stops quietly, and use closes the
        // cursor in every case.
        return try {
            cursor.use {
                cursor.run {
                    moveToFirst()
                    getString(getColumnIndex(projection[0]))
                }
            }
        } catch (e: Exception) {
            null
        }

    }

    /**
     * 计算图片采样率
     * @param options
     */
    private fun computeSampleSize(options: BitmapFactory.Options): Int {
        // Picks a whole-number downsampling factor from the bounds read earlier. Images within 300
        // on both sides keep 1. Otherwise each side's ratio to 300 is rounded and the smaller
        // wins, so the shorter side stays near 300. Example: 1200x900 gives ratios 4 and 3, so 3;
        // 250x900 gives 1 and 3, so 1.
        var inSampleSize = 1

        options.let {
            if (it.outWidth <= MAX_SIZE && it.outHeight <= MAX_SIZE) {

            } else {

                val widthBili = (it.outWidth / (MAX_SIZE * 1f)).roundToInt()
                val heightBili = (it.outHeight / (MAX_SIZE * 1f)).roundToInt()

                inSampleSize = if (widthBili < heightBili) widthBili else heightBili
            }
        }

        return inSampleSize
    }

    // When the path is empty or the file is absent, default options are returned and the image is
    // decoded at full size.
    private fun createDecodeOptions(filePath: String?): BitmapFactory.Options {
        val options: BitmapFactory.Options = BitmapFactory.Options()

        if (filePath == null || filePath.isEmpty()) {
            return options
        }

        // 确认图片的大小
        val fileExists: Boolean = File(filePath).exists()
        if (!fileExists) {
            return options
        }

        options.run {
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, this)
        }

        options.inSampleSize = computeSampleSize(options)
        // Must be reset before the real decode in decodeImageFromUri, which would otherwise return
        // no bitmap.
        options.inJustDecodeBounds = false
        // RGB_565 stores two bytes per pixel, half of the default ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        if (Build.VERSION.SDK_INT <= 23) {
            options.inDither = true //optional
        }
        return options
    }

    /**
     * 识别完成
     *
     * @param result 识别出来的内容
     */
    private fun handleScanResult(result: String?) {
        onCodeResult(result)
    }

    /**
     * 导航栏返回按钮点击事件
     */
    @SensorsDataInstrumented
    private fun onBackClicked(view: View) {
        onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * 振动响应
     */
    private fun vibrateDevice() {
        val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        try {
            // Vibration failures are swallowed, so a missing vibrator or permission never blocks
            // delivery of the scan result.
            vibrator.vibrate(50)
        } catch (e: Exception) {

        }
    }

    /**
     * 扫码结果接口回调
     */
    override fun onScanResult(rawResult: Result, parsedResult: ParsedResult?, barcode: Bitmap?) {
        // 振动一下
        vibrateDevice()

        // After 1000 ms the preview restarts, so the same code can arrive again;
        // LoginQRCodeScanActivity drops repeats within 1000 ms of its last accepted code.
        handleScanResult(rawResult.text)

        // 在1秒后继续回调
        scan_qr_scanner_view.restartPreviewAfter(1000)
    }

    /**
     * Activity的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 请求识别二维码图片返回
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            // Any failure while resolving or decoding the picked image, such as an unreadable
            // stream, ends in a scan-error toast instead of a crash.
            try {
                // 数据未处理
                if (data == null) {
                    return
                }

                // 获取图片Uri
                val selectedPicturePath: Uri = data.data ?: return

                decodeImageFromUri(selectedPicturePath)
            } catch (e: Exception) {
                Toast.makeText(this, R.string.scan_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The synthetic view properties used below resolve against this layout, so it must be set
        // before they are touched.
        setContentView(R.layout.account_login_scan_qrcode)

        var iconResId2 = R.string.app_icon_arrow_left
        var toolbarIcon =
            IconDrawable(this, getString(iconResId2)).setIconColorRes(R.color.white).setIconSizeDp(26f)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        scan_qr_code_toolbar.setNavigationIcon(toolbarIcon)
        setSupportActionBar(scan_qr_code_toolbar)
        // The click goes through onBackClicked, so the analytics helper records it after the back
        // action runs.
        scan_qr_code_toolbar.setNavigationOnClickListener { view -> onBackClicked(view) }
        // Opens the system image picker; its result returns to onActivityResult under request code
        // 2000.
        btn_gallery.setAntiShakeClickListener {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                2000
            )
        }

        // 设置扫描控件参数
        val scannerOptionsBuilder = ScannerOptions.Builder()
        scannerOptionsBuilder.setFrameStrokeWidth(0f)
        scannerOptionsBuilder.setFrameCornerLength(22)
        // 0xFFFFFFFF is opaque white; toInt turns it into the signed value -1 that color setters
        // take.
        scannerOptionsBuilder.setFrameCornerColor(0xFFFFFFFF.toInt())
        scannerOptionsBuilder.setFrameSize(200, 200)
        // 0.7 of 255 is 178.5, truncated to 178 as the mask alpha.
        scannerOptionsBuilder.setMaskAlpha((0.7f * 255).toInt())
        scannerOptionsBuilder.setFrameHide(false)
        scannerOptionsBuilder.setTipText("")
        scannerOptionsBuilder.setLaserLineColor(ContextCompat.getColor(this, R.color.colorAccent))
        scannerOptionsBuilder.setScanFullScreen(false)
        // Restricts decoding to QR codes only.
        scannerOptionsBuilder.setScanMode(BarcodeFormat.QR_CODE)
        scan_qr_scanner_view.setScannerOptions(scannerOptionsBuilder.build())
        // Registers this activity to receive the scanner's results in onScanResult.
        scan_qr_scanner_view.setResultListener(this)
    }

    override fun onPause() {
        // 离开时暂停预览
        scan_qr_scanner_view.onPause()
        super.onPause()
    }

    override fun onResume() {
        // 从扫描返回时重启扫码
        scan_qr_scanner_view.onResume()
        super.onResume()
    }
}
