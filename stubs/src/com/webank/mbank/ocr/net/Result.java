// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: an ID card side as the server read it.
package com.webank.mbank.ocr.net;

public class Result {
    public String ocrId, orderNo, name, sex, nation, birth, address, idcard, authority, validDate, warning, multiWarning, clarity, sign, retry;
}
