// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves. Signing in to WeBank's OCR service
// and scanning a card with the camera are not rebuilt: init checks the input it is given, keeps its order and app
// id, and then reports that signing in failed, as the SDK reports a service it cannot reach; a scan started anyway
// ends at once with an error code. The scan screen (CaptureActivity) reports through the same listener.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;

import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;

import java.io.Serializable;

public class WbCloudOcrSDK {
    public static final String ERROR_NOT_AVAILABLE = "-10000";
    private static final WbCloudOcrSDK INSTANCE = new WbCloudOcrSDK();

    private WBOCRTYPEMODE modeType = WBOCRTYPEMODE.WBOCRSDKTypeNormal;
    private IDCardScanResultListener scanResultListener;
    private String errorCode, errorMsg;
    private boolean hasFinishReturn;
    private final EXIDCardResult resultReturn = new EXIDCardResult();
    private final EXBankCardResult bankCardResult = new EXBankCardResult();
    private final VehicleLicenseResultOriginal vehicleOriginal = new VehicleLicenseResultOriginal();
    private final VehicleLicenseResultTranscript vehicleTranscript = new VehicleLicenseResultTranscript();
    private ResultOfDriverLicense driverLicenseResult;

    public static WbCloudOcrSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, OcrLoginListener listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        if (!(input instanceof InputData)) {
            listener.onLoginFailed("-1", "inputData is missing");
            return;
        }
        InputData in = (InputData) input;
        Param.setOrderNo(in.orderNo);
        Param.setAppId(in.appId);
        Param.setOcrId(null);
        // Param.setOcrId(null) clears any earlier OCR id. This stub never calls onLoginSuccess,
        // whereas the SDK calls it once sign-in succeeds.
        listener.onLoginFailed(ERROR_NOT_AVAILABLE, "WeBank's OCR service is not available here");
    }

    public void startActivityForOcr(Context context, IDCardScanResultListener listener, WBOCRTYPEMODE mode) {
        modeType = mode;
        scanResultListener = listener;
        hasFinishReturn = false;
        // Unlike the SDK, which opens its scan screen here, no activity starts. The listener hears
        // ERROR_NOT_AVAILABLE before this method returns, so the listener is cleared again at
        // once.
        finish(ERROR_NOT_AVAILABLE, "Card scanning is not available on this device");
    }

    /** Reports the end of a scan to the app's listener, once. */
    public void finish(String code, String msg) {
        errorCode = code;
        errorMsg = msg;
        if (scanResultListener != null) {
            IDCardScanResultListener listener = scanResultListener;
            scanResultListener = null;
            listener.onFinish(code, msg);
        }
    }

    public WBOCRTYPEMODE getModeType() { return modeType; }
    public boolean isIDCard() {
        return modeType == WBOCRTYPEMODE.WBOCRSDKTypeNormal || modeType == WBOCRTYPEMODE.WBOCRSDKTypeFrontSide
                || modeType == WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
    }
    public boolean isVehicle() { return modeType == WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String code) { errorCode = code; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String msg) { errorMsg = msg; }
    public void setHasFinishReturn(boolean value) { hasFinishReturn = value; }
    public float getBankCardBlur() { return 0.55f; }
    public float getIdCardBlur() { return 0.5f; }
    public int getFrameCount() { return 20; }
    public float getSizePercent() { return 0.3f; }
    public int getTimeLimit() { return 2000; }
    public EXIDCardResult getResultReturn() { return resultReturn; }
    public EXBankCardResult getBankCardResult() { return bankCardResult; }
    public VehicleLicenseResultOriginal getVehicleLicenseResultOriginal() { return vehicleOriginal; }
    public VehicleLicenseResultTranscript getVehicleLicenseResultTranscript() { return vehicleTranscript; }
    public void setDriverLicenseResult(ResultOfDriverLicense result) { driverLicenseResult = result; }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String errorCode, String errorMsg);
    }

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal, WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide,
        WBOCRSDKTypeDriverLicenseSide, WBOCRSDKTypeVehicleLicenseNormal
    }

    public static class InputData implements Serializable {
        public final String orderNo, appId, version, nonce, userId, sign;

        public InputData(String orderNo, String appId, String version, String nonce, String userId, String sign) {
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
        }
    }
}
