package com.albera.core.widget.scanner.decode;

import android.graphics.Bitmap;

import com.albera.core.widget.scanner.ScanResultListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * 识别图片中的条码
 */
public final class BitmapScanner {

    private BitmapScanner() {
    }

    /**
     * Decodes the bitmap on the calling thread and gives the code to the listener.
     *
     * @throws NotFoundException when the bitmap holds no code the reader can decode
     */
    public static void decode(Bitmap bitmap, ScanResultListener listener) throws NotFoundException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result = new MultiFormatReader().decode(binaryBitmap,
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        listener.onScanResult(result, ResultParser.parseResult(result), bitmap);
    }
}
