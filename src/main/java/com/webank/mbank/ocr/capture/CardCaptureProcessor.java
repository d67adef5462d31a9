/*
 * Runs card scanning on camera preview frames. Each admitted NV21 frame is checked natively for
 * blur and a card border, and the border's area is compared with the guide frame. After two good
 * frames in a row, the frame is saved as a JPEG and uploaded to the endpoint for the current card
 * kind. The reply either fills the SDK's result objects and reports success, admits another frame,
 * or ends in failure. The readyForFrame flag keeps one frame in flight, counters of bad frames
 * drive throttled tips on the preview mask, and setHandler must run before the first frame.
 */
package com.webank.mbank.ocr.capture;

import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.fujikoli.recdetectdemo.Jni.ScanRecNative;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetBankCardResult;
import com.webank.mbank.ocr.net.GetDriverLicenseResult;
import com.webank.mbank.ocr.net.GetIDCardResultFirst;
import com.webank.mbank.ocr.net.GetIDCardResultSecond;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultFirst;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultSecond;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.Result;
import com.webank.mbank.ocr.net.ResultOfBank;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResult;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.tools.CameraRectHelper;
import com.webank.mbank.ocr.tools.PointUtils;
import com.webank.mbank.ocr.ui.CaptureActivity;
import com.webank.mbank.ocr.ui.component.PreviewMaskView;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Frames from the camera callback are posted to the handler given in setHandler, so detection,
 * JPEG encoding and upload start on that handler's thread rather than inside onPreviewFrame.
 */
public class CardCaptureProcessor implements Camera.PreviewCallback {
    /**
     * Read from the weak reference once in the constructor and kept as a plain field. It supplies
     * the mask view, the files directory, the side selection and the success and failure
     * callbacks.
     */
    private CaptureActivity captureActivity;
    private PreviewMaskView maskView;
    /**
     * Worker handler from setHandler. Preview frames are posted to it and the tip reset timer is
     * scheduled on it; it is null until setHandler runs.
     */
    private Handler handler;
    /**
     * Selects the bank-card guide and preview rects, detector and blur threshold, plus the
     * 90-degree rotation before JPEG encoding. It is independent of cardMode, which picks the
     * upload endpoint.
     */
    private boolean isBankCard;
    /**
     * Guide frame in screen pixels; its area is the denominator of the size check.
     */
    private Rect guideRect;
    /**
     * Crop rectangle in camera-preview pixels handed to the native converter. It is computed on
     * the first processed frame because it needs cameraSize from setHandler.
     */
    private Rect previewCaptureRect;
    private CameraRectHelper rectCalculator;//检测参数
    private static final String TAG = CardCaptureProcessor.class.getSimpleName();
    /**
     * Result objects fetched from the SDK in init and filled in place on success, so the SDK sees
     * the same instances. Each one is fetched only for the card mode that uses it.
     */
    private EXIDCardResult idCardResult;
    private EXBankCardResult bankCardResult;
    private VehicleLicenseResultOriginal vehicleOriginalResult;
    private VehicleLicenseResultTranscript vehicleTranscriptResult;
    /**
     * Minimum native blur score for a frame to go on to border detection; lower scores count as
     * blurred frames.
     */
    private float blurThreshold;
    private WbCloudOcrSDK ocrSdk;
    /**
     * Frames whose border passed the size check; exposed through getDetectedFrames and included in
     * failure logs.
     */
    private long detectedFrames = 0;
    /**
     * Guide area, computed lazily from guideRect on the first frame that has a border; zero means
     * not yet computed.
     */
    double rectArea = 0.0;
    /**
     * Minimum ratio of the detected card area to the guide area, taken from the SDK.
     */
    private float sizePercent;
    /**
     * Length a streak of one problem (blurred, no border, too small) must reach before its tip is
     * shown.
     */
    private int frameCount;
    /**
     * Milliseconds after a tip is shown before another tip may replace it.
     */
    private int timeLimit;
    /**
     * Preview-to-screen factors. They pair screen x with camera height and screen y with camera
     * width, because detected points are turned to screen orientation before scaling.
     */
    private float scaleX;
    private float scaleY;
    private long previewStartTime;//预览开始的时间，预览开始300ms内的数据会被丢弃
    private int cardMode;//0-身份证 1-银行卡 2-驾驶证 3-行驶证
    private String cardType;//身份证类型：0-正面 1-反面
    private String vehicleLicenseSide;//行驶证类型：1-正页 2-副页
    /**
     * frontFile receives bank, driver, ID front and vehicle first-page frames; backFile is only
     * created outside bank mode and receives second-side frames.
     */
    private File frontFile, backFile; //最后取的文件
    private long requestStartTime, responseTime;
    /**
     * Gate for onPreviewFrame. It is cleared when a frame is posted and set again by
     * allowNextFrame on each outcome that wants another frame. After success or a final failure it
     * stays cleared, so no further frames are processed.
     */
    private boolean readyForFrame = true;
    /**
     * Holds a bank number whose length was neither 16 nor 19 until a later reply confirms or
     * replaces it.
     */
    private EXBankCardResult pendingBankCardResult;
    /**
     * Consecutive frames passing the blur, border and size checks. Upload starts once it reaches
     * 2, and any failing frame resets it to 0.
     */
    private int okCount;//正常识别次数
    private double blurValue;//模糊度
    /**
     * Each is the current streak of one failure kind; a frame of another kind, or a good frame,
     * resets it to 0.
     */
    private int blurFrameCount, noBorderFrameCount, tooSmallFrameCount;//模糊帧数、没边框帧数、框小帧数
    private Point screenSize;//屏幕尺寸
    private Point cameraSize;//摄像头尺寸
    private boolean firstFrame = true;//是否为第一次预览
    /**
     * Detector corners turned to screen orientation but still in preview pixels, stored as x,y for
     * four points.
     */
    private int[] borderPoints = new int[8];//预览中检测的边框
    private int frameIndex;//预览检测帧数
    private long yuvStartTime;
    /**
     * Cleared when a tip is shown and set again by tipResetRunnable after timeLimit ms.
     */
    private boolean tipReady = true; // 控制显示模糊反光等太频繁的问题

    public CardCaptureProcessor(WeakReference<CaptureActivity> activityWeakReference, boolean isBankCard) {
        this.captureActivity = activityWeakReference.get();
        this.isBankCard = isBankCard;
        // Normal, FrontSide and BackSide modes map to 0, BankSide to 1 and DriverLicenseSide to 2;
        // every other mode falls through to 3.
        if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)
                || WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)
                || WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)){
            cardMode = 0;
        } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)){
            cardMode = 1;
        }else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide)){
            cardMode = 2;
        } else {
            cardMode = 3;
        }
        // init reads cardMode and isBankCard, so it must run after both are assigned.
        init();
    }

    //将NV21数据旋转90度
    private byte[] rotateNV21(byte[] input, int width, int height  )
    {
        //旋转后的NV21
        byte[] output = new byte[width * height * 3 / 2];

        //需要填充到output的index，每填充一次，++
        int index = 0;

        //y分量旋转
        for (int wIndex = 0; wIndex < width; wIndex++) {
            // Rotates the luma plane clockwise: each source column, read from the bottom row up,
            // becomes one output row, so the output is height wide and width tall. For width 4 and
            // height 2, column 0 yields source bytes 4 then 0.
            for (int hIndex = height-1; hIndex >=0; hIndex--) {
                //得到像素点坐标
                final int yPos = hIndex * width + wIndex;
                output[index++] = input[yPos];
            }
        }

        //uv分量从output尾部向前倒序填充
        int uIndexStar = width*height;
        // The chroma block follows the luma plane as interleaved byte pairs in height/2 rows of
        // width bytes. The output buffer is width*height*3/2 bytes, and chroma is written from its
        // last byte backward while pairs are read right to left.
        int outIndex = output.length - 1;
        for (int wIndex = width-1; wIndex >0 ; wIndex-=2) {
            for (int hIndex = 0; hIndex < height/2 ; hIndex++) {

                int rowPos = uIndexStar + hIndex*width;
                // Writing wIndex first and wIndex-1 second while moving backward leaves each pair
                // in its source byte order in the output.
                output[outIndex--] = input[rowPos + wIndex];
                output[outIndex--] = input[rowPos + wIndex - 1];
            }
        }

        return output;
    }


    //初始化保存文件、检测区域与识别参数
    private void init() {
        detectedFrames = 0;
        maskView = captureActivity.getPreviewMaskView();
        ocrSdk = WbCloudOcrSDK.getInstance();

        // Captured JPEGs go under the app's private files directory. The same two file names are
        // overwritten on every upload, and the result objects point at these paths.
        String dirPath = captureActivity.getFilesDir().getAbsolutePath() + "/ocr/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        frontFile = new File(dirPath + "No_1.jpg");
        if (!frontFile.exists()) {
            try {
                frontFile.createNewFile();
            } catch (Exception e) {
            }
        }
        //获取屏幕的分辨率
        rectCalculator = CameraRectHelper.getInstance(captureActivity.getApplicationContext());
        screenSize = rectCalculator.getScreenResolution();
        // Bank mode pairs the bank guide rect with a fixed blur threshold. Other modes use the ID
        // guide rect and the SDK's ID blur threshold, and also need backFile for the second side.
        if (isBankCard) {
            guideRect = rectCalculator.getBankCardFrameRect(screenSize);
            blurThreshold = ocrSdk.getBankCardBlur();
            blurThreshold = 0.55f;   // 银行卡模糊阈值固定为0.55
            bankCardResult = ocrSdk.getBankCardResult();
        } else {
            backFile = new File(dirPath + "No_2.jpg");
            if (!backFile.exists()) {
                try {
                    backFile.createNewFile();
                } catch (Exception e) {
                }
            }
            guideRect = rectCalculator.getIdCardFrameRect(screenSize);
            blurThreshold = ocrSdk.getIdCardBlur();

            // Driver mode fetches no result object here; its result is the reply object itself,
            // handed to the SDK in handleDriverLicenseResponse.
            if (cardMode == 0) {
                idCardResult = ocrSdk.getResultReturn();
            } else if (cardMode == 3){
                vehicleOriginalResult = ocrSdk.getVehicleLicenseResultOriginal();
                vehicleTranscriptResult = ocrSdk.getVehicleLicenseResultTranscript();
            }
        }
        // Detection tuning used by every mode: size ratio, tip streak length and tip interval.
        sizePercent = ocrSdk.getSizePercent();
        frameCount = ocrSdk.getFrameCount();
        timeLimit = ocrSdk.getTimeLimit();
    }

    /**
     * A transport failure sets code 100101 and passes retry "0", ending the scan. A null body sets
     * -30000 and passes "1", which admits another frame with a tip. The other upload methods
     * follow the same pattern.
     */
    private void uploadDriverLicense(File frontFile) {
        requestStartTime = System.currentTimeMillis();
        // The tag value is the app id and order number joined with no separator.
        GetDriverLicenseResult.requestExec("api/driverlicenseocrapp/upload?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(),
                frontFile, new WeReq.Callback<GetDriverLicenseResult.GetDriverLicenseResultResponse>() {
                    @Override
                    public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                        responseTime = System.currentTimeMillis();
                        ocrSdk.setErrorCode("100101");
                        ocrSdk.setErrorMsg("网络出小差啦");
                        WLogger.i(TAG, "user no net！" + errMsg);
                        handleRetryOrError("0");
                    }

                    @Override
                    public void onStart(WeReq weReq) {

                    }

                    @Override
                    public void onSuccess(WeReq weReq, GetDriverLicenseResult.GetDriverLicenseResultResponse baseResponse) {
                        responseTime = System.currentTimeMillis();
                        if (baseResponse != null) {
                            handleDriverLicenseResponse(baseResponse, baseResponse.result);
                        } else {
                            ocrSdk.setErrorCode("-30000");
                            ocrSdk.setErrorMsg("内部服务异常");
                            WLogger.i(TAG, "内部服务异常");
                            handleRetryOrError("1");
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * A successful body goes to handleBankCardResponse, which may take another frame instead of
     * finishing if the card number is not yet confirmed.
     */
    private void uploadBankCard(File frontFile) {
        requestStartTime = System.currentTimeMillis();
        GetBankCardResult.requestExec("api/bankcardocrapp/upload?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(),
                frontFile, new WeReq.Callback<GetBankCardResult.GetBankCardResultResponse>() {
                    @Override
                    public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                        responseTime = System.currentTimeMillis();
                        ocrSdk.setErrorCode("100101");
                        ocrSdk.setErrorMsg("网络出小差啦");
                        WLogger.i(TAG, "user no net！" + errMsg);
                        handleRetryOrError("0");
                    }

                    @Override
                    public void onStart(WeReq weReq) {

                    }

                    @Override
                    public void onSuccess(WeReq weReq, GetBankCardResult.GetBankCardResultResponse baseResponse) {
                        responseTime = System.currentTimeMillis();
                        if (baseResponse != null) {
                            handleBankCardResponse(baseResponse, baseResponse.result);
                        } else {
                            ocrSdk.setErrorCode("-30000");
                            ocrSdk.setErrorMsg("内部服务异常");
                            WLogger.i(TAG, "内部服务异常");
                            handleRetryOrError("1");
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    private void uploadVehicleLicense(File frontFile) {
        requestStartTime = System.currentTimeMillis();
        // The side is stored in Param before the request is built.
        Param.setVehicleLicenseSide(vehicleLicenseSide);
        // Once Param holds an ocrId, the Second request is used. A successful reply in
        // VehicleLicenseNormal mode stores one, so later uploads in that mode take this branch.
        if (!TextUtils.isEmpty(Param.getOcrId())) {
            GetVehicleLicenseResultSecond.requestExec("api/vehiclelicenseocrapp/upload?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(),
                    frontFile, new WeReq.Callback<GetVehicleLicenseResultSecond.GetVehicleLicenseResultResponse>() {
                        @Override
                        public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                            responseTime = System.currentTimeMillis();
                            WLogger.d(TAG, "网络返回数据时刻耗时：" + (responseTime - requestStartTime));
                            ocrSdk.setErrorCode("100101");
                            ocrSdk.setErrorMsg("网络出小差啦");
                            handleRetryOrError("0");
                        }

                        @Override
                        public void onStart(WeReq weReq) {

                        }

                        @Override
                        public void onSuccess(WeReq weReq, GetVehicleLicenseResultSecond.GetVehicleLicenseResultResponse baseResponse) {
                            responseTime = System.currentTimeMillis();
                            WLogger.d(TAG, "网络返回数据时刻耗时：" + (responseTime - requestStartTime));
                            if (baseResponse != null) {
                                handleVehicleLicenseResponse(baseResponse, baseResponse.result);
                            } else {
                                ocrSdk.setErrorCode("-30000");
                                ocrSdk.setErrorMsg("内部服务异常");
                                WLogger.i(TAG, "baseResponse is null！");
                                handleRetryOrError("1");
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        } else {
            GetVehicleLicenseResultFirst.requestExec("api/vehiclelicenseocrapp/upload?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(),
                    frontFile, new WeReq.Callback<GetVehicleLicenseResultFirst.GetVehicleLicenseResultResponse>() {
                        @Override
                        public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                            responseTime = System.currentTimeMillis();
                            ocrSdk.setErrorCode("100101");
                            ocrSdk.setErrorMsg("网络出小差啦");
                            handleRetryOrError("0");
                        }

                        @Override
                        public void onStart(WeReq weReq) {

                        }

                        @Override
                        public void onSuccess(WeReq weReq, GetVehicleLicenseResultFirst.GetVehicleLicenseResultResponse baseResponse) {
                            responseTime = System.currentTimeMillis();
                            if (baseResponse != null) {
                                handleVehicleLicenseResponse(baseResponse, baseResponse.result);
                                WLogger.d(TAG, "网络返回数据处理：" + (System.currentTimeMillis() - responseTime));
                            } else {
                                ocrSdk.setErrorCode("-30000");
                                ocrSdk.setErrorMsg("内部服务异常");
                                WLogger.i(TAG, "baseResponse is null！");
                                handleRetryOrError("1");
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }
    }

    private void uploadIdCard(File frontFile) {
        requestStartTime = System.currentTimeMillis();
        // cardType was set just before by processIdCardFrame: "0" for the front side and "1" for
        // the back.
        Param.setCardType(cardType);
        // With no ocrId yet, the First request is used. In Normal mode handleIdCardResponse stores
        // the returned ocrId, so the next upload goes through the Second request.
        if (TextUtils.isEmpty(Param.getOcrId())) {
            GetIDCardResultFirst.requestExec("api/ocrapp/upload?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(),
                    frontFile, new WeReq.Callback<GetIDCardResultFirst.GetIDCardResultFirstResponse>() {
                @Override
                public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                    responseTime = System.currentTimeMillis();
                    ocrSdk.setErrorCode("100101");
                    ocrSdk.setErrorMsg("网络出小差啦");
                    handleRetryOrError("0");
                }

                @Override
                public void onStart(WeReq weReq) {

                }

                @Override
                public void onSuccess(WeReq weReq, GetIDCardResultFirst.GetIDCardResultFirstResponse baseResponse) {
                    responseTime = System.currentTimeMillis();
                    if (baseResponse != null) {
                        handleIdCardResponse(baseResponse, baseResponse.result);
                        WLogger.d(TAG, "网络返回数据处理：" + (System.currentTimeMillis() - responseTime));
                    } else {
                        ocrSdk.setErrorCode("-30000");
                        ocrSdk.setErrorMsg("内部服务异常");
                        WLogger.i(TAG, "baseResponse is null！");
                        handleRetryOrError("1");
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            GetIDCardResultSecond.requestExec("api/ocrapp/upload?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo(),
                    frontFile, new WeReq.Callback<GetIDCardResultSecond.GetIDCardResultSecondResponse>() {
                @Override
                public void onFailed(WeReq weReq, WeReq.ErrType errType, int errCode, String errMsg, IOException exception) {
                    responseTime = System.currentTimeMillis();
                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (responseTime - requestStartTime));
                    ocrSdk.setErrorCode("100101");
                    ocrSdk.setErrorMsg("网络出小差啦");
                    handleRetryOrError("0");
                }

                @Override
                public void onStart(WeReq weReq) {

                }

                @Override
                public void onSuccess(WeReq weReq, GetIDCardResultSecond.GetIDCardResultSecondResponse baseResponse) {
                    responseTime = System.currentTimeMillis();
                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (responseTime - requestStartTime));
                    if (baseResponse != null) {
                        handleIdCardResponse(baseResponse, baseResponse.result);
                    } else {
                        ocrSdk.setErrorCode("-30000");
                        ocrSdk.setErrorMsg("内部服务异常");
                        WLogger.i(TAG, "baseResponse is null！");
                        handleRetryOrError("1");
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Success needs code "0" and a non-null result; the SDK error fields then carry the server's
     * code and message. Any other code defers to the server's retry value, defaulting to "1". An
     * empty code is recorded as -30000 and retried.
     */
    private void handleIdCardResponse(BaseResponse baseResponse, Result result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if ("0".equals(baseResponse.code) && result != null) {
                ocrSdk.setErrorCode(baseResponse.code);
                ocrSdk.setErrorMsg(baseResponse.msg);

                // type records the mode: 0 for Normal, 1 for FrontSide and 2 otherwise. Only
                // Normal keeps the ocrId for a following upload.
                if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeNormal)) {
                    Param.setOcrId(result.ocrId);
                    idCardResult.type = 0;
                } else if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                    idCardResult.type = 1;
                } else {
                    idCardResult.type = 2;
                }
                // The front side fills personal fields and frontFile's path; the back side fills
                // authority and validity fields and backFile's path. Fields of the side not
                // scanned keep their earlier values.
                if (captureActivity.isFrontSide()) {
                    idCardResult.frontFullImageSrc = frontFile.getAbsolutePath();
                    idCardResult.name = result.name;
                    idCardResult.sex = result.sex;
                    idCardResult.nation = result.nation;
                    idCardResult.birth = result.birth;
                    idCardResult.address = result.address;
                    idCardResult.cardNum = result.idcard;
                    idCardResult.frontWarning = result.warning;
                    idCardResult.frontMultiWarning = result.multiWarning;
                    idCardResult.frontClarity = result.clarity;
                } else {
                    idCardResult.backFullImageSrc = backFile.getAbsolutePath();
                    idCardResult.office = result.authority;
                    idCardResult.validDate = result.validDate;
                    idCardResult.backWarning = result.warning;
                    idCardResult.backMultiWarning = result.multiWarning;
                    idCardResult.backClarity = result.clarity;
                }
                // These shared fields are overwritten by whichever side replied last.
                idCardResult.sign = result.sign;
                idCardResult.orderNo = result.orderNo;
                idCardResult.ocrId = result.ocrId;
                captureActivity.onRecognitionSuccess();
                WLogger.d(TAG, "总共耗时:" + (System.currentTimeMillis() - captureActivity.startTime));
            } else {
                WLogger.d(TAG, Build.MODEL + "_NO1_第 " + detectedFrames + "帧后台返回的结果是" + baseResponse.msg);
                ocrSdk.setErrorCode(baseResponse.code);
                ocrSdk.setErrorMsg(baseResponse.msg);
                // A non-empty server retry value decides the outcome: "1" takes another frame with
                // a tip, and anything else ends the scan through onRecognitionFailed.
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleRetryOrError(result.retry);
                    return;
                }
                handleRetryOrError("1");
            }
        } else {
            ocrSdk.setErrorCode("-30000");
            ocrSdk.setErrorMsg("baseResponse code is null");
            handleRetryOrError("1");
        }
    }

    private void handleBankCardResponse(BaseResponse baseResponse, ResultOfBank result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if ("0".equals(baseResponse.code) && result != null) {
                WLogger.d(TAG, "卡号 is " + result.bankcardNo);
                String bankNo = result.bankcardNo;
                // A number of 16 or 19 characters is accepted at once. Any other length, including
                // empty, must come back identical in two consecutive replies. For example, a
                // 17-digit reply is stored as pending and another frame is taken; if the next
                // reply has the same 17 digits it is accepted, otherwise it replaces the pending
                // one.
                if (!TextUtils.isEmpty(bankNo) && (bankNo.length() == 16 || bankNo.length() == 19)) {
                    fillBankCardResult(baseResponse, result);
                } else {
                    if (pendingBankCardResult == null) {
                        pendingBankCardResult = new EXBankCardResult();
                        pendingBankCardResult.bankcardNo = result.bankcardNo;
                    } else if (!TextUtils.equals(pendingBankCardResult.bankcardNo, result.bankcardNo)) {
                        pendingBankCardResult.bankcardNo = result.bankcardNo;
                    } else {
                        fillBankCardResult(baseResponse, result);
                        return;
                    }
                    // The gate reopens without a tip, unlike the path through handleRetryOrError.
                    allowNextFrame();
                }
            } else {
                ocrSdk.setErrorCode(baseResponse.code);
                ocrSdk.setErrorMsg(baseResponse.msg);
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleRetryOrError(result.retry);
                    return;
                }
                handleRetryOrError("1");
            }
        } else {
            ocrSdk.setErrorCode("-30000");
            ocrSdk.setErrorMsg("baseResponse code is null");
            handleRetryOrError("1");
        }
    }

    private void handleDriverLicenseResponse(BaseResponse baseResponse, ResultOfDriverLicense result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if ("0".equals(baseResponse.code) && result != null) {
                WLogger.d(TAG, "驾驶证 is " + result.toString());
                // The server's result object is handed to the SDK itself, after its imageSrc is
                // pointed at frontFile.
                result.imageSrc = frontFile.getAbsolutePath();
                WbCloudOcrSDK.getInstance().setDriverLicenseResult(result);
                WbCloudOcrSDK.getInstance().setErrorCode(baseResponse.code);
                WbCloudOcrSDK.getInstance().setErrorMsg(baseResponse.msg);
                captureActivity.onRecognitionSuccess();
            } else {
                ocrSdk.setErrorCode(baseResponse.code);
                ocrSdk.setErrorMsg(baseResponse.msg);
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleRetryOrError(result.retry);
                    return;
                }
                handleRetryOrError("1");
            }
        } else {
            ocrSdk.setErrorCode("-30000");
            ocrSdk.setErrorMsg("baseResponse code is null");
            handleRetryOrError("1");
        }
    }

    private void handleVehicleLicenseResponse(BaseResponse baseResponse, VehicleLicenseResult result) {
        if (!TextUtils.isEmpty(baseResponse.code)) {
            if ("0".equals(baseResponse.code) && result != null) {
                ocrSdk.setErrorCode(baseResponse.code);
                ocrSdk.setErrorMsg(baseResponse.msg);

                if (WbCloudOcrSDK.getInstance().getModeType().equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseNormal)) {
                    Param.setOcrId(result.ocrId);
                }
                // The stored order number is replaced by the server's on each success, so later
                // uploads carry it.
                Param.setOrderNo(result.orderNo);
                // Side "1" fills the first-page result with frontFile's path; any other value
                // fills the second-page result with backFile's path.
                if (result.vehicleLicenseSide.equals("1")) {
                    String resultInfo = "驾驶证结果正页:" + result.toString();
                    vehicleOriginalResult.orderNo = result.orderNo;
                    vehicleOriginalResult.ocrId = result.ocrId;
                    vehicleOriginalResult.sign = result.sign;
                    vehicleOriginalResult.imageSrc = frontFile.getAbsolutePath();
                    vehicleOriginalResult.plateNo = result.plateNo;
                    vehicleOriginalResult.vehicleType = result.vehicleType;
                    vehicleOriginalResult.owner = result.owner;
                    vehicleOriginalResult.address = result.address;
                    vehicleOriginalResult.useCharacter = result.useCharacter;
                    vehicleOriginalResult.model = result.model;
                    vehicleOriginalResult.vin = result.vin;
                    vehicleOriginalResult.engineNo = result.engineNo;
                    vehicleOriginalResult.registeDate = result.registeDate;
                    vehicleOriginalResult.issueDate = result.issueDate;
                    vehicleOriginalResult.licenseStamp = result.licenseStamp;
                } else {
                    String resultInfo = "驾驶证结果副页:" + result.toString();
                    vehicleTranscriptResult.orderNo = result.orderNo;
                    vehicleTranscriptResult.ocrId = result.ocrId;
                    vehicleTranscriptResult.sign = result.sign;
                    vehicleTranscriptResult.imageSrc = backFile.getAbsolutePath();
                    vehicleTranscriptResult.authorizedCarryCapacity = result.authorizedCarryCapacity;
                    vehicleTranscriptResult.authorizedLoadQuality = result.authorizedLoadQuality;
                    vehicleTranscriptResult.fileNumber = result.fileNumber;
                    vehicleTranscriptResult.total = result.total;
                    vehicleTranscriptResult.inspectionRecord = result.inspectionRecord;
                    vehicleTranscriptResult.externalDimensions = result.externalDimensions;
                    vehicleTranscriptResult.totalQuasiTractionMass = result.totalQuasiTractionMass;
                    vehicleTranscriptResult.curbWeright = result.curbWeright;
                    vehicleTranscriptResult.licensePlateNum = result.licensePlateNum;
                }
                captureActivity.onRecognitionSuccess();
                WLogger.d(TAG, "总共耗时:" + (System.currentTimeMillis() - captureActivity.startTime));
            } else {
                WLogger.d(TAG, Build.MODEL + "_NO1_第 " + detectedFrames + "帧后台返回的结果是" + baseResponse.msg);
                ocrSdk.setErrorCode(baseResponse.code);
                ocrSdk.setErrorMsg(baseResponse.msg);
                if (result != null && !TextUtils.isEmpty(result.retry)) {
                    handleRetryOrError(result.retry);
                    return;
                }
                handleRetryOrError("1");
            }
        } else {
            ocrSdk.setErrorCode("-30000");
            ocrSdk.setErrorMsg("baseResponse code is null");
            handleRetryOrError("1");
        }
    }

    /**
     * Copies the reply into the SDK's bankCardResult and reports success. It is reached both for a
     * 16 or 19 character number and for a confirmed number of another length.
     */
    private void fillBankCardResult(BaseResponse baseResponse, ResultOfBank result) {
        ocrSdk.setErrorCode(baseResponse.code);
        ocrSdk.setErrorMsg(baseResponse.msg);
        bankCardResult.ocrId = result.ocrId;
        bankCardResult.bankcardNo = result.bankcardNo;
        bankCardResult.orderNo = result.orderNo;
        bankCardResult.bankcardValidDate = result.bankcardValidDate;
        bankCardResult.warningCode = result.warningCode;
        bankCardResult.warningMsg = result.warningMsg;

        // The number crop arrives as Base64. A decode that throws leaves the photo null, and
        // BitmapFactory yields null for bytes it cannot decode.
        try {
            byte[] bankNoBitmap = Base64.decode(result.bankcardNoPhoto, Base64.DEFAULT);
            bankCardResult.bankcardNoPhoto = BitmapFactory.decodeByteArray(bankNoBitmap, 0, bankNoBitmap.length);
        } catch (RuntimeException e) {
            bankCardResult.bankcardNoPhoto = null;
        }
        bankCardResult.bankcardFullPhoto = frontFile.getAbsolutePath();
        bankCardResult.multiWarningCode = result.multiWarningCode;
        bankCardResult.multiWarningMsg = result.multiWarningMsg;
        bankCardResult.clarity = result.clarity;
        captureActivity.onRecognitionSuccess();
    }

    /**
     * Only the exact string "1" retries: it reopens the gate and shows the current SDK error
     * message as a tip. "0", null or any other value ends the scan with that message.
     */
    private void handleRetryOrError(String retry) {
        if ("1".equals(retry)) {
            allowNextFrame();
            showTip(ocrSdk.getErrorMsg());
        } else {
            captureActivity.onRecognitionFailed(ocrSdk.getErrorMsg());
        }
    }

    private void allowNextFrame() {
        readyForFrame = true;
    }

    /**
     * A failed save skips the upload and takes another frame; a successful one keeps the gate
     * closed until the reply arrives.
     */
    private void processIdCardFrame(byte[] data) {
        if (captureActivity.isFrontSide()) {
            this.cardType = "0";//正面
            if (saveFrameToJpeg(data, frontFile)) {
                uploadIdCard(frontFile);
            } else {
                allowNextFrame();
            }
        } else {
            this.cardType = "1";//反面
            if (saveFrameToJpeg(data, backFile)) {
                uploadIdCard(backFile);
            } else {
                allowNextFrame();
            }
        }
    }

    private void processBankFrame(byte[] data) {
        if (saveFrameToJpeg(data, frontFile)) {
            uploadBankCard(frontFile);
        } else {
            allowNextFrame();
        }
    }

    private void processDriverFrame(byte[] data) {
        if (saveFrameToJpeg(data, frontFile)) {
            uploadDriverLicense(frontFile);
        } else {
            allowNextFrame();
        }
    }

    private void processVehicleFrame(byte[] data) {
        if (captureActivity.isFrontSide()) {
            // vehicleLicenseSide is copied into Param by uploadVehicleLicense and decides which
            // endpoint side the page belongs to.
            this.vehicleLicenseSide = "1";//正面
            if (saveFrameToJpeg(data, frontFile)) {
                uploadVehicleLicense(frontFile);
            } else {
                allowNextFrame();
            }
        } else {
            this.vehicleLicenseSide = "2";//反面
            if (saveFrameToJpeg(data, backFile)) {
                uploadVehicleLicense(backFile);
            } else {
                allowNextFrame();
            }
        }
    }

    public void setHandler(Handler handler) {
        // Must be called before the first frame. onPreviewFrame posts to this handler, and both
        // processPreviewFrame and saveFrameToJpeg read cameraSize, whose x is used as the preview
        // width.
        this.handler = handler;
        cameraSize = rectCalculator.getCameraResolution();
    }

    /**
     * Last detected border in screen pixels, in the detector's corner order.
     */
    private Point[] corners;

    /**
     * Checks one frame in stages: crop and convert, blur score, border detection, then border size
     * against the guide. Each failing stage increments its own streak, resets the other streaks
     * and okCount, and reopens the gate. A stage's tip fires only on the frame where its streak
     * equals frameCount, so one long streak tips once.
     */
    private void processPreviewFrame(byte[] data, int previewWidth, int previewHeight) {
        frameIndex++;
        if (previewCaptureRect == null){
            // Screen axes are paired with swapped camera axes. With a 720x1280 screen and a
            // 1920x1080 preview, both factors are 720/1080 = 1280/1920, about 0.667.
            scaleX = screenSize.x /(float) cameraSize.y;
            scaleY = screenSize.y/ (float) cameraSize.x;
            previewCaptureRect = isBankCard ? rectCalculator.getBankCardPreviewRect(scaleX, scaleY) : rectCalculator.getIdCardPreviewRect(scaleX, scaleY);
        }

        WLogger.d(TAG, "screenSize:" + screenSize.toString() + "  cameraResolution:" + cameraSize.toString());
        WLogger.d(TAG, "previewCaptureRect:" + previewCaptureRect.toString());

        yuvStartTime = System.currentTimeMillis();

        // The blur and detect calls that follow take no image argument and work on what this call
        // produced from the cropped region.
        ScanRecNative.nativeYUV2RGB(data, previewWidth, previewHeight,
                previewCaptureRect.left, previewCaptureRect.top,
                previewCaptureRect.right, previewCaptureRect.bottom);

        long yuv2RGBTime = System.currentTimeMillis();
        WLogger.d(TAG, "【第" + frameIndex + "帧】nativeYUV2RGB: " + (yuv2RGBTime - yuvStartTime));

        // The detector fills four corner points as x,y pairs in preview pixels; a zero first value
        // means no border was found.
        int[] imgRecRes = new int[8];
        long timeBeforeBlurDetect = System.currentTimeMillis();
        blurValue = ScanRecNative.nativeBlurDetect();
        long timeAfterBlurDetect = System.currentTimeMillis();
        WLogger.d(TAG, "【第" + frameIndex + "帧】nativeBlurDetect[" + blurValue + "]:" + (timeAfterBlurDetect - timeBeforeBlurDetect));

        if (blurValue >= blurThreshold) {
            long timeBeforeIDCardDetect = System.currentTimeMillis();
            if (isBankCard) {
                ScanRecNative.nativeBankCardDetect(imgRecRes, 1.5, 2.0);
            } else {
                ScanRecNative.nativeIDCardDetect(imgRecRes, 1.5, 2.0);
            }
            long timeAfterIDCardDetect = System.currentTimeMillis();
            WLogger.d(TAG, "nativeIDCardDetect:" + (timeAfterIDCardDetect - timeBeforeIDCardDetect));
            if (imgRecRes[0] != 0) {//找到有边框
                // 交换x、y并以预览高度翻转，转换为屏幕方向的坐标
                borderPoints[0] = previewHeight - imgRecRes[1];
                borderPoints[1] = imgRecRes[0];
                borderPoints[2] = previewHeight - imgRecRes[3];
                borderPoints[3] = imgRecRes[2];
                borderPoints[4] = previewHeight - imgRecRes[5];
                borderPoints[5] = imgRecRes[4];
                borderPoints[6] = previewHeight - imgRecRes[7];
                borderPoints[7] = imgRecRes[6];

                // Example with a 1920x1080 preview and factors of 0.667: detector point (100, 200)
                // becomes (880, 100), then screen point (586, 66), the int casts truncating.
                corners = new Point[]{new Point((int) (borderPoints[0] * scaleX), (int) (borderPoints[1] * scaleY)),
                        new Point((int) (borderPoints[2] * scaleX), (int) (borderPoints[3] * scaleY)),
                        new Point((int) (borderPoints[4] * scaleX), (int) (borderPoints[5] * scaleY)),
                        new Point((int) (borderPoints[6] * scaleX), (int) (borderPoints[7] * scaleY))};

                double side1 = PointUtils.distance(corners[0], corners[1]);
                double side2 = PointUtils.distance(corners[1], corners[2]);
                double side3 = PointUtils.distance(corners[2], corners[3]);
                double side4 = PointUtils.distance(corners[3], corners[0]);

                // 按四边长估算四边形面积
                double c = (side1 + side2 + side3 + side4) / 2;
                // For a 300x200 rectangle, c is 500 and the product is 200·300·200·300, giving
                // exactly 60000. For other shapes the result is an estimate.
                double detectSize = Math.sqrt((c - side1) * (c - side2) * (c - side3) * (c - side4));

                if (rectArea == 0) {
                    rectArea = guideRect.width() * guideRect.height();//矫正区域的面积
                    WLogger.d(TAG, "rectSize is " + rectArea);
                }
                // Example: a 600x380 guide gives 228000, and a detected area of 171000 yields
                // 0.75, which passes when sizePercent is at most 0.75.
                double realPercent = detectSize / rectArea;
                WLogger.d(TAG, "   realPercent is " + realPercent + "  耗时 " + (System.currentTimeMillis() - timeAfterIDCardDetect));
                if (realPercent < sizePercent) {//边框过小
                    WLogger.d(TAG, frameIndex + ",当前宽占比太小:" + realPercent);
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    okCount = 0;
                    tooSmallFrameCount++;
                    // Equality rather than >= makes the tip fire once per streak, and isTipAllowed
                    // gates it further.
                    if (captureActivity.isTipAllowed() && tooSmallFrameCount == frameCount) {
                        showTip("请靠近一点");
                    }
                    allowNextFrame();
                    return;
                } else {//边框大小合适
                    detectedFrames++;
                    if (captureActivity.isTipAllowed()) {
                        WLogger.d(TAG, "2秒后可以改变了");
                        captureActivity.setTipChangeable(true);
                    }
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    tooSmallFrameCount = 0;

                    okCount++;

                    // Two consecutive good frames are required, and the second frame's data is
                    // what gets saved and uploaded. The SDK's finish flag is set before the upload
                    // starts.
                    if (okCount == 2 || okCount > 2) {
                        WLogger.d(TAG, "okCount>=2才能上传");
                        WbCloudOcrSDK.getInstance().setHasFinishReturn(true);
                        WLogger.d(TAG, "idcard离线检测成功耗时：" + (System.currentTimeMillis() - captureActivity.startTime));
                        // Dispatch uses cardMode, not isBankCard. Each process method either
                        // uploads, leaving the gate closed until the reply, or reopens it when the
                        // JPEG cannot be written.
                        if (cardMode == 0) {
                            processIdCardFrame(data);
                        } else if (cardMode == 1) {
                            processBankFrame(data);
                        } else if (cardMode == 2){
                            processDriverFrame(data);
                        } else if (cardMode == 3){
                            processVehicleFrame(data);
                        }
                    } else {
                        allowNextFrame();
                    }
                }
            } else { //整个图片没有边框时
                WLogger.d(TAG, "找不到边框");
                blurFrameCount = 0;
                noBorderFrameCount++;
                tooSmallFrameCount = 0;
                okCount = 0;
                if (captureActivity.isTipAllowed() && noBorderFrameCount == frameCount) {
                    // Wording depends on bank mode, then side, then the SDK's card kind. A kind
                    // that is neither ID card nor vehicle gets the driver's licence wording on
                    // either side.
                    String tip = null;
                    if (isBankCard) {
                        tip = "请将银行卡对齐边框，避免反光";
                    } else {
                        if (captureActivity.isFrontSide()) {
                            if (WbCloudOcrSDK.getInstance().isIDCard()) {
                                tip = "请将人像面对齐边框，避免反光";
                            } else if (WbCloudOcrSDK.getInstance().isVehicle()) {
                                tip = "请将行驶证正页对齐边框，避免反光";
                            } else {
                                tip = "请将驾驶证对齐边框，避免反光";
                            }
                        } else {
                            if (WbCloudOcrSDK.getInstance().isIDCard()) {
                                tip = "请将国徽面对齐边框，避免反光";
                            } else if (WbCloudOcrSDK.getInstance().isVehicle()) {
                                tip = "请将行驶证副页对齐边框，避免反光";
                            } else {
                                tip = "请将驾驶证对齐边框，避免反光";
                            }
                        }
                    }
                    showTip(tip);
                }
                allowNextFrame();
            }
        } else {//图片整体模糊
            WLogger.d(TAG, frameIndex + "图片模糊   " + blurValue);
            blurFrameCount++;
            noBorderFrameCount = 0;
            tooSmallFrameCount = 0;
            okCount = 0;
            // Same once-per-streak rule as the other tips; the gate reopens whether or not a tip
            // is shown.
            if (captureActivity.isTipAllowed() && blurFrameCount == frameCount) {
                showTip("请重新对准，避免模糊及反光");
            }

            allowNextFrame();
        }
    }

    /**
     * 将预览帧压缩保存为JPEG文件，银行卡时先旋转90度
     *
     * @param data NV21预览数据
     * @param file 保存的目标文件
     * @return 保存成功返回true
     */
    private boolean saveFrameToJpeg(byte[] data, File file) {
        long time1 = System.currentTimeMillis();
        // Dimensions come from cameraSize, not from the frame. In bank mode the frame is rotated
        // into a new array and the sizes swap, so 1920x1080 is saved as 1080x1920.
        int previewWidth = cameraSize.x;
        int previewHeight = cameraSize.y;
        if (isBankCard) {
            long rotateStart = System.currentTimeMillis();
            data = rotateNV21(data, previewWidth, previewHeight);
            WLogger.d("vvi", "rotate YUV" + (System.currentTimeMillis() - rotateStart));
            previewWidth = cameraSize.y;
            previewHeight = cameraSize.x;
        }
        Rect rect = new Rect(0, 0, previewWidth, previewHeight);
        YuvImage img = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return false;
        }
        // Quality 40 of 100, and the whole frame is written, not the guide crop. A failure to open
        // or close the file returns false so the caller takes another frame.
        img.compressToJpeg(rect, 40, outputStream);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            return false;
        }
        WLogger.d(TAG," getBitMapFile[" + file.length() / 1024 + "KB]:" + (System.currentTimeMillis() - time1));
        return true;
    }

    /**
     * 在预览遮罩上显示提示语
     */
    private void showTip(final String tip) {
        // timeLimit 时间内只能改变一次
        if (!maskView.getTipInfo().equals(tip)){
            // A tip replaces the current one only when its text differs and no tip was shown
            // within the last timeLimit ms. A tip skipped here is dropped, not queued.
            if (tipReady){
                ThreadOperate.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setTipInfo(tip);
                        maskView.invalidate();
                        tipReady = false;
                        // 延迟后允许再次改变提示
                        if (handler != null){
                            // If no handler is set yet, nothing schedules the reset of tipReady.
                            handler.postDelayed(tipResetRunnable, timeLimit);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reopens tip changes; showTip schedules it timeLimit ms after each tip it shows.
     */
    Runnable tipResetRunnable = new Runnable() {
        @Override
        public void run() {
            tipReady = true;
        }
    };

    /**
     * Number of frames that passed the size check since init.
     */
    public long getDetectedFrames() {
        return detectedFrames;
    }


    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The first delivered frame starts a 300 ms window during which frames are dropped without
        // touching the gate.
        if (firstFrame) {
            firstFrame = false;
            previewStartTime = System.currentTimeMillis();
            WLogger.d(TAG, "start preview time:" + previewStartTime);
        }
        if (System.currentTimeMillis() - previewStartTime < 300) {
            WLogger.d(TAG, "preview throw away first second data!");
            return;
        }
        try {
            // Only one frame is posted at a time; frames arriving while one is being checked or
            // uploaded are dropped. The data array is read later on the handler thread.
            if( readyForFrame ) {
                readyForFrame = false;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( camera == null ) {
                            return;
                        }
                        // cameraSize, not the Camera's own parameters, supplies the frame
                        // dimensions.
                        processPreviewFrame(data, cameraSize.x, cameraSize.y);
                    }
                });
            }
        }
        catch(Exception e) {
        }
    }
}
