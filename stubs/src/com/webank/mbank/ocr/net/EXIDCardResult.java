// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: both sides of an ID card, as returned to
// the app; type is 0 for both sides, 1 for the front only, 2 for the back only.
package com.webank.mbank.ocr.net;

public class EXIDCardResult {
    public String cardNum, name, sex, address, nation, birth, office, validDate, frontFullImageSrc, backFullImageSrc,
            frontWarning, backWarning, frontMultiWarning, backMultiWarning, frontClarity, backClarity, sign, orderNo, ocrId;
    public int type;
}
