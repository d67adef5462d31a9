// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: a driving licence as the server read it.
package com.webank.mbank.ocr.net;

public class ResultOfDriverLicense {
    public String imageSrc, retry;
}
