/*
 * Shows a camera preview, takes one JPEG shot and returns it to the caller, cropping it to an
 * on-screen guide frame when launched for an ID card. The camera opens when the preview surface is
 * created and the CAMERA permission is held, is configured with 4:3 picture and preview sizes, and
 * is released after each shot and when the surface is destroyed. The shot waits in pictureBundle
 * until the user confirms it or retakes, which reopens the camera. ID-card results travel in the
 * result intent under "bytes", other results through the static pictureData.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.MyApplication;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.bitmarket.common.CameraUtils;
import com.albera.bitmarket.widget.OverlayView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class CameraPortraitActivity extends BaseActivity {
    /**
     * Holds the raw JPEG for non-ID-card captures; being static it is shared by all instances, and
     * in that case the result intent carries no data.
     */
    public static byte[] pictureData;
    /**
     * Chosen in configureCamera; rotatePicture derives its decoding sample size from its width.
     */
    Camera.Size pictureSize;
    @BindView(R.id.re_take_picture)
    View re_takepicture;
    @BindView(R.id.tv_camera)
    View tv_camera;
    @BindView(R.id.ok_takepicture)
    View ok_takepicture;
    @BindView(R.id.take_picture)
    View takepicture;
    private FrameLayout previewContainer;
    private OverlayView overlayView;
    private Rect focusRect;
    private View bottomLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    /**
     * Display orientation in degrees set by setCameraOrientation; rotatePicture uses it to turn
     * the decoded picture before cropping.
     */
    private int previewOrientation = 0;
    /**
     * Read from the "isID" extra; it turns on the guide overlay and the crop in confirmPicture.
     */
    private boolean isIdCard;
    /**
     * Created anew by PictureTakenCallback for each shot and null until the first one.
     */
    private Bundle pictureBundle;
    /**
     * Time of the last accepted shutter tap, zero before the first.
     */
    long lastShotTime;

    public CameraPortraitActivity() {
        Camera.AutoFocusCallback autoFocusCallback = (success, focusedCamera) -> {
        };
    }

    @OnClick({R.id.take_picture, R.id.ok_takepicture, R.id.re_take_picture})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.take_picture:
                try {
                    // The first tap is always accepted; later taps within 1000 ms of the last
                    // accepted one return without shooting, e.g. a tap 600 ms after is dropped and
                    // one 1200 ms after goes through.
                    if (lastShotTime < 1) {
                        lastShotTime = System.currentTimeMillis();
                    } else {
                        if (1000 > (System.currentTimeMillis() - lastShotTime)) {
                            return;
                        }
                        lastShotTime = System.currentTimeMillis();
                    }
                    // camera is null until permission is granted and the surface exists, and again
                    // after a shot. A tap then does nothing, and any exception here shows an error.
                    if (this.camera != null) {
                        this.camera.takePicture(null, null, new PictureTakenCallback());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.error_camera, Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.ok_takepicture:
                try {
                    // If no picture has been taken yet, pictureBundle is null and the resulting
                    // exception is only printed.
                    confirmPicture();
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            case R.id.re_take_picture:
                try {
                    // PictureTakenCallback releases the camera after every shot, so this usually
                    // reopens it; the else branch covers a camera that is still open.
                    if (this.camera == null) {
                        openCamera();
                    } else {
                        this.camera.startPreview();
                    }
                    // Restores the shooting controls and hides the confirm and retake pair that
                    // PictureTakenCallback showed.
                    takepicture.setVisibility(View.VISIBLE);
                    tv_camera.setVisibility(View.VISIBLE);
                    ok_takepicture.setVisibility(View.INVISIBLE);
                    re_takepicture.setVisibility(View.INVISIBLE);
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                return;
        }
    }

    private void onBackButton(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without extras isIdCard stays false, so the picture comes back unprocessed through
        // pictureData.
        if (getIntent().getExtras() != null) {
            this.isIdCard = getIntent().getExtras().getBoolean("isID", false);
        }

        // The camera is not opened here; it opens once the surface callback registered in
        // initViews reports the surface created.
        initViews();
    }


    /**
     * open camera
     */
    private void openCamera() {
        // Must match the case in onRequestPermissionsResult, which calls back into this method
        // once the permission is granted.
        int REQUEST_CODE = 11;
        if (ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
            return;
        }

        try {
            // Configuration comes before setPreviewDisplay and startPreview; surfaceHolder has to
            // be stored by surfaceCreated before this runs.
            camera = CameraUtils.openCamera(false, new Camera.CameraInfo());
            if (camera != null) {
                configureCamera();
                camera.setPreviewDisplay(surfaceHolder);
                setCameraOrientation(camera);
                camera.startPreview();
            } else {
                Toast.makeText(this, R.string.error_camera, Toast.LENGTH_SHORT).show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11: {
                // Only the CAMERA entry is acted on: a grant retries openCamera, a denial shows a
                // toast and leaves the preview empty.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            Toast.makeText(this, R.string.permiss_camera_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void setCameraOrientation(Camera mCamera) {
        // Below API 21 the preview is simply turned 90 degrees.
        int degrees = 90;
        if (Build.VERSION.SDK_INT >= 21) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            if (Camera.getNumberOfCameras() > 0) {
                Camera.getCameraInfo(0, cameraInfo);
            } else {
                Camera.getCameraInfo(Camera.getNumberOfCameras() - 1, cameraInfo);
            }
            int rotation = getDisplayRotationDegrees(this);
            // Example: sensor orientation 90 with the display at 0 gives (90 - 0 + 360) % 360 =
            // 90; with the display at 90 it gives 0. Adding 360 keeps the result non-negative when
            // the display rotation exceeds the sensor orientation.
            degrees = (cameraInfo.orientation - rotation + 360) % 360;
        }
        // Saved so rotatePicture can add any turn beyond 90 degrees.
        this.previewOrientation = degrees;
        mCamera.setDisplayOrientation(degrees);
    }

    /**
     * confirm picture
     */
    private void confirmPicture() {
        // Releasing first does nothing when the shot already released the camera.
        releaseCamera();

        Intent data = new Intent();
        // ID-card shots are rotated and cropped, then sent as the "bytes" extra; other shots skip
        // processing and are handed over through the static pictureData.
        if (isIdCard) {
            rotatePicture();
            data.putExtras(pictureBundle);
        } else {
            pictureData = pictureBundle.getByteArray("bytes");
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void rotatePicture() {
        // calculate picture scale
        byte[] bArray;
        bArray = pictureBundle.getByteArray("bytes");

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes at roughly 900 px wide: width 1920 gives 1920 / 900 = 2 (half size), width 1280
        // gives 1, and widths under 900 give 0, which BitmapFactory treats as 1.
        opt.inSampleSize = pictureSize.width / 900;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bArray, 0, bArray.length, opt);
        // The crop already rotates by 90, so only an orientation beyond 90 needs an extra turn,
        // e.g. 270 adds a 180-degree rotation.
        if (this.previewOrientation - 90 > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(previewOrientation - 90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        // focusRect.width() + 60 equals the surface width, since configureCamera insets the frame
        // by 30 px on each side, so scale converts screen pixels across the preview into pixels
        // along the bitmap height; e.g. bitmap height 960 and surface width 1080 give about 0.89.
        float scale = (1.0f * bitmap.getHeight()) / (1.0f * (focusRect.width() + 60));

        // crop the picture
        bitmap = Bitmap.createBitmap(bitmap, (int) (focusRect.top * scale), (bitmap.getHeight() / 2) - (int) (scale * focusRect.width() / 2),
                (int) (focusRect.height() * scale), (int) (focusRect.height() * scale * 1.6), matrix, false);
        // The crop starts at x = focusRect.top * scale and y = half the bitmap height minus half
        // the scaled frame width, is focusRect.height() * scale by 1.6 times that (about the
        // scaled frame width, as the frame height is width / 1.6), and the 90-degree matrix turns
        // it to the on-screen frame; the re-encoded JPEG overwrites the original bytes.
        pictureBundle.putByteArray("bytes", CameraUtils.toJpegBytes(bitmap));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_portrait;
    }

    /**
     * The flag lands in the "isID" extra read by onCreate.
     */
    public static Intent newIntent(Context context, boolean isIdcard) {
        Intent intent = new Intent(context, CameraPortraitActivity.class);
        intent.putExtra("isID", isIdcard);
        return intent;
    }

    /**
     * pick the smallest 4:3 picture size at least 640 wide, else the smallest size
     *
     * @param cameraParameters 参数集
     */
    private Camera.Size chooseMaxPictureSize(Camera.Parameters cameraParameters) {
        // Example: widths sorted to 320x240, 640x480, 1280x720 give 640x480 (640 * 3 == 480 * 4);
        // with no later 4:3 size of at least 640 the narrowest size is kept.
        Camera.Size result = null;
        List sizes = cameraParameters.getSupportedPictureSizes();

        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                return size1.width - size2.width;
            }
        });

        Iterator iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            if (result == null) {
                result = size;
            } else if (size.width >= 640 && size.width * 3 == size.height * 4) {
                result = size;
                break;
            }
        }

        return result;
    }

    /**
     * choose a 4:3 preview size, largest first, else the largest size
     *
     * @param cameraParameters camera parameter
     * @param pictureSize      picture size
     * @return Size
     */
    private Camera.Size choosePreviewSize(Camera.Parameters cameraParameters, Camera.Size pictureSize) {
        // Example: widths sorted to 1920x1080, 1440x1080, 640x480 keep 1920x1080 as the fallback
        // and then stop at 1440x1080, because 1440 * 3 == 1080 * 4.
        Camera.Size result = null;
        float min_ratio = Float.valueOf(pictureSize.width) / Float.valueOf(pictureSize.height);

        List sizes = cameraParameters.getSupportedPreviewSizes();
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                return size2.width - size1.width;
            }
        });
        Iterator iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Camera.Size size = (Camera.Size) iterator.next();
            if (result == null) {
                result = size;
            } else {
                if (size.width * 3 == size.height * 4) {
                    result = size;
                    break;
                }
            }
        }

        return result;
    }

    private static int getDisplayRotationDegrees(Activity activity) {
        // Maps the display rotation constant to degrees; any other value counts as 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * sets picture and preview sizes and places the overlay frame
     */
    private void configureCamera() {
        if (this.camera != null) {
            this.cameraParameters = this.camera.getParameters();
            // The picture size is chosen first because the preview choice takes it as input.
            this.pictureSize = chooseMaxPictureSize(this.cameraParameters);
            String sizeInfo = "size:" + pictureSize.width + " - " + pictureSize.height;
            Camera.Size previewSize = choosePreviewSize(this.cameraParameters, pictureSize);

            //set camera parameter
            this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
            this.cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            this.cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            List<String> focusModes = this.cameraParameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the device lists it; otherwise the default
            // focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                this.cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            // display rotation for the overlay
            int rotation = getWindowManager().getDefaultDisplay().getRotation();

            // The guide frame is the surface width minus 30 px on each side, 1.6 times wider than
            // tall, centred vertically above bottomLayout. Example: surface 1080 wide and
            // bottomLayout top at 1500 give width 1020, height 637, top (1500 - 637) / 2 = 431, so
            // focusRect is (30, 431, 1050, 1068). updateGuide receives the raw Surface rotation
            // constant, not degrees.
            if (this.overlayView != null) {
                Rect camera = new Rect(surfaceView.getLeft(), surfaceView.getTop(), surfaceView.getRight(), surfaceView.getBottom());
                this.overlayView.setCameraPreviewRect(camera);

                int width = surfaceView.getWidth() - 60;
                int height = (int) (width / 1.6);
                int top = (bottomLayout.getTop() - height) / 2;
                focusRect = new Rect(30, top, width + 30, height + top);
                this.overlayView.updateGuide(focusRect, rotation);
            }

            // None of the settings above reach the camera until this call applies them.
            this.camera.setParameters(this.cameraParameters);
        }
    }

    private void initViews() {

        // Expects the layout to contain lyt_bottom, preview, surface_view and btn_back.
        this.bottomLayout = findViewById(R.id.lyt_bottom);
        this.previewContainer = findViewById(R.id.preview);
        this.surfaceView = findViewById(R.id.surface_view);
        this.surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.surfaceView.getHolder().setKeepScreenOn(true);
        // This callback drives the camera lifecycle: opening on surface creation and releasing on
        // destruction.
        this.surfaceView.getHolder().addCallback(new SurfaceStateCallback());
        // The overlay fills the preview container (-1 is MATCH_PARENT) and is shown only for
        // ID-card captures, whose crop follows its guide frame.
        this.overlayView = new OverlayView(this, null);
        this.overlayView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.previewContainer.addView(this.overlayView);
        if (!isIdCard) {
            this.overlayView.setVisibility(View.GONE);
        } else {
            this.overlayView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_back).setOnClickListener((view) -> {
            onBackButton(view);
        });
    }


    /**
     * surface change listener for camera
     */
    private final class SurfaceStateCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The holder is stored before openCamera, which hands it to setPreviewDisplay.
            CameraPortraitActivity.this.surfaceHolder = surfaceHolder;
            CameraPortraitActivity.this.openCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // When the surface is created again, surfaceCreated reopens the camera.
            CameraPortraitActivity.this.releaseCamera();
        }
    }

    /**
     * handler when picture taken
     */
    private final class PictureTakenCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // A null JPEG is ignored and the controls stay as they are.
            if (data == null) {
                return;
            }

            try {
                // A fresh bundle per shot, so retaking replaces the earlier picture.
                pictureBundle = new Bundle();
                pictureBundle.putByteArray("bytes", data);

                //confirm whether the photo qualified
                re_takepicture.setVisibility(View.VISIBLE);
                ok_takepicture.setVisibility(View.VISIBLE);
                takepicture.setVisibility(View.GONE);
                tv_camera.setVisibility(View.GONE);
                // The camera is freed while the user decides; confirmPicture then finds it already
                // released.
                releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * release camera
     */
    synchronized void releaseCamera() {
        // Repeat calls do nothing because camera is cleared after release; the preview callback is
        // detached and the preview stopped before release.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
