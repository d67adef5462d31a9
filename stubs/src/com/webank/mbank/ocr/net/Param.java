// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: the parameters of the current
// recognition, sent with each upload.
package com.webank.mbank.ocr.net;

public final class Param {
    private static String appId, orderNo, ocrId, cardType, vehicleLicenseSide;

    private Param() {
    }

    public static String getAppId() { return appId; }
    public static void setAppId(String value) { appId = value; }
    public static String getOrderNo() { return orderNo; }
    public static void setOrderNo(String value) { orderNo = value; }
    public static String getOcrId() { return ocrId; }
    public static void setOcrId(String value) { ocrId = value; }
    public static String getCardType() { return cardType; }
    public static void setCardType(String value) { cardType = value; }
    public static String getVehicleLicenseSide() { return vehicleLicenseSide; }
    public static void setVehicleLicenseSide(String value) { vehicleLicenseSide = value; }
}
