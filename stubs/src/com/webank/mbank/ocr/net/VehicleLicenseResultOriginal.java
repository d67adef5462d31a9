// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: the front page of a vehicle licence, as returned to the app.
package com.webank.mbank.ocr.net;

public class VehicleLicenseResultOriginal {
    public String orderNo, ocrId, sign, imageSrc, plateNo, vehicleType, owner, address, useCharacter, model, vin, engineNo, registeDate, issueDate, licenseStamp;
}
