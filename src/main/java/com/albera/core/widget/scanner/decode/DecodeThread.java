/*
 * Runs a looper thread that decodes camera preview frames with one ZXing reader, configured once
 * from formats, hints and character set. Callers start the thread and then get its handler, which
 * blocks until the looper is ready. Frames are sent to that handler, and each answers the result
 * handler either with the found code plus a JPEG thumbnail or with a not-found message.
 */
package com.albera.core.widget.scanner.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.albera.core.widget.scanner.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程: decodes the preview frames the camera sends to its handler.
 * <p>
 * Its handler takes message 5 (a frame: obj the NV21 data, arg1 and arg2 its size) and message 6
 * (quit). Each frame answers the result handler with message 1 (obj the Result, data the
 * "barcode_bitmap" JPEG thumbnail and its "barcode_scaled_factor") or message 2 (nothing found).
 */
public final class DecodeThread extends Thread {

    private final CameraManager cameraManager;
    private final Handler resultHandler;
    /**
     * Used only on this thread, from handleMessage, so frames are decoded one at a time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CameraManager cameraManager, Handler resultHandler, Collection<BarcodeFormat> decodeFormats,
                        Map<DecodeHintType, ?> baseHints, String characterSet) {
        this.cameraManager = cameraManager;
        this.resultHandler = resultHandler;
        // Copies the base hints into a new map so they are not changed; null base hints, formats
        // or character set add nothing, and an empty format list leaves the reader to try all its
        // formats.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    /** Waits until the thread has started its looper. */
    public Handler getHandler() {
        try {
            // If interrupted, the interrupt flag is restored and the handler may still be null.
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 5) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == 6) {
                    // Ends the loop, so run returns and the thread finishes; later messages are
                    // not handled.
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after handler is assigned, so getHandler never returns before it
        // exists, unless interrupted.
        handlerReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset in finally so state from one frame, found or not, never carries into the next.
            reader.reset();
        }
        if (result == null) {
            Message.obtain(resultHandler, 2).sendToTarget();
            return;
        }
        Message message = Message.obtain(resultHandler, 1, result);
        // ZXing's thumbnail is the cropped source at half size in each direction; a 600 px wide
        // crop gives 300 px and a scale factor of 0.5 for mapping result points onto it.
        int thumbnailWidth = source.getThumbnailWidth();
        int thumbnailHeight = source.getThumbnailHeight();
        Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, thumbnailWidth,
                thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 50 keeps the message's bundle small.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
        Bundle bundle = new Bundle();
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
        bundle.putFloat("barcode_scaled_factor", (float) thumbnailWidth / source.getWidth());
        message.setData(bundle);
        message.sendToTarget();
    }
}
