// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: the back page of a vehicle licence, as returned to the app.
package com.webank.mbank.ocr.net;

public class VehicleLicenseResultTranscript {
    public String orderNo, ocrId, sign, imageSrc, authorizedCarryCapacity, authorizedLoadQuality, fileNumber, total, inspectionRecord, externalDimensions, totalQuasiTractionMass, curbWeright, licensePlateNum;
}
