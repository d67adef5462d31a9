/*
 * Lazily builds and caches one Retrofit API proxy per account-related service from the shared
 * RetrofitProvider, and keeps a mutable list of asset coins that callers share through one manager
 * instance. Each proxy is created on first access and then reused. The invite and QR-code services
 * are built with createLiveDataApi, so their methods return StateLiveData; the rest return Call
 * objects.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.core.config.http.RetrofitProvider

class AccountDataManager {

    /**
     * Nothing in this class fills or clears this list, so callers decide what it holds.
     */
    val assetCoins = ArrayList<AssetCoin>()

    val securityService by lazy {
        RetrofitProvider.getInstance().createApi(SecurityService::class.java)
    }

    val assetsService by lazy {
        RetrofitProvider.getInstance().createApi(AssetsService::class.java)
    }

    val userInfoService by lazy {
        RetrofitProvider.getInstance().createApi(UserInfoService::class.java)
    }

    val geetestService by lazy {
        RetrofitProvider.getInstance().createApi(GeetestService::class.java)
    }

    val contractService by lazy {
        RetrofitProvider.getInstance().createApi(ContractService::class.java)
    }

    val inviteService by lazy {
        RetrofitProvider.getInstance().createLiveDataApi(InviteService::class.java)
    }

    val qrCodeService by lazy {
        RetrofitProvider.getInstance().createLiveDataApi(QRCodeService::class.java)
    }

    companion object {
        private var instance: AccountDataManager? = null

        /**
         * Creates the manager on the first call and returns that same object on every later call.
         */
        fun getInstance(): AccountDataManager {
            if (instance == null) {
                instance = AccountDataManager()
            }
            return instance!!
        }
    }


}
