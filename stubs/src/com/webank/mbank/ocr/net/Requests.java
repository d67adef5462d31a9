// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves. WeBank's OCR server is not rebuilt:
// every upload fails as a network error, reported through the callback as the SDK reports one.
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeReq;

import java.io.IOException;

final class Requests {
    private Requests() {
    }

    static <T> void unavailable(String path, WeReq.Callback<T> callback) {
        WeReq request = new WeReq();
        callback.onStart(request);
        String message = "WeBank's OCR server is not available: " + path;
        callback.onFailed(request, WeReq.ErrType.NETWORK, -1, message, new IOException(message));
        callback.onFinish();
    }
}
