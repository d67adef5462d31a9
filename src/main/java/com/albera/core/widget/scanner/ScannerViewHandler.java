/*
 * Drives the cycle of preview and decoding with a small state machine. The constructor starts the
 * decode thread and the preview, then requests the first frame. The decode thread replies with
 * message 1, carrying a result and a compressed bitmap, or with 2 to ask for another frame. After
 * a result, no frame is requested until message 0 arrives, for example from restartPreviewAfter.
 * quitSynchronously moves to DONE and stops the thread.
 */
package com.albera.core.widget.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.albera.core.widget.scanner.camera.CameraManager;
import com.albera.core.widget.scanner.decode.DecodeThread;

/**
 * 相机预览与条形码检测的处理器,控件与ScannerView内部使用
 *
 */
final class ScannerViewHandler extends Handler {

    private DecodeCallback listener;

    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    public interface DecodeCallback {

        void onPreviewReady();

        void onBarcodeDecoded(Result rawResult, Bitmap barcode, float scaleFactor);

    }

    /**
     * PREVIEW means a frame request is outstanding, SUCCESS means a result was delivered and
     * scanning has paused, and DONE means the handler has been quit.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE;
    }

    private State state;

    ScannerViewHandler(ScannerOptions options, CameraManager cameraManager, DecodeCallback listener) {
        this.cameraManager = cameraManager;
        this.listener = listener;

        decodeThread = new DecodeThread(cameraManager, this, options.getDecodeFormats(), options.getDecodeHints(), options.getCharacterSet());
        decodeThread.start();
        // The state starts as SUCCESS because restartPreview acts only from that state; otherwise
        // no first frame would be requested.
        state = State.SUCCESS;

        cameraManager.startPreview();
        restartPreview();
    }

    private void restartPreview() {
        // This guard makes message 0 do nothing while a preview is active or after quitting, so
        // frame requests are never doubled.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 5);// 拍取下一张照片
            if (listener != null) {
                listener.onPreviewReady();
            }
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        // The preview stops before the decode thread is told to quit.
        cameraManager.stopPreview();

        Message quitMsg = Message.obtain(decodeThread.getHandler(), 6);// 发送退出消息
        quitMsg.sendToTarget();
        try {
            // Waits at most 500 ms; an interruption is ignored and cleanup continues.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Be absolutely sure we don't send any queued up messages
        removeMessages(1);
        removeMessages(2);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                // 拍取下一张照片
                state = State.PREVIEW;
                // Unlike restartPreview, this path does not notify the listener and skips the
                // state check.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 5);
                break;
            case 1:
                // 当识别到二维码时,将数据传递出去,若不做其他任何操作,则默认静止拍照
                state = State.SUCCESS;

                Bundle bundle = message.getData();
                Bitmap barcode = null;
                float scaleFactor = 1f;
                if (bundle != null) {
                    byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
                    if (compressedBitmap != null && compressedBitmap.length > 0) {
                        // ScannerView draws result points onto this bitmap through a Canvas, which
                        // needs a mutable bitmap.
                        barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                        // Mutable copy:
                        barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Missing from a present bundle, this key yields 0, while a missing bundle
                    // leaves the value at 1.
                    scaleFactor = bundle.getFloat("barcode_scaled_factor");
                }
                if (listener != null) {
                    listener.onBarcodeDecoded((Result) message.obj, barcode, scaleFactor);
                }
                break;
            case 0:
                // 继续取当前条形码
                restartPreview();
                break;
            default:
        }
    }

}
