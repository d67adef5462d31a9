package com.albera.core.widget.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * 扫码结果回调
 */
public interface ScanResultListener {

    /**
     * @param rawResult    the decoded code
     * @param parsedResult its text parsed by ZXing's ResultParser (URI, text, ...)
     * @param barcode      the image it was found in, or null
     */
    void onScanResult(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
