/*
 * Loads a user's account asset data over Retrofit and exposes each result as LiveData for the
 * screens to observe, and keeps a per-trade-type history of recently chosen trade pairs in
 * LocalStore. Each request method enqueues one call, mostly with the app's configured rate as the
 * unit. Its callback stores the body on success, sets an error with no throwable when the body is
 * null, and sets the throwable on failure. The history methods share historyTradMaps.
 * loadHistoryTradMaps should run before addHistory, because addHistory builds on the currently
 * loaded value and then overwrites the stored copy.
 */
package com.albera.bitmarket.biz.account.assets

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.data.AccountDataManager
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.data.model.AssetCoins
import com.albera.bitmarket.biz.account.data.model.BalanceCoins
import com.albera.bitmarket.biz.account.data.model.ContractCoins
import com.albera.bitmarket.biz.account.data.model.FiatAssets
import com.albera.bitmarket.biz.account.data.model.UserAssetsInfo
import com.albera.bitmarket.biz.account.data.model.UserInfo
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.PopularTradMaps
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response

class AssetsViewModel : BaseViewModel() {

    /**
     * Read once from AccountDataManager when the view model is created; nothing in this class
     * reassigns or refills it.
     */
    val assetCoins: ArrayList<AssetCoin> = AccountDataManager.getInstance().assetCoins

    /**
     * Filled only by requestPopularTradMaps; the getter below returns this same object.
     */
    val popularTradMaps = StateLiveData<List<SimpleTradMap>>()
    val popularTradMapsLiveData: StateLiveData<List<SimpleTradMap>>
        get() = popularTradMaps

    /**
     * Shared by loadHistoryTradMaps, addHistory and clearHistory; its current value is the
     * starting list that addHistory extends.
     */
    val historyTradMaps = StateLiveData<List<SimpleTradMap>>()
    val historyTradMapsLiveData: StateLiveData<List<SimpleTradMap>>
        get() = historyTradMaps
    /**
     * Created on first access, whether that comes from coinListState or from the callback in
     * requestAssetCoins.
     */
    private val coinListLiveData: StateLiveData<BaseRespondModel<AssetCoins>> by lazy {
        StateLiveData()
    }
    val coinListState: StateLiveData<BaseRespondModel<AssetCoins>>
        get() = coinListLiveData

    val balanceCoinsLiveData: StateLiveData<BaseRespondModel<BalanceCoins>> =
        StateLiveData()
    /**
     * Posted by WithdrawLimitCallback, with the response data replaced by the coin passed to
     * requestWithdrawLimit when one was given.
     */
    val withdrawLimitLiveData: MutableLiveData<BaseRespondModel<Any?>> =
        MutableLiveData()
    /**
     * Posted only when both the body and its data are non-null; this class sets nothing here when
     * the call fails.
     */
    val userInfoLiveData: MutableLiveData<BaseRespondModel<UserInfo>> = MutableLiveData()

    /**
     * Filled by requestContractCoins, which calls getContractCoins with the unit only.
     */
    private val contractCoinsLiveData: StateLiveData<BaseRespondModel<ContractCoins>> by lazy {
        StateLiveData()
    }
    val contractCoinsState: StateLiveData<BaseRespondModel<ContractCoins>>
        get() = contractCoinsLiveData

    /**
     * Filled by requestCoinContractCoins, which calls the same getContractCoins service with an
     * extra argument of 1, so the two results stay in separate holders.
     */
    private val coinContractCoinsLiveData: StateLiveData<BaseRespondModel<ContractCoins>> by lazy {
        StateLiveData()
    }
    val coinContractCoinsState: StateLiveData<BaseRespondModel<ContractCoins>>
        get() = coinContractCoinsLiveData

    private val fiatAssetsLiveData: StateLiveData<BaseRespondModel<FiatAssets>> by lazy {
        StateLiveData()
    }
    val fiatAssetsState: StateLiveData<BaseRespondModel<FiatAssets>>
        get() = fiatAssetsLiveData


    private val userAssetsInfoLiveData: StateLiveData<BaseRespondModel<UserAssetsInfo>> by lazy {
        StateLiveData()
    }

    val userAssetsInfoStateLiveData: StateLiveData<BaseRespondModel<UserAssetsInfo>>
        get() = userAssetsInfoLiveData

    /**
     * With a null coin, the callback posts the response data as the server returned it.
     */
    fun requestWithdrawLimit(coin: AssetCoin?) {
        AccountDataManager.getInstance().securityService.withdrawLimit()
            .enqueue(WithdrawLimitCallback(coin, this))
    }

    fun requestBalanceCoins() {
        val assetsService = AccountDataManager.getInstance().assetsService
        // The configured rate is sent as the unit the server should report the balances in.
        val unit = MyApplication.getInstance().config.rate

        assetsService.getBalanceCoinList(unit).enqueue(object :
            BaseCallback<BaseRespondModel<BalanceCoins>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<BalanceCoins>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                balanceCoinsLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<BalanceCoins>>,
                response: Response<BaseRespondModel<BalanceCoins>>
            ) {
                // Retrofit gives a null body for non-2xx responses or empty bodies, so observers
                // then get an error state carrying no throwable.
                if (response.body() != null) {
                    balanceCoinsLiveData.setData(response.body()!!)
                } else {
                    balanceCoinsLiveData.setError(null)
                }
            }

        })
    }

    fun requestCoinContractCoins() {
        val assetsService = AccountDataManager.getInstance().assetsService
        val unit = MyApplication.getInstance().config.rate

        // The trailing 1 is the only difference from requestContractCoins, and the results go to
        // coinContractCoinsLiveData instead.
        assetsService.getContractCoins(unit, 1).enqueue(object :
            BaseCallback<BaseRespondModel<ContractCoins>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<ContractCoins>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                coinContractCoinsLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<ContractCoins>>,
                response: Response<BaseRespondModel<ContractCoins>>
            ) {
                if (response.body() != null) {
                    coinContractCoinsLiveData.setData(response.body()!!)
                } else {
                    coinContractCoinsLiveData.setError(null)
                }
            }

        })
    }

    /**
     * Unlike the other asset requests, this one sends no rate unit.
     */
    fun requestAssetCoins() {
        AccountDataManager.getInstance().assetsService.getAssetCoinList().enqueue(object :
            BaseCallback<BaseRespondModel<AssetCoins>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<AssetCoins>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                coinListLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<AssetCoins>>,
                response: Response<BaseRespondModel<AssetCoins>>
            ) {
                if (response.body() != null) {
                    coinListLiveData.setData(response.body()!!)
                } else {
                    coinListLiveData.setError(null)
                }
            }
        })
    }

    fun requestContractCoins() {
        val assetsService = AccountDataManager.getInstance().assetsService
        val unit = MyApplication.getInstance().config.rate

        assetsService.getContractCoins(unit).enqueue(object :
            BaseCallback<BaseRespondModel<ContractCoins>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<ContractCoins>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                contractCoinsLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<ContractCoins>>,
                response: Response<BaseRespondModel<ContractCoins>>
            ) {
                if (response.body() != null) {
                    contractCoinsLiveData.setData(response.body()!!)
                } else {
                    contractCoinsLiveData.setError(null)
                }
            }

        })
    }

    fun requestFiatCoins() {
        val assetsService = AccountDataManager.getInstance().assetsService
        val unit = MyApplication.getInstance().config.rate

        assetsService.getFiatCoins(unit).enqueue(object :
            BaseCallback<BaseRespondModel<FiatAssets>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<FiatAssets>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                fiatAssetsLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<FiatAssets>>,
                response: Response<BaseRespondModel<FiatAssets>>
            ) {
                if (response.body() != null) {
                    fiatAssetsLiveData.setData(response.body()!!)
                } else {
                    fiatAssetsLiveData.setError(null)
                }
            }

        })
    }

    fun loadHistoryTradMaps(tradType : Int) {
        // Runs on the IO dispatcher because it reads LocalStore and parses JSON.
        viewModelScope.launch(Dispatchers.IO) {
            val userInfo = UserSessionManager.getUser()

            // History is stored per trade type and, when available, per user
            val cacheKey = if (userInfo != null && !TextUtils.isEmpty(userInfo.title)) {
                // For trade type 2 and a user whose title is "abc", the key becomes
                // "coin_deposit_key_latested2abc"; with no user or an empty title it is
                // "coin_deposit_key_latested2".
                String.format("coin_deposit_key_latested%s%s", tradType, userInfo.title)
            } else {
                String.format("coin_deposit_key_latested%s", tradType)
            }
            // A missing key is treated the same as an empty history.
            val historyStr: String = LocalStore.getInstance().getSecureConfig(cacheKey) ?: ""

            if (historyStr.isNotEmpty()) {
                try {
                    val latestedList: List<SimpleTradMap> =
                        JsonUtil.parseArray(historyStr, Array<SimpleTradMap>::class.java)

                    // cleanCollect is true, so any collected flag saved in the JSON is reset
                    // unless the symbol is in the current favourites.
                    historyTradMaps.setData(markCollected(latestedList,true))

                } catch (tr: Exception) {
                    // A parse failure sets the error state and leaves the stored string untouched.
                    historyTradMaps.setError(tr)
                }
            } else {
                historyTradMaps.setData(ArrayList())
            }
        }
    }

    fun requestPopularTradMaps() {
        val marketDataManager = MarketDataManager.getInstance()
        val searchService = marketDataManager.searchService
        searchService.getPopularTradeMaps().enqueue(object :
            BaseCallback<BaseRespondModel<PopularTradMaps>>() {

            override fun onResponse(
                call: Call<BaseRespondModel<PopularTradMaps>>,
                response: Response<BaseRespondModel<PopularTradMaps>>
            ) {
                val respondModel = response.body()
                // A null body, success false or an empty list posts nothing, so observers keep
                // whatever state they had before.
                if (respondModel != null
                    && respondModel.success
                    && !respondModel.data.list.isEmpty()
                ) {
                    val responseList = respondModel.data.list

                    val list: MutableList<SimpleTradMap> = ArrayList()
                    for (model in responseList) {
                        // Popular entries always start uncollected and are not passed through
                        // markCollected.
                        val map = SimpleTradMap(
                            symbolId = model.coinId,
                            symbolName = model.coinName,
                            isCollected = false,
                        )
                        list.add(map)
                    }

                    popularTradMaps.setData(list)
                }
            }

            // Unlike the other callbacks here, this one does not call super.onFailure.
            override fun onFailure(call: Call<BaseRespondModel<PopularTradMaps>>, t: Throwable) {
                t.printStackTrace()
                popularTradMaps.setError(t)
            }

        }
        )
    }

    fun requestUserAssetsInfo() {
        val assetsService = AccountDataManager.getInstance().assetsService
        val unit = MyApplication.getInstance().config.rate

        assetsService.getUserAssetsInfo(unit).enqueue(object :
            BaseCallback<BaseRespondModel<UserAssetsInfo>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<UserAssetsInfo>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                userAssetsInfoLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<UserAssetsInfo>>,
                response: Response<BaseRespondModel<UserAssetsInfo>>
            ) {
                if (response.body() != null) {
                    userAssetsInfoLiveData.setData(response.body()!!)
                } else {
                    userAssetsInfoLiveData.setError(null)
                }
            }

        })
    }

    fun requestUserInfo() {
        val userInfoService = AccountDataManager.getInstance().userInfoService

        userInfoService.getUserInfo().enqueue(object :
            BaseCallback<BaseRespondModel<UserInfo>>() {
            override fun onResponse(
                call: Call<BaseRespondModel<UserInfo>>,
                response: Response<BaseRespondModel<UserInfo>>
            ) {
                val accountInfoRespond = response.body()
                if (accountInfoRespond != null) {
                    val accountInfo = accountInfoRespond.data
                    // The posted value is the whole response, not just the UserInfo inside it.
                    if (accountInfo != null) userInfoLiveData.postValue(response.body())
                }

            }
        })
    }

    fun addHistory(simpleTradMap: SimpleTradMap, tradType : Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // If history was never loaded, the value is null and the list starts empty, so the
            // save below replaces the stored history with only the new entry.
            var historyTradMapList: MutableList<SimpleTradMap>? = historyTradMaps
                .value
                ?.data
                ?.toMutableList()

            if (historyTradMapList == null) {
                historyTradMapList = ArrayList()
            }
            // The removal loop runs only when contains matches, which depends on SimpleTradMap's
            // equals. Inside it, every entry with the same symbolId is removed, so the new entry
            // is not listed twice.
            if (historyTradMapList.contains(simpleTradMap)) {
                val iterator = historyTradMapList.iterator()
                while (iterator.hasNext()){
                    if (iterator.next().symbolId == simpleTradMap.symbolId)  iterator.remove()
                }
            }

            // The newest entry goes first, so index 6 is always the oldest one that is left over.
            historyTradMapList.add(0, simpleTradMap)

            // Keep at most six recent entries
            if (historyTradMapList.size > 6) {
                historyTradMapList.removeAt(6)
            }
            // The list is saved before it is published, so a reload reads the same order the UI
            // shows.
            val json: String = JsonUtil.toJson(historyTradMapList)
            val userInfo = UserSessionManager.getUser()

            val cacheKey = if (userInfo != null && !TextUtils.isEmpty(userInfo.title)) {
                String.format("coin_deposit_key_latested%s%s", tradType, userInfo.title)
            } else {
                String.format("coin_deposit_key_latested%s", tradType)
            }

            LocalStore.getInstance().putSecureConfig(cacheKey, json)

            // The added entry keeps its own isCollected flag; markCollected is not applied here.
            historyTradMaps.setData(historyTradMapList)
        }
    }

    fun clearHistory(tradeType : Int) {
        val userInfo = UserSessionManager.getUser()
        // The key is built on the calling thread, before the coroutine starts, from the user at
        // that moment.
        val cacheKey = if (userInfo != null && !TextUtils.isEmpty(userInfo.title)) {
            String.format("coin_deposit_key_latested%s%s", tradeType, userInfo.title)
        } else {
            String.format("coin_deposit_key_latested%s", tradeType)
        }

        viewModelScope.launch (Dispatchers.IO){
            LocalStore.getInstance().deleteConfig(cacheKey)
            historyTradMaps.setData(ArrayList())
        }
    }

    // Flags entries as collected from the locally stored favourites when logged out,
    // or from the first trade area's mappings when logged in
    private fun markCollected(simpleTradMaps: List<SimpleTradMap>,cleanCollect:Boolean): List<SimpleTradMap> {
        // The objects are changed in place and map returns the same instances. For collected ids
        // [5] and entries with ids 5 and 7, cleanCollect true gives 5 true and 7 false. With
        // cleanCollect false, 7 keeps its old flag.
        return if (!UserSessionManager.isLoggedIn()) {

            val collectStr: String = LocalStore.getInstance().getSecureConfig("key_local_collect") ?: ""

            val listSymbolId: List<Int> =
                if (TextUtils.isEmpty(collectStr)) {
                    ArrayList()
                } else {
                    // Logged-out favourites are stored as a JSON array of symbol ids under this
                    // key.
                    JsonUtil.parseArray(collectStr, Array<Int>::class.java)
                }

            simpleTradMaps.map {
                if (listSymbolId.contains(it.symbolId)) {
                    it.isCollected = true
                } else if (cleanCollect){
                    it.isCollected = false
                }
                return@map it
            }
        } else {
            val listSymbolId: MutableList<Int> = mutableListOf()

            // Only the first trade area is checked; with no areas the id list stays empty, so
            // cleanCollect true clears every flag.
            MarketDataManager.getInstance().tradeAreas.firstOrNull()?.apply {
                for (model in mappingList) {
                    if (model.isCollected) {
                        listSymbolId.add(model.symbol)
                    }
                }
            }

            simpleTradMaps.map {
                if (listSymbolId.contains(it.symbolId)) {
                    it.isCollected = true
                } else if (cleanCollect)  {
                    it.isCollected = false
                }
                return@map it
            }
        }
    }
}
