// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: a bank card as the server read it.
package com.webank.mbank.ocr.net;

public class ResultOfBank {
    public String ocrId, orderNo, bankcardNo, bankcardValidDate, bankcardNoPhoto, warningCode, warningMsg, multiWarningCode, multiWarningMsg, clarity, retry;
}
