/*
 * Provides one shared SpotDataManager, created on the first getInstance call, whose withdraw API
 * client RetrofitProvider builds on first use and then reuses.
 */
package com.albera.bitmarket.biz.spot.data

import com.albera.core.config.http.RetrofitProvider

class SpotDataManager {

    val withDrawService: WithDrawService by lazy {
        RetrofitProvider.getInstance().createApi(WithDrawService::class.java)
    }

    companion object {

        private var instance: SpotDataManager? = null

        fun getInstance(): SpotDataManager {
            if (instance == null)
                instance = SpotDataManager()
            return instance!!
        }
    }

}
