/*
 * Starts account network requests and reports their results through LiveDataBus channels or by
 * writing fields on the session user from UserSessionManager. Most public methods only schedule a
 * private companion loader on IoExecutor, so that the loader's blocking Retrofit execute calls run
 * off the caller's thread. Each loader asks an AccountDataManager service, usually checks the
 * success flag, copies data onto the user, and posts an event key. The asset-coin list in
 * AccountDataManager is shared between threads and is guarded by synchronizing on the list itself.
 * Asset coins are fetched only after a successful bind-status load, when refreshBindStatus(true)
 * is called.
 */
package com.albera.bitmarket.biz.account.data

import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.data.model.VerificationCodeRequest
import com.albera.bitmarket.common.util.DateUtils
import com.albera.core.BaseApplication
import com.albera.core.event.LiveDataBus
import com.albera.core.model.BaseRespondModel
import com.albera.core.util.IoExecutor
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import java.math.BigDecimal

class Provider private constructor() {
    /**
     * A value of -1 means the secure store has not been read yet. isFunShow fills it on first use,
     * and setFunShow keeps it in step with the stored value.
     */
    private var funShowState = -1 // 0: hiden, 1: shown
    /**
     * onResult runs on the IoExecutor worker thread. It is called only when the response body is
     * non-null.
     */
    interface ResponseCallback {
        fun onResult(model: BaseRespondModel<Any?>)
    }
    /**
     * Posts the body's success flag to "event_key_withdraw_limit". Nothing is posted when Retrofit
     * yields no body, which happens for non-2xx responses.
     */
    fun withdrawLimit() {
        IoExecutor.getInstance().execute {
            val response =
                AccountDataManager.getInstance().securityService.withdrawLimit().execute().body()
            response?.let {
                LiveDataBus.getInstance().getChannel("event_key_withdraw_limit").postValue(it.success)
            }
        }
    }
    /**
     * Runs on the caller's thread, which is the bind-status worker. It replaces the cached coins
     * only when a successful, non-empty list arrives. In every other case the old list stays and
     * false is posted, so listeners always get exactly one ready flag.
     */
    private fun preAssetCoin() {
        val response = AccountDataManager.getInstance().assetsService.getAssetCoinList().execute().body()
        var ready = false
        response?.let {
            if (it.success && it.data.assetCoinList != null && !it.data.assetCoinList.isEmpty()) {
                val coins = AccountDataManager.getInstance().assetCoins
                // The copy is made before taking the lock, so only clear and addAll run while the
                // lock is held.
                val newCoins = it.data.assetCoinList.toList()
                // This is the same monitor that getAssetCoin takes, so a reader never sees the
                // list between clear and addAll.
                synchronized(coins) {
                    coins.clear()
                    coins.addAll(newCoins)
                }
                ready = true
            }
        }
        LiveDataBus.getInstance().getChannel("event_key_pre_asset_coin").postValue(ready)
    }

    /**
     * Linear scan under the list's lock that returns the first coin with a matching coinType. It
     * returns null when no coin matches or when the list has not been loaded yet.
     */
    fun getAssetCoin(type: Int): AssetCoin? {
        val list = AccountDataManager.getInstance().assetCoins
        synchronized(list) {
            for (coin in list){
                if(coin.coinType==type)
                    return coin
            }
        }
        return null
    }
    fun reportUserTrack() {
        IoExecutor.getInstance().execute { notifyUserTrack() }
    }
    fun checkForbiddenIp() {
        AccountDataManager.getInstance().securityService.forbiddenIP.enqueue(ForbiddenIpCallback())
    }
    fun requestSmsCode(
        phone: String,
        areaCode: String,
        bizType: String,
        scyToken: String,
        callback: ResponseCallback
    ) {
        // sendSmsCode takes bizType first, so the arguments are reordered here.
        IoExecutor.getInstance().execute { sendSmsCode(bizType, phone, areaCode, scyToken, callback) }
    }

    fun requestEmailCode(
        email: String,
        bizType: String,
        scyToken: String,
        callback: ResponseCallback
    ) {
        IoExecutor.getInstance().execute { sendEmailCode(bizType, email, scyToken, callback) }
    }

    /**
     * Does nothing for logged-out users. The stored value is a millisecond timestamp written by
     * RefreshTokenCallback, and a missing or empty value is passed to isRecent as 0. Because the
     * timestamp is written only after a successful refresh, a failed refresh is tried again on the
     * next call.
     */
    fun refreshAccessTokenIfExpired() {
        if (!UserSessionManager.isLoggedIn()) return
        val lastTime = LocalStore.getInstance().getConfig("lastTokenRefreshTime")
        if (!DateUtils.isRecent(
                if (lastTime == null || lastTime.isEmpty()) 0 else lastTime.toLong()
            )
        ) {
            // This is asynchronous, and RefreshTokenCallback both stores the new tokens and
            // records the refresh time.
            AccountDataManager.getInstance()
                .userInfoService
                .refreshAccessToken()
                .enqueue(RefreshTokenCallback())
        }
    }

    fun refreshUserInfo() {
        IoExecutor.getInstance().execute { loadUserInfo() }
    }

    fun refreshTotalAssets() {
        IoExecutor.getInstance().execute { loadTotalAssets() }
    }

    fun refreshBindStatus(withPreAsset: Boolean) {
        // The provider is passed along because the companion loader needs it to call the instance
        // method preAssetCoin.
        IoExecutor.getInstance().execute { loadBindStatus(withPreAsset, this) }
    }

    fun refreshMessageCount() {
        IoExecutor.getInstance().execute { loadMessageCount() }
    }

    fun refreshNotices() {
        IoExecutor.getInstance().execute { loadNotices() }
    }

    fun refreshContractAccount(withStyle: Boolean) {
        IoExecutor.getInstance().execute { loadContractAccount(withStyle) }
    }

    /**
     * Only the exact stored string "true" means shown. An absent value or any other value caches
     * 0.
     */
    fun isFunShow(): Boolean {
        if (funShowState == -1) {
            funShowState =
                if (LocalStore.getInstance().getSecureConfig("key_fun_show") == "true") 1 else 0
        }
        return funShowState == 1
    }

    /**
     * Writes the cache and the store together. The stored form is "true" or "false", which matches
     * the comparison in isFunShow.
     */
    fun setFunShow(isShow: Boolean) {
        funShowState = if (isShow) 1 else 0
        LocalStore.getInstance().putSecureConfig("key_fun_show", isShow.toString())
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every thread gets the same single Provider.
         */
        @JvmStatic
        val instance by lazy { Provider() }
        /**
         * Makes two blocking requests in sequence, and the user-level request runs even if the
         * user-info request fails. Flags equal to "T" become true, so "F" or null gives false.
         * columns is written only when accountInfo exists, while the other fields are set to null
         * in that case.
         */
        private fun loadUserInfo() {
            val userInfo =
                AccountDataManager.getInstance().userInfoService.getUserInfo().execute().body()
            userInfo?.let {
                if (it.success) {
                    val model = it.data
                    val user = UserSessionManager.getUser()
                    user?.title = model.accountInfo?.cid
                    user?.actionText = model.accountInfo?.areaCode
                    user?.enabled = model.accountInfo?.bindEmail == "T"
                    user?.clickable = model.accountInfo?.bindPhone == "T"
                    user?.visible = model.accountInfo?.bindGoogle == "T"
                    user?.badge = model.accountInfo?.userIntroNo
                    model.accountInfo?.let { info -> user?.columns = info.introUserTotal }
                    user?.message = model.accountInfo?.email
                    user?.footer = model.accountInfo?.phone
                    user?.tag = model.kycInfo?.country
                    LiveDataBus.getInstance().getChannel("event_key_refresh_user_info").postValue(true)
                }
            }

            // This response's success flag is not checked. kycStatus is stored in rows and also
            // posted, and loadContractAccount may later overwrite rows.
            val userLevel =
                AccountDataManager.getInstance().securityService.userLevel.execute().body()
            userLevel?.let {
                UserSessionManager.getUser()?.spacing = it.data.kycLevel
                UserSessionManager.getUser()?.rows = it.data.kycStatus
                val status = it.data.kycStatus
                LiveDataBus.getInstance().getChannel("event_key_user_identify_status").postValue(status)
            }
        }

        /**
         * Adds the spot and contract totals and posts them as "btc:local". For example, spot
         * 0.5/100 plus contract 0.25/50 gives "0.75:150", and if both requests fail the result is
         * "0:0". toPlainString avoids exponent output, so 1E-8 is shown as 0.00000001.
         */
        private fun loadTotalAssets() {
            var sumAssetsBtc = BigDecimal(0)
            var sumAssetsLocal = BigDecimal(0)

            // spots
            val spotBody = AccountDataManager.getInstance().assetsService.getBalanceCoinList(
                MyApplication.getInstance().config.rate
            ).execute().body()
            spotBody?.let {
                it.data?.let { list->
                    if (!list.sumAssetsBtc.isNullOrBlank() && !list.sumAssetsLocal.isNullOrBlank()) {
                        sumAssetsBtc = BigDecimal(list.sumAssetsBtc).add(sumAssetsBtc)
                        sumAssetsLocal = BigDecimal(list.sumAssetsLocal).add(sumAssetsLocal)
                    }
                }
            }

            // contracts
            val contractBody = AccountDataManager.getInstance().assetsService.getContractCoins(
                MyApplication.getInstance().config.rate
            ).execute().body()
            contractBody?.let {
                it.data?.let {list->

                    sumAssetsBtc = BigDecimal(list.sumBalanceBtc).add(sumAssetsBtc)
                    sumAssetsLocal = BigDecimal(list.sumBalanceLocal).add(sumAssetsLocal)
                }
            }

            val result = sumAssetsBtc.toPlainString() + ":" + sumAssetsLocal.toPlainString()
            LiveDataBus.getInstance().getChannel("event_key_user_assets").postValue(result)
        }

        /**
         * Copies the binding and GA-replacement flags onto the session user, then posts
         * "event_key_bind_status". preAssetCoin runs afterwards on the same worker, so listeners
         * learn the bind status before the coin-ready event.
         */
        private fun loadBindStatus(withPreAsset: Boolean, provider: Provider) {
            val bindStatus =
                AccountDataManager.getInstance().userInfoService.getBindStatus().execute().body()
            bindStatus?.let {
                if (it.success) {
                    val model = it.data
                    val user = UserSessionManager.getUser()
                    user?.enabled = model.hasBindEmail
                    user?.clickable = model.hasBindPhone
                    user?.visible = model.hasBindGA
                    user?.dismissible = model.needBindEmailForWithdraw
                    user?.checked = model.forceReplaceGAForSecurity
                    user?.loading = model.needReplaceGAForOverdue
                    LiveDataBus.getInstance().getChannel("event_key_bind_status").postValue(true)

                    // wait bind status loaded
                    if (withPreAsset) {
                        provider.preAssetCoin()
                    }
                }
            }
        }

        /**
         * Only unreadCount is read from the response, and the count is posted only on success.
         */
        private fun loadMessageCount() {
            val response =
                AccountDataManager.getInstance().userInfoService.getMsgRecordList(1, 1).execute()
                    .body()
            response?.let {
                if (it.success) {
                    val count = it.data.unreadCount
                    LiveDataBus.getInstance().getChannel("event_key_new_message_count").postValue(count)
                }
            }
        }

        /**
         * There is no success check here. Any non-null data is posted to "event_key_notification".
         */
        private fun loadNotices() {
            val response = AccountDataManager.getInstance().userInfoService
                .getNotices(MyApplication.getInstance().local).execute().body()
            response?.let {
                val data = it.data
                if (data != null)
                    LiveDataBus.getInstance().getChannel("event_key_notification").postValue(data)
            }
        }

        /**
         * A passed KYC check forces rows to 1, overriding the kycStatus written by loadUserInfo.
         * When withStyle is set, the event carries true only when isOpen is 1.
         */
        private fun loadContractAccount(withStyle: Boolean) {
            val body =
                AccountDataManager.getInstance().contractService.queryContractAccount().execute()
                    .body()
            body?.let {
                if (it.success) {
                    val user = UserSessionManager.getUser()
                    user?.style = it.data.isOpen
                    user?.autoHide = it.data.isAllowedOpen
                    if (it.data.isKycPass) user?.rows = 1
                    if (withStyle) {
                        val notNull = it.data.isOpen == 1
                        LiveDataBus.getInstance().getChannel("event_key_pre_contract_account").postValue(notNull)
                    }
                }
            }
        }

        /**
         * Without a scyToken, the full request map goes to send-email. With a token, the
         * send-email-with-scy overload receives only local, bizType and the token, so the email
         * address is not sent. The callback is skipped when there is no body.
         */
        private fun sendEmailCode(
            bizType: String,
            email: String,
            scyToken: String,
            callback: ResponseCallback
        ) {
            val body = VerificationCodeRequest()
            body.local = BaseApplication.getInstance().localeConfig.localKey
            body.operationBizType = bizType
            // An empty email is left unset on the request.
            if (email.isNotEmpty()) body.email = email

            if (scyToken.isEmpty()) {
                AccountDataManager.getInstance()
                    .securityService
                    .sendEmail(body.toMap())
                    .execute()
                    .body()?.let { callback.onResult(it) }
            } else {
                AccountDataManager.getInstance()
                    .securityService
                    .sendEmail(body.local!!, bizType, scyToken)
                    .execute()
                    .body()?.let { callback.onResult(it) }
            }
        }

        /**
         * Follows the same two-path pattern as sendEmailCode. In the scyToken path the phone and
         * area code are not sent.
         */
        private fun sendSmsCode(
            bizType: String,
            phone: String,
            areaCode: String,
            scyToken: String,
            callback: ResponseCallback
        ) {
            val body = VerificationCodeRequest()
            body.local = BaseApplication.getInstance().localeConfig.localKey
            body.operationBizType = bizType
            if (phone.isNotEmpty()) body.phone = phone
            if (areaCode.isNotEmpty()) body.areaCode = areaCode

            if (scyToken.isEmpty()) {
                AccountDataManager.getInstance()
                    .securityService
                    .sendSMS(body.toMap())
                    .execute()
                    .body()?.let { callback.onResult(it) }
            } else {
                AccountDataManager.getInstance()
                    .securityService
                    .sendSMS(body.local!!, bizType, scyToken)
                    .execute()
                    .body()?.let { callback.onResult(it) }
            }
        }

        /**
         * Only the request itself matters here, and the returned body is not inspected.
         */
        private fun notifyUserTrack() {
            val result =
                AccountDataManager.getInstance().userInfoService.notifyServiceUserTrack().execute()
                    .body()
        }
    }
}
