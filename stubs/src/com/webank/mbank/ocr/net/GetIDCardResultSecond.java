// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: uploads a picture for recognition (see
// Requests: the server is not here, so the upload fails).
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;

public final class GetIDCardResultSecond {
    private GetIDCardResultSecond() {
    }

    public static void requestExec(String path, File file, WeReq.Callback<GetIDCardResultSecondResponse> callback) {
        Requests.unavailable(path, callback);
    }

    public static class GetIDCardResultSecondResponse extends BaseResponse {
        public Result result;
    }
}
