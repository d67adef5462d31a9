// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: a bank card, as returned to the app.
package com.webank.mbank.ocr.net;

import android.graphics.Bitmap;

public class EXBankCardResult {
    public String bankcardNo, bankcardValidDate, bankcardFullPhoto, warningCode, warningMsg, multiWarningCode,
            multiWarningMsg, clarity, orderNo, ocrId;
    public Bitmap bankcardNoPhoto;
}
