// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: a vehicle licence page as the server read it.
package com.webank.mbank.ocr.net;

public class VehicleLicenseResult {
    public String ocrId, orderNo, sign, vehicleLicenseSide, plateNo, vehicleType, owner, address, useCharacter, model, vin, engineNo, registeDate, issueDate, licenseStamp, authorizedCarryCapacity, authorizedLoadQuality, fileNumber, total, inspectionRecord, externalDimensions, totalQuasiTractionMass, curbWeright, licensePlateNum, retry;
}
