/*
 * Supplies the market detail screen with K-line data, coin info and a favorite flag. loadKline and
 * loadCoinInfo enqueue network calls and push response bodies into StateLiveData that the screen
 * observes; loadKline also clears the loading flag read through isLoading. When a session is
 * logged in, addFavorite and removeFavorite go to the server. Otherwise they edit a JSON list of
 * symbol ids kept in LocalStore's secure config. Either way, they then post the new state to
 * favorite. getFavorite creates favorite lazily and must run before either favorite method.
 */
package com.albera.bitmarket.biz.market.detail

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.CoinInfo
import com.albera.bitmarket.biz.market.data.modle.KLineEntities
import com.albera.bitmarket.biz.market.data.modle.MarketKlineRequest
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import retrofit2.Call
import retrofit2.Response

class DetailViewModel : BaseViewModel() {
    /**
     * Starts true, and every loadKline sets it true again; only a non-null K-line body sets it
     * false.
     */
    private var loading: Boolean = true

    private val klineLiveData = StateLiveData<BaseRespondModel<KLineEntities>>()
    private val coinInfoLiveData = StateLiveData<CoinInfo>()

    /**
     * lateinit: posting to it before getFavorite has created it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var favorite: MutableLiveData<Boolean>

    /**
     * Reads, changes and rewrites the whole list on each call. Adding never creates a duplicate,
     * and removing an absent id changes nothing. Example: with [3, 7] stored, adding 7 gives [3,
     * 7] and removing 3 gives [7].
     */
    private fun updateLocalCollect(
        symbol: Int,
        operate: Boolean,
    ) {
        // 跟新本地缓存
        val symbolList = LocalStore.getInstance().getSecureConfig("key_local_collect")
        // 反序列化
        var intArray: MutableList<Int>
        // isEmpty is true for both null and an empty string, so first use starts from an empty
        // list.
        if (TextUtils.isEmpty(symbolList)) {
            // 初始化
            intArray = ArrayList()
        } else {
            intArray = JsonUtil.parseArray(symbolList, Array<Int>::class.java).toMutableList()
        }

        if (operate) {
            if (!intArray.contains(symbol)) {
                intArray.add(symbol)
            }
        } else {
            // On a MutableList<Int>, Kotlin's remove(symbol) removes the element equal to symbol,
            // not the item at that index.
            intArray.remove(symbol)
        }

        LocalStore.getInstance().putSecureConfig(
            "key_local_collect",
            JsonUtil.toJsonIntegers(intArray),
        )
    }

    /**
     * Logged in, true is posted only when the server reports success, so a failure leaves the flag
     * as it was. Logged out, the local list is updated and true is posted at once.
     */
    fun addFavorite(
        symbol: Int,
        symbolName: String,
    ) {
        if (UserSessionManager.isLoggedIn()) {
            val param = mapOf("symbol_id" to symbol, "symbol_name" to symbolName)
            MarketDataManager.getInstance().marketService.addCollection(param)
                .enqueue(
                    object : BaseCallback<BaseRespondModel<Any>>() {
                        override fun onResponse(
                            call: Call<BaseRespondModel<Any>>,
                            response: Response<BaseRespondModel<Any>>,
                        ) {
                            val responseObj = response.body()
                            if (responseObj != null && responseObj.success) {
                                favorite.postValue(true)
                            }
                        }
                    },
                )
        } else {
            updateLocalCollect(symbol, true)
            favorite.postValue(true)
        }
    }

    /**
     * Mirrors addFavorite: only symbol_id is sent, and false is posted on success or after the
     * local removal.
     */
    fun removeFavorite(symbol: Int) {
        if (UserSessionManager.isLoggedIn()) {
            val param = mapOf("symbol_id" to symbol)
            MarketDataManager.getInstance().marketService.deleteCollection(param)
                .enqueue(
                    object : BaseCallback<BaseRespondModel<Any>>() {
                        override fun onResponse(
                            call: Call<BaseRespondModel<Any>>,
                            response: Response<BaseRespondModel<Any>>,
                        ) {
                            val responseObj = response.body()
                            if (responseObj != null && responseObj.success) {
                                favorite.postValue(false)
                            }
                        }
                    },
                )
        } else {
            updateLocalCollect(symbol, false)
            favorite.postValue(false)
        }
    }

    fun getKlineLiveData(): StateLiveData<BaseRespondModel<KLineEntities>> = klineLiveData

    fun getCoinInfoLiveData(): StateLiveData<CoinInfo> = coinInfoLiveData

    /**
     * Creates the LiveData on the first call and returns that same instance afterwards.
     */
    fun getFavorite(): MutableLiveData<Boolean> {
        if (!::favorite.isInitialized) {
            favorite = MutableLiveData()
        }
        return favorite
    }

    /**
     * 是否还在loading状态
     */
    fun isLoading(): Boolean = loading

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun loadCoinInfo(
        coinName: String,
        type: String,
    ) {
        // !! throws before any request is sent if the application's local value is null.
        val cid = MyApplication.getInstance().local!!
        MarketDataManager.getInstance().marketService.getCoinInfo(coinName, type, cid)
            .enqueue(
                object : BaseCallback<BaseRespondModel<CoinInfo>>() {
                    override fun onResponse(
                        call: Call<BaseRespondModel<CoinInfo>>,
                        response: Response<BaseRespondModel<CoinInfo>>,
                    ) {
                        val body = response.body()
                        // A null body leaves coinInfoLiveData untouched. Failures go only to
                        // BaseCallback's own onFailure, which is not overridden here.
                        if (body != null) {
                            coinInfoLiveData.setData(body.data)
                        }
                    }
                },
            )
    }

    /**
     * kline数据
     */
    fun loadKline(request: MarketKlineRequest) {
        // Set before enqueue, so isLoading reports true until this response arrives.
        loading = true
        MarketDataManager.getInstance().marketService.marketKline(request.toMap() as Map<String, Any>)
            .enqueue(
                object : BaseCallback<BaseRespondModel<KLineEntities>>() {
                    override fun onResponse(
                        call: Call<BaseRespondModel<KLineEntities>>,
                        response: Response<BaseRespondModel<KLineEntities>>,
                    ) {
                        val body = response.body()
                        // A null body posts nothing and leaves loading true.
                        if (body != null) {
                            klineLiveData.setData(body)
                            setLoading(false)
                        }
                    }

                    override fun onFailure(
                        call: Call<BaseRespondModel<KLineEntities>>,
                        t: Throwable,
                    ) {
                        super.onFailure(call, t)
                        // The error goes to klineLiveData while loading stays true.
                        klineLiveData.setError(t)
                    }
                },
            )
    }
}
