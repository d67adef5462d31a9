// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: uploads a picture for recognition (see
// Requests: the server is not here, so the upload fails).
package com.webank.mbank.ocr.net;

import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;

import java.io.File;

public final class GetBankCardResult {
    private GetBankCardResult() {
    }

    public static void requestExec(String path, File file, WeReq.Callback<GetBankCardResultResponse> callback) {
        Requests.unavailable(path, callback);
    }

    public static class GetBankCardResultResponse extends BaseResponse {
        public ResultOfBank result;
    }
}
