/*
 * Keeps one shared KycDataManager, created on the first getInstance call, whose kycService is
 * built from RetrofitProvider only when first read, then reused.
 */
package com.alsavo.kyc_ixrerex

import com.albera.core.config.http.RetrofitProvider

class KycDataManager {

    val kycService: KycService by lazy {
        RetrofitProvider.getInstance().createLiveDataApi(KycService::class.java)
    }

    companion object {
        private var instance: KycDataManager? = null

        fun getInstance(): KycDataManager {
            if (instance == null) {
                instance = KycDataManager()
            }
            return instance!!
        }
    }
}
