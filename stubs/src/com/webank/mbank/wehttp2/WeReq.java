// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: a request to WeBank's server and the
// callback that hears how it went.
package com.webank.mbank.wehttp2;

import java.io.IOException;

public class WeReq {
    public enum ErrType {
        NETWORK, HTTP, SERVER, LOCAL
    }

    public interface Callback<T> {
        void onStart(WeReq request);

        void onSuccess(WeReq request, T response);

        void onFailed(WeReq request, ErrType type, int code, String message, IOException exception);

        void onFinish();
    }
}
