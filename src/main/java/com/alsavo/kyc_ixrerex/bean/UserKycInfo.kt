/*
 * Holds a user's KYC level, status, platform type, country and optional audit feedback texts.
 * kycStatus is a plain Int, so nothing ties it to the status codes declared in the companion;
 * callers compare it against those constants.
 */
package com.alsavo.kyc_ixrerex.bean

import androidx.annotation.Keep

@Keep
data class UserKycInfo(
    val kycLevel: Int,
    val kycStatus: Int,
    val platformType: String,
    val country: String,
    val auditFeedbackMessage: String?,
    val auditFeedbackMessageDetail: String?
) {
    companion object {
        /**未初始化*/
        const val KYC_STATUS_INIT = -1

        /**未认证*/
        const val KYC_STATUS_UNVERIFIED = 0

        /**认证成功*/
        const val KYC_STATUS_VERIFY_SUCCESS = 1

        /**认证中*/
        const val KYC_STATUS_VERIFYING = 2

        /**认证失败*/
        const val KYC_STATUS_VERIFY_FAILED = 3

        /**三方认证中*/
        const val KYC_STATUS_THREE_PART_VERIFYING = 5
    }
}
