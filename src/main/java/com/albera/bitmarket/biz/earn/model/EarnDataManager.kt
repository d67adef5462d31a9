/*
 * Keeps one shared EarnDataManager that creates the EarnService Retrofit API on the first
 * getEarnService call and reuses it after that.
 */
package com.albera.bitmarket.biz.earn.model

import com.albera.core.config.http.RetrofitProvider

class EarnDataManager {

    private val earnServiceLazy = lazy { RetrofitProvider.getInstance().createLiveDataApi(EarnService::class.java) }

    fun getEarnService(): EarnService {
        return earnServiceLazy.value
    }

    companion object {
        private var instance: EarnDataManager? = null

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): EarnDataManager {
            if (instance == null) {
                instance = EarnDataManager()
            }
            return instance!!
        }
    }


}
