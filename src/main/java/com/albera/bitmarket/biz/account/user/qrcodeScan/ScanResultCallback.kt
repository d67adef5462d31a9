package com.albera.bitmarket.biz.account.user.qrcodeScan

/**
 * Receives decoded text from camera scans and picked images. The value may be null or empty.
 */
interface ScanResultCallback {
    /**
     * 二维码识别之后
     * @param qr_code 二维码字符串
     */
    fun onCodeResult(qr_code: String?)
}
