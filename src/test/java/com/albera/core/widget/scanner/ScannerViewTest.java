/*
 * Checks barcode decoding two ways under Robolectric: a still bitmap handed to BitmapScanner, and
 * NV21 camera preview frames pushed into a ScannerView through a shadowed back camera. Both paths
 * report to one listener, which appends the raw and parsed results to two lists that the
 * assertions read by index. The camera test keeps a set order: options and listener, onResume,
 * surfaceCreated on every holder callback so the camera opens, layout and a viewfinder draw,
 * frames, and finally onPause, which closes the camera.
 */
package com.albera.core.widget.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.albera.core.widget.scanner.camera.CameraManager;
import com.albera.core.widget.scanner.decode.BitmapScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerViewTest {

    /**
     * The text has URI form, so ZXing's result parsing gives it type URI, which the bitmap test
     * asserts.
     */
    private static final String TEXT = "https://www.example.com/login?qrcode=abc123";

    /**
     * JUnit 4 builds a fresh instance for each test method, so both lists start empty in every
     * test and index 0 is that test's first result.
     */
    private final List<Result> results = new ArrayList<>();
    private final List<ParsedResult> parsed = new ArrayList<>();
    private final ScanResultListener listener = (rawResult, parsedResult, barcode) -> {
        results.add(rawResult);
        parsed.add(parsedResult);
    };

    @Before
    public void addBackCamera() {
        // Registers one back-facing camera with id 0 in the shadow, so the scanner finds a camera
        // when it opens one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * QRCodeWriter scales the code, with its white quiet zone, into a matrix of the requested
     * size, so qr(240) gives a 240 by 240 matrix.
     */
    private static BitMatrix qr(int size) throws Exception {
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size, size);
    }

    @Test
    public void bitmapScannerDecodesAQrCodeImage() throws Exception {
        BitMatrix matrix = qr(240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become opaque black and all others opaque white, the contrast the
                // decoder needs.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }

        // The assertions read the lists straight after this call, so the test expects the listener
        // to run before decode returns.
        BitmapScanner.decode(bitmap, listener);

        assertEquals(TEXT, results.get(0).getText());
        assertEquals(ParsedResultType.URI, parsed.get(0).getType());
    }

    @Test
    public void bitmapScannerThrowsWhenTheImageHoldsNoCode() {
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        try {
            BitmapScanner.decode(blank, listener);
            // Reached only if decode returns normally, which a blank image must never do.
            fail();
        } catch (NotFoundException expected) {
            // The listener must not have been called for an image with no code.
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void cameraFrameUnderTheFrameIsDecodedAndReported() throws Exception {
        // setup() takes the activity through create, start and resume, giving the view a live
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScannerView scannerView = new ScannerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "match_parent")
                .build());
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setFrameSize(200, 200);
        // With full-screen scanning off, only the part of the preview under the 200 by 200 frame
        // is decoded, which the corner and centre frames below rely on.
        builder.setScanFullScreen(false);
        builder.setScanMode(BarcodeFormat.QR_CODE);
        scannerView.setScannerOptions(builder.build());
        scannerView.setResultListener(listener);
        scannerView.onResume();

        CameraSurfaceView surfaceView = (CameraSurfaceView) scannerView.getChildAt(0);
        SurfaceHolder holder = surfaceView.getHolder();
        // Robolectric creates no real surface, so each callback the view registered on the fake
        // holder is given surfaceCreated by hand, and the camera opens only after that.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        CameraManager cameraManager = surfaceView.getCameraManager();
        assertTrue(cameraManager.isOpen());

        // Lay out and draw the viewfinder, which tells the camera manager where the frame is.
        scannerView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        scannerView.layout(0, 0, 320, 480);
        View viewfinder = scannerView.getChildAt(1);
        // There is no window to draw into, so the viewfinder draws onto an off-screen bitmap of
        // the same 320 by 480 size.
        viewfinder.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));

        // The camera is read from the private field named camera by reflection to reach its
        // shadow; renaming that field breaks this test.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(cameraManager));
        assertTrue(camera.isPreviewing());
        Point size = cameraManager.getPreviewSize();

        // A frame with no code asks for the next one.
        camera.invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
        // The condition is never met, so this pumps the main looper for the full 300 ms to let any
        // work from that frame finish.
        waitFor(() -> false, 300);
        assertTrue(results.isEmpty());

        // A code in the preview's corner lies outside the frame, so it is not decoded.
        int side = Math.min(size.x, size.y) / 3;
        // side is a third of the shorter preview side; for a 640 by 480 preview it is 160, and the
        // corner code covers pixels 0 to 159 on both axes.
        camera.invokePreviewCallback(frameWithCode(size, side, 0, 0));
        waitFor(() -> false, 300);
        assertTrue(results.isEmpty());

        // A code in the preview's centre lies under the frame.
        camera.invokePreviewCallback(frameWithCode(size, side, (size.x - side) / 2, (size.y - side) / 2));
        // Waits up to 5 s, returning as soon as the listener has added a result.
        waitFor(() -> !results.isEmpty(), 5000);
        assertEquals(TEXT, results.get(0).getText());

        scannerView.onPause();
        assertFalse(cameraManager.isOpen());
    }

    /** An NV21 frame, white but for a QR code of the given side at (left, top). */
    private static byte[] frameWithCode(Point size, int side, int left, int top) throws Exception {
        // NV21 holds a full-size Y (luminance) plane of width times height bytes, followed by half
        // as many interleaved chroma bytes, hence the 3 / 2.
        BitMatrix matrix = qr(side);
        byte[] nv21 = new byte[size.x * size.y * 3 / 2];
        // Only the Y plane is filled, making the image white; the chroma bytes stay zero and carry
        // none of the code.
        Arrays.fill(nv21, 0, size.x * size.y, (byte) 0xFF);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Row-major index into the Y plane; left + side must not exceed size.x and top
                    // + side must not exceed size.y, or pixels spill into the next row or past the
                    // plane.
                    nv21[(top + y) * size.x + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    /**
     * Lets waitFor take a lambda as its stop test.
     */
    private interface Condition {
        boolean met();
    }

    /**
     * Polls until the condition holds or millis elapse, running queued main-looper work on each
     * pass and sleeping 20 ms so other threads can progress.
     */
    private static void waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted during the final sleep, so a result that arrives late
        // is still delivered before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
