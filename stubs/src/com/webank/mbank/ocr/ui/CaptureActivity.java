// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: the card scan screen. There is no
// camera here, so nothing feeds it frames; it shows the tip layer and, when a recognition ends, reports it through
// WbCloudOcrSDK and closes.
package com.webank.mbank.ocr.ui;

import android.app.Activity;
import android.os.Bundle;

import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;

public class CaptureActivity extends Activity {
    public long startTime;
    private PreviewMaskView previewMaskView;
    private boolean tipChangeable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        previewMaskView = new PreviewMaskView(this);
        setContentView(previewMaskView);
    }

    public PreviewMaskView getPreviewMaskView() {
        return previewMaskView;
    }

    public boolean isFrontSide() {
        return WbCloudOcrSDK.getInstance().getModeType() != WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
    }

    public boolean isTipAllowed() {
        return !tipChangeable;
    }

    public void setTipChangeable(boolean changeable) {
        tipChangeable = changeable;
    }

    public void onRecognitionSuccess() {
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        sdk.finish("0", sdk.getErrorMsg());
        finish();
    }

    public void onRecognitionFailed(String message) {
        WbCloudOcrSDK sdk = WbCloudOcrSDK.getInstance();
        sdk.finish(sdk.getErrorCode(), message);
        finish();
    }
}
