/*
 * Builds a share card over a dimmed backdrop and turns it into a bitmap for sharing or saving. The
 * card holds a QR code, a fixed tip, the current time, an image passed in through setShareBitmap
 * and a rounded logo. A tap on a share button snapshots the share_content layout, maps the button
 * to a numeric share type and hands the bitmap to ShareDispatcher; when dispatch succeeds, the
 * DismissListener is called. Telegram, Twitter and save first need WRITE_EXTERNAL_STORAGE: if it
 * is missing, the click stops and a permission request goes out with a code from toRequestCode.
 * onRequestPermissionsResult maps that code back through toResourceId and continues in shareImage,
 * which snapshots only the share_detail image.
 */
package com.albera.bitmarket.biz.market.detail

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alsavo.bitmarket.R
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.albera.bitmarket.common.DateFormatter
import com.albera.bitmarket.share.ShareDispatcher
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DisplayUtil
import com.albera.core.util.GlideUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * onViewCreated registers this class as the click listener for all six share buttons; the backdrop
 * uses its own lambda instead.
 */
class DetailShareFragment :
    BaseFragment(),
    View.OnClickListener {
    /**
     * Image shown in share_detail; while it is null, the layout's own content stays.
     */
    private var shareBitmap: Bitmap? = null

    /**
     * 监听分享页面销毁事件。
     */
    private var dismissListener: DismissListener? = null

    /**
     * 申请存储权限并且是Android 6.0及以上需要申请动态权限
     *
     * @return true:已有权限或无需申请，false:已发起权限申请
     */
    private fun checkStoragePermission(requestCode: Int): Boolean {
        // With no attached Activity, or below API 23, this falls through to true. The code sent
        // with the request is toRequestCode(requestCode), so only the telegram, twitter and
        // save_pic ids get a nonzero code.
        val activity = activity
        var isPass = true
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The request is asynchronous: returning false tells the caller to stop, and
                    // the action restarts from onRequestPermissionsResult.
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        toRequestCode(requestCode),
                    )
                    return false
                }
            }
        }
        return isPass
    }

    /**
     * 创建二维码
     */
    private fun createQrCode(): Bitmap? {
        // Returns null when detached, which leaves share_qr with no image.
        val activity = activity ?: return null
        // Both sides use the same 70 dp, so the code is square.
        val widthPix = DisplayUtil.dpToPixels(activity, 70.0f).toInt()
        val heightPix = DisplayUtil.dpToPixels(activity, 70.0f).toInt()

        // 利用MultiFormatWriter对象中的encode方法传递参数获得位矩阵
        val matrix = MultiFormatWriter().encode(
            "https://www.coinhub.example/app",
            BarcodeFormat.QR_CODE,
            widthPix,
            heightPix,
        )
        // 去白边
        val leftPadding = 26
        val topPadding = 26
        val width = matrix.width
        val height = matrix.height
        // The array starts as all 0, so any pixel the loops skip stays fully transparent in
        // ARGB_8888. Example: if the matrix is 210 wide, columns and rows 26 through 183 are
        // painted and a 26-pixel band on each side stays clear.
        val pixels = IntArray(width * height)
        // 下面这里按照二维码的算法，逐个生成二维码的图片，两个for循环是图片横列扫描的结果
        for (y in topPadding until height - topPadding) {
            // Row-major layout: pixel (x, y) sits at y * width + x, which matches the stride width
            // passed to setPixels.
            val index = y * width
            for (x in leftPadding until width - leftPadding) {
                // 是黑色的，涂上色
                if (matrix[x, y]) {
                    pixels[index + x] = Color.BLACK
                } else {
                    pixels[index + x] = Color.WHITE
                }
            }
        }
        // The bitmap keeps the matrix's full size; only the painted area inside the band is
        // visible.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // 通过像素数组生成bitmap,具体参考api
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * 保存图片到文件夹
     *
     * @param finalBitmap 所要保存的图片
     */
    private fun saveBitmap(finalBitmap: Bitmap?) {
        // Writes under the shared external storage root, which is why callers gate saving on
        // WRITE_EXTERNAL_STORAGE; the folder is created on the first save.
        val root = File(Environment.getExternalStorageDirectory(), "coinhub")
        if (!root.exists()) {
            root.mkdir()
        }
        // Millisecond timestamps give distinct names to saves made in different milliseconds.
        val fileName = "${System.currentTimeMillis()}.jpg"
        val file = File(root, fileName)
        try {
            // use closes the stream even if compress or flush throws. A null bitmap still leaves
            // an empty file. On IOException the method returns with no toast.
            FileOutputStream(file).use { out ->
                if (finalBitmap != null) {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }
                out.flush()
            }
        } catch (e: IOException) {
            // 保存失败时直接返回
            return
        }
        // 返回图片，刷新图库，存放图片位置和图片名字
        try {
            // Runs only after the file was written above.
            MediaStore.Images.Media.insertImage(
                context?.contentResolver,
                file.absolutePath,
                fileName,
                null,
            )
        } catch (e: FileNotFoundException) {
            // 插入图库失败时忽略
        }
        // The scanner broadcast is sent whether or not insertImage succeeded, and only while an
        // Activity is attached.
        val activity = activity
        if (activity != null) {
            activity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.absolutePath),
                ),
            )
        }
        // Shown once the file is written, even if the gallery steps above failed.
        Toast.makeText(context, "Save Success : ${file.absolutePath}", Toast.LENGTH_SHORT).show()
    }

    /**
     * Called from onRequestPermissionsResult with the id recovered by toResourceId, right after a
     * grant, so checkStoragePermission normally passes here. Unlike onClick, it sizes its bitmap
     * from the share_detail ImageView's measured dimensions.
     */
    private fun shareImage(i: Int) {
        // 获取View的bitmap用以截屏
        val bitmap =
            Bitmap.createBitmap(
                requireView().findViewById<ImageView>(R.id.share_detail).measuredWidth,
                requireView().findViewById<ImageView>(R.id.share_detail).measuredHeight,
                Bitmap.Config.ARGB_8888,
            )
        val canvas = Canvas(bitmap)
        // Ids not matched below keep type 0.
        var shareType = 0
        when (i) {
            R.id.share_save_pic -> {
                if (checkStoragePermission(R.id.share_save_pic)) {
                    saveBitmap(bitmap)
                }
                // 记得return
                return
            }
            R.id.share_moment -> shareType = 1
            R.id.share_facebook -> shareType = 3
            R.id.share_telegram -> {
                if (checkStoragePermission(R.id.share_telegram)) {
                    shareType = 4
                } else {
                    return
                }
            }
            R.id.share_twitter -> {
                if (checkStoragePermission(R.id.share_twitter)) {
                    shareType = 5
                } else {
                    return
                }
            }
        }
        // 保证将要绘制的View要调用layout()调整尺寸及位置,否则无法截屏。
        requireView().findViewById<ImageView>(R.id.share_detail).draw(canvas)
        // ShareDispatcher receives the activity, the type and the drawn bitmap. The card closes
        // only when dispatch() returns true.
        val builder = ShareDispatcher.ShareBuilder(activity)
        builder.setType(shareType)
        val w =
            builder
                .setWithImage(true)
                .setImage(bitmap)
                .build()
        if (w.dispatch()) {
            dismissListener?.dismiss()
        }
    }

    /**
     * The image is read only in onViewCreated, so calling this after the view exists does not
     * change what is shown.
     */
    fun setShareBitmap(bitmap: Bitmap) {
        shareBitmap = bitmap
    }

    /**
     * The listener runs on a successful dispatch and on a backdrop tap; without one, both do
     * nothing.
     */
    fun setDismissListener(dismiss: DismissListener) {
        dismissListener = dismiss
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // Snapshot of the whole share_content card, using measuredWidth and height. createBitmap
        // rejects a zero size, so this needs the card to have been laid out.
        val bitmap =
            Bitmap.createBitmap(
                requireView().findViewById<ConstraintLayout>(R.id.share_content).measuredWidth,
                requireView().findViewById<ConstraintLayout>(R.id.share_content).height,
                Bitmap.Config.ARGB_8888,
            )
        val canvas = Canvas(bitmap)
        // 保证将要绘制的View要调用layout()调整尺寸及位置,否则无法截屏。
        requireView().findViewById<ConstraintLayout>(R.id.share_content).draw(canvas)
        // Share types: wechat 0, moment 1, facebook 3, telegram 4, twitter 5; any other id keeps
        // 0.
        var i = 0
        when (view?.id) {
            R.id.share_wechat -> i = 0
            R.id.share_moment -> i = 1
            R.id.share_telegram -> {
                if (checkStoragePermission(R.id.share_telegram)) {
                    i = 4
                } else {
                    // Every exit path reports the click to the analytics helper before it leaves.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return
                }
            }
            R.id.share_twitter -> {
                if (checkStoragePermission(R.id.share_twitter)) {
                    i = 5
                } else {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    return
                }
            }
            R.id.share_facebook -> i = 3
            R.id.share_save_pic -> {
                if (checkStoragePermission(R.id.share_save_pic)) {
                    // Save ends here: the snapshot is written to a file and nothing is dispatched.
                    saveBitmap(bitmap)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
        }
        val builder = ShareDispatcher.ShareBuilder(activity)
        builder.setType(i)
        val w =
            builder
                .setWithImage(true)
                .setImage(bitmap)
                .build()
        if (w.dispatch()) {
            dismissListener?.dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the three codes made by toRequestCode are handled; anything else is left to super.
        if (requestCode == toRequestCode(R.id.share_telegram) ||
            requestCode == toRequestCode(R.id.share_twitter) ||
            requestCode == toRequestCode(R.id.share_save_pic)
        ) {
            // Only one permission is requested, so grantResults[0] is its result; an empty array
            // counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Example: code 2 maps back to R.id.share_twitter, and shareImage shares again
                // with type 5.
                shareImage(toResourceId(requestCode))
            } else {
                Toast
                    .makeText(
                        activity,
                        "no WRITE_EXTERNAL_STORAGE permissions",
                        Toast.LENGTH_SHORT,
                    ).show()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.detail_share

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // The backdrop drawable's alpha is set to 150 of 255, about 59% opaque. The QR code and
        // the time are generated anew each time the view is created.
        super.onViewCreated(view, savedInstanceState)
        // 背景透明度
        requireView().findViewById<FrameLayout>(R.id.share_root).background.alpha = 150

        // 二维码
        requireView().findViewById<ImageView>(R.id.share_qr).setImageBitmap(createQrCode())

        // 分享内容
        requireView().findViewById<TextView>(R.id.share_introduction).text = getString(R.string.market_share_tip)
        // The time shown is when the view was created, not when the share happens.
        requireView().findViewById<TextView>(R.id.share_time).text =
            DateFormatter.formatTime(
                System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss",
            )

        if (shareBitmap != null) {
            requireView().findViewById<ImageView>(R.id.share_detail).setImageBitmap(shareBitmap)
        }

        val activity = activity
        if (activity != null) {
            // The 8 dp corner radius is converted to pixels for Glide's RoundedCorners. The logo
            // is skipped when detached.
            val requestOptions =
                RequestOptions.bitmapTransform(
                    RoundedCorners(DisplayUtil.dpToPixels(activity, 8.0f)),
                )
            GlideUtils.withFragment(this)
                .load(R.mipmap.icon)
                .apply(requestOptions)
                .into(requireView().findViewById<ImageView>(R.id.share_logo))
        }

        // All six buttons route to onClick; these ids must match its when branches.
        requireView().findViewById<TextView>(R.id.share_wechat).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_moment).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_telegram).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_facebook).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_twitter).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.share_save_pic).setOnClickListener(this)

        // Tapping the backdrop dismisses the card without sharing.
        requireView().findViewById<FrameLayout>(R.id.share_root).setOnClickListener {
            dismissListener?.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Maps the three share_* ids (telegram, twitter, save_pic) to 1..3. Any other id gives 0.
     */
    private fun toRequestCode(reId: Int): Int =
        when (reId) {
            R.id.share_telegram -> 1
            R.id.share_twitter -> 2
            R.id.share_save_pic -> 3
            else -> 0
        }

    /**
     * Inverse of toRequestCode: 1..3 map back to the three ids, and anything else gives 0.
     * onRequestPermissionsResult only passes 1..3.
     */
    private fun toResourceId(reId: Int): Int =
        when (reId) {
            1 -> R.id.share_telegram
            2 -> R.id.share_twitter
            3 -> R.id.share_save_pic
            else -> 0
        }

    /**
     * 监听分享页面销毁事件。
     */
    fun interface DismissListener {
        /**
         * Called after dispatch() returns true or when the backdrop is tapped; the host decides
         * how the card closes.
         */
        fun dismiss()
    }
}
