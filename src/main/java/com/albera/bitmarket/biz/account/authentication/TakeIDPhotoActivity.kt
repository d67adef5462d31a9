/*
 * Captures a photo with the legacy android.hardware.Camera API and hands it back to the calling
 * screen. Surface creation stores the holder and opens the camera, which checks the CAMERA
 * permission, applies picture, preview and focus settings plus the on-screen crop guide, then
 * starts the preview; surface destruction releases it. The shutter stores the JPEG in photoBundle
 * under "bytes", releases the camera and swaps in retake and confirm buttons. Confirm returns the
 * bytes cropped as intent extras when the "isID" extra is true, otherwise through the static
 * photoBytes field; retake reopens the camera.
 */
package com.albera.bitmarket.biz.account.authentication

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.common.CameraUtils
import com.albera.bitmarket.ui.home.activity.BaseActivity
import com.albera.bitmarket.widget.OverlayView
import com.albera.core.widget.FontIconTextView

class TakeIDPhotoActivity : BaseActivity() {
    /**
     * Display orientation in degrees last given to the camera; cropAndStorePhoto rotates the
     * decoded bitmap by orientation minus 90 when that is positive.
     */
    private var orientation: Int = 0
    /**
     * Set from the "isID" extra in onCreate; shows the guide overlay and selects the
     * crop-and-extras return path.
     */
    private var isIdPhoto = false

    /**
     * Assigned in initView, which has to run before configureCamera touches it.
     */
    private lateinit var overlay: OverlayView
    /**
     * Stored by surfaceCreated and bound as the preview display by openCamera.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Null whenever released; resetCapture and onTakePictureClick check this to choose between
     * reopening, restarting or doing nothing.
     */
    private var camera: Camera? = null
    /**
     * Holds the captured JPEG under "bytes"; in ID mode cropAndStorePhoto overwrites it with the
     * cropped JPEG before the bundle becomes the result extras.
     */
    private var photoBundle: Bundle = Bundle()
    /**
     * Crop guide in surface-view pixels, set by configureCamera and read when cropping.
     */
    private var cropRect: Rect = Rect()
    /**
     * Chosen capture size; its width sets the decode sample size when cropping.
     */
    private var pictureSize: Camera.Size? = null

    override fun getLayoutId(): Int = com.alsavo.bitmarket.R.layout.account_auth_act_camera_port

    /**
     * Wires the buttons, registers the surface callback that drives the camera lifecycle, and
     * stacks a full-size overlay on the ID container that is visible only in ID mode.
     */
    private fun initView() {
        findViewById<FontIconTextView>(R.id.account_auth_btn_back).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.account_auth_imgbtn_take_picture)
                .setAntiShakeClickListener { this.onTakePictureClick() }
        findViewById<Button>(R.id.account_auth_re_take_picture)
                .setAntiShakeClickListener { this.resetCapture() }
        findViewById<Button>(R.id.account_auth_ok_take_picture)
                .setAntiShakeClickListener { this.onConfirmClick() }
        findViewById<SurfaceView>(R.id.account_auth_sv_camera_container).holder.apply {
            setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
            setKeepScreenOn(true)
            addCallback(createSurfaceCallback())
        }
        overlay = OverlayView(this, null)
        overlay.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.account_auth_fl_id_container).addView(overlay)
        overlay.visibility = if (isIdPhoto) View.VISIBLE else View.GONE
    }

    /**
     * Returns to capture mode after a shot. The picture callback has already released the camera,
     * so the null branch reopens it, while the else branch only restarts preview. An exception is
     * swallowed and skips the button changes that follow.
     */
    private fun resetCapture() {
        try {
            if (camera == null) {
                openCamera()
            } else {
                camera!!.startPreview()
            }

            findViewById<TextView>(R.id.account_auth_tv_take_photo_title)
                    .visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.account_auth_imgbtn_take_picture)
                    .visibility = View.VISIBLE
            findViewById<Button>(R.id.account_auth_ok_take_picture)
                    .visibility = View.INVISIBLE
            findViewById<Button>(R.id.account_auth_re_take_picture)
                    .visibility = View.INVISIBLE
        } catch (e: Exception) {
        }
    }

    private fun onConfirmClick() {
        try {
            returnResult()
        } catch (e: Exception) {
        }
    }

    /**
     * Requests only the JPEG callback, with null shutter and raw callbacks; does nothing while the
     * camera is released.
     */
    private fun onTakePictureClick() {
        try {
            if (camera != null) {
                camera!!.takePicture(null, null, createPictureCallback())
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmField
        var photoBytes: ByteArray? = null

        /**
         * Widths are subtracted directly; camera sizes are small positive ints, so the difference
         * cannot overflow.
         */
        private fun compareWidthAscending(lhs: Camera.Size, rhs: Camera.Size): Int {
            return lhs.width - rhs.width
        }

        private fun comparePreviewWidthDescending(lhs: Camera.Size, rhs: Camera.Size): Int {
            return rhs.width - lhs.width
        }
    }

    /**
     * Without the permission it requests it under code 11 and returns, and
     * onRequestPermissionsResult calls back here on grant. Otherwise it opens through CameraUtils
     * and configures before binding the surface, setting orientation and starting preview. A null
     * camera shows the error toast; an exception also releases the camera first.
     */
    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(
            baseContext,
            Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA),
                11
            )
            return
        }
        try {
            camera = CameraUtils.openCamera(false, Camera.CameraInfo())
            if (camera == null) {
                Toast.makeText(this, com.alsavo.bitmarket.R.string.error_camera, Toast.LENGTH_SHORT).show()
            } else {
                configureCamera()
                camera!!.setPreviewDisplay(surfaceHolder)
                setCameraDisplayOrientation(camera!!)
                camera!!.startPreview()
            }
        } catch (e: Exception) {
            releaseCamera()
            Toast.makeText(this, com.alsavo.bitmarket.R.string.error_camera, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Before Lollipop it applies a fixed 90. Otherwise it combines camera 0's sensor orientation
     * with the display rotation: a sensor at 90 with the display at rotation 0 gives (90 - 0 +
     * 360) % 360 = 90, and at rotation 90 gives 0. The result is also kept in orientation for
     * cropping.
     */
    private fun setCameraDisplayOrientation(mCamera: Camera) {
        var result = 90
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return run {
            orientation = result
            mCamera.setDisplayOrientation(orientation)
        }
        val info = Camera.CameraInfo()
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(0, info)
        } else {
            Camera.getCameraInfo(Camera.getNumberOfCameras() - 1, info)
        }
        val degrees = getDisplayRotationDegrees(this)
        result = (info.orientation - degrees + 360) % 360

        orientation = result
        mCamera.setDisplayOrientation(result)
    }

    /**
     * Releases the camera first, then fills the result: in ID mode the cropped bundle becomes the
     * intent extras; otherwise the raw bytes go to photoBytes and the intent stays empty. If
     * cropping throws, setResult and finish are skipped and onConfirmClick swallows the exception.
     */
    private fun returnResult() {
        releaseCamera()
        val intent = Intent()
        if (isIdPhoto) {
            cropAndStorePhoto()
            intent.putExtras(photoBundle)
        } else {
            photoBytes = photoBundle.getByteArray("bytes")
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Clears the preview callback, stops and releases, then nulls the field, so a second call,
     * such as surfaceDestroyed after the picture callback, does nothing.
     */
    @Synchronized
    private fun releaseCamera() {
        if (camera != null) {
            camera!!.setPreviewCallback(null)
            camera!!.stopPreview()
            camera!!.release()
        }
        camera = null
    }

    /**
     * Decodes the stored JPEG downsampled, rotates it upright, then cuts out the guide area, turns
     * it 90 degrees and re-encodes it.
     */
    private fun cropAndStorePhoto() {
        val totalPhoto = photoBundle.getByteArray("bytes") ?: return
        val op = BitmapFactory.Options()
        if (pictureSize != null) {
            // Integer division: a 4032-wide picture gives 4, while widths under 900 give 0, which
            // the decoder treats as 1.
            op.inSampleSize = pictureSize?.width!! / 900
        }
        var bm = BitmapFactory.decodeByteArray(totalPhoto, 0, totalPhoto.size, op)
        // Rotates only by the part beyond 90: orientation 180 rotates by 90 and 270 by 180, while
        // 0 and 90 leave the bitmap as is.
        if (bm != null && orientation - 90 > 0) {
            val matrix = Matrix()
            matrix.setRotate((orientation - 90).toFloat())
            bm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)
        }
        val m = Matrix()
        m.setRotate(90F)
        // The landscape bitmap's height maps onto the guide width plus its 60 px of margins, which
        // is the full view width. Example: a 1008x756 bitmap with a 1020-wide guide gives ratio
        // 756 / 1080 = 0.7.
        val ratio = bm.height.toFloat() / (cropRect.width() + 60)
        val offsetHeight = bm.height / 2
        // Centres the crop along the bitmap height; continuing the example, 378 - 357 = 21 is its
        // y start.
        val offsetWidth = (cropRect.width() * ratio / 2).toInt()
        // The guide's vertical span maps to the bitmap's x axis, and the extent along y is the
        // guide height times 1.6, roughly the guide width since configureCamera set height = width
        // / 1.6. A 1020x637 guide at top 431 gives x = 301, y = 21 and a 445x713 region, which m
        // turns into a 713x445 result.
        val nb = Bitmap.createBitmap(
            bm, (cropRect.top * ratio).toInt(),
            offsetHeight - offsetWidth,
            (cropRect.height() * ratio).toInt(),
            (cropRect.height() * ratio * 1.6).toInt(),
            m,
            false
        )
        // The re-encoded crop replaces the original bytes in the bundle that becomes the result
        // extras.
        val data = CameraUtils.toJpegBytes(nb)
        photoBundle.putByteArray("bytes", data)
    }

    /**
     * Sorts the supported sizes by ascending width, in place. The smallest is kept untested as a
     * fallback, and the first later size at least 640 wide with a 4:3 ratio replaces it; 640x480
     * qualifies since 640 * 3 = 480 * 4. Returns null only for an empty list.
     */
    private fun findPictureSize(parameters: Camera.Parameters): Camera.Size? {
        var size: Camera.Size? = null
        val sizes = parameters.supportedPictureSizes
        sizes.sortWith(Comparator { lhs, rhs -> compareWidthAscending(lhs, rhs) })
        for (item in sizes) {
            if (size == null) {
                size = item
                continue
            }
            if (item.width < 640) continue
            if (item.width * 3 == item.height * 4) { // 4/3的尺寸
                size = item
                break
            }
        }
        return size
    }

    /**
     * Maps Surface rotation constants to degrees; any other value counts as 0.
     */
    private fun getDisplayRotationDegrees(activity: Activity): Int {
        return when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            Surface.ROTATION_0 -> 0
            else -> 0
        }
    }

    /**
     * Same scan as findPictureSize but by descending width and with no minimum: the largest size
     * is the fallback, replaced by the largest later 4:3 size.
     */
    private fun findPreviewSize(parameters: Camera.Parameters): Camera.Size? {
        var size: Camera.Size? = null
        val sizes = parameters.supportedPreviewSizes
        sizes.sortWith(Comparator { lhs, rhs -> comparePreviewWidthDescending(lhs, rhs) })
        for (item in sizes) {
            if (size == null) {
                size = item
                continue
            }
            if (item.width * 3 == item.height * 4) { // 4/3的尺寸
                size = item
                break
            }
        }
        return size
    }

    /**
     * Stores the JPEG, switches to the retake and confirm buttons and releases the camera. A null
     * buffer leaves the screen in capture mode.
     */
    private fun createPictureCallback() = object : Camera.PictureCallback {
        override fun onPictureTaken(bytes: ByteArray?, camera: Camera) {
            if (bytes == null) return
            try {
                photoBundle.putByteArray("bytes", bytes)
                findViewById<Button>(R.id.account_auth_re_take_picture).visibility = View.VISIBLE
                findViewById<Button>(R.id.account_auth_ok_take_picture).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.account_auth_imgbtn_take_picture).visibility = View.GONE
                findViewById<TextView>(R.id.account_auth_tv_take_photo_title).visibility = View.GONE
                releaseCamera()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Ties the camera to the surface: creation stores the holder and opens it, destruction
     * releases it, so leaving and returning to the screen reopens the camera. Size changes are
     * ignored.
     */
    private fun createSurfaceCallback() = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            releaseCamera()
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceHolder = holder
            openCamera()
        }
    }

    /**
     * Builds settings on one Parameters copy and applies it at the end. Preview and picture sizes
     * are set only when a picture size was found, and continuous-picture focus only where it is
     * supported.
     */
    private fun configureCamera() {
        if (camera != null) {
            val parameters = camera!!.parameters
            parameters.pictureFormat = ImageFormat.JPEG
            val pictureSize = findPictureSize(camera!!.parameters)
            this.pictureSize = pictureSize
            if (pictureSize != null) {
                val infoSize = "size:" + pictureSize.width + " - " + pictureSize.height
                val previewSize = findPreviewSize(camera!!.parameters)
                parameters.setPreviewSize(previewSize!!.width, previewSize.height)
                parameters.setPictureSize(pictureSize.width, pictureSize.height)
            }
            if (parameters.supportedFocusModes?.contains("continuous-picture") == true) {
                parameters.focusMode = "continuous-picture"
            }
            val rotation = windowManager.defaultDisplay.rotation
            val cameraView = findViewById<SurfaceView>(R.id.account_auth_sv_camera_container)
            // The overlay gets the surface view's bounds as the preview rectangle.
            overlay.setCameraPreviewRect(Rect(
                cameraView.left,
                cameraView.top,
                cameraView.right,
                cameraView.bottom
            ))
            // Guide box: 30 px margins on each side, height = width / 1.6, centred vertically in
            // the space above the caption container. A view width of 1080 gives 1020x637, and a
            // caption top of 1500 gives offset (1500 - 637) / 2 = 431, so cropRect is (30, 431,
            // 1050, 1068).
            val pivotWidth = cameraView.width - 60
            val pivotHeight = (pivotWidth / 1.6).toInt()
            val captionContainer = findViewById<View>(R.id.account_auth_v_take_picture_container)
            val offsetDelta = captionContainer.top - pivotHeight
            val offset = offsetDelta / 2
            cropRect.set(30, offset, 30 + pivotWidth, offset + pivotHeight)
            overlay.updateGuide(cropRect, rotation)
            if (camera != null) camera!!.parameters = parameters
        }
    }

    /**
     * Reads "isID" before initView so the overlay's visibility follows it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            isIdPhoto = it.getBoolean("isID", false)
        }
        initView()
    }

    /**
     * Code 11 matches openCamera's request. On grant it retries openCamera with the holder stored
     * by surfaceCreated; otherwise it shows the permission toast.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 11) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.CAMERA) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        openCamera()
                    } else {
                        Toast.makeText(this, com.alsavo.bitmarket.R.string.permiss_camera_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
