/*
 * Feeds the home screen's banners, widgets and top-starts through three StateLiveData fields,
 * using cache-then-network loading. Each load method first publishes the JSON last saved under its
 * LocalStore key. It then enqueues a call on the MarketDataManager service and, when a body
 * arrives, publishes the fresh data and rewrites that key. One load can therefore emit twice: the
 * cached value first, then the network value. The cache changes only when a response carries a
 * body. subscribeSocket separately opens the shared WebSocketClient connection to
 * ApiEndpoints.wsUrl.
 */
package com.albera.bitmarket.biz.market.home

import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.Banners
import com.albera.bitmarket.biz.market.data.modle.TopStarts
import com.albera.bitmarket.biz.market.data.modle.Widgets
import com.albera.core.config.ApiEndpoints
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import retrofit2.Call
import retrofit2.Response

class HomeViewModel : BaseViewModel() {

    val bannersLiveData: StateLiveData<Banners> = StateLiveData()
    val widgetsLiveData: StateLiveData<Widgets> = StateLiveData()
    val topStartsLiveData: StateLiveData<TopStarts> = StateLiveData()

    /**
     * Only opens the connection; nothing in this class reads from the socket.
     */
    fun subscribeSocket() {
        WebSocketClient.getInstance().connect(
            65521, ApiEndpoints.wsUrl
        )
    }

    fun loadBanners() {
        // A missing entry becomes empty and is skipped, so on a first run the only emission comes
        // from the network.
        val bannerJson = LocalStore.getInstance().getConfig("key_sub_banner").orEmpty()
        if (bannerJson.isNotEmpty()) {
            val banners = JsonUtil.fromJson(bannerJson, Banners::class.java)
            bannersLiveData.setData(banners)
        }
        MarketDataManager.getInstance().marketService
            .getBanners(MyApplication.getInstance().local, "android").enqueue(object : BaseCallback<BaseRespondModel<Banners>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Banners>>,
                    response: Response<BaseRespondModel<Banners>>,
                ) {
                    // A null body leaves both the LiveData and the cached JSON as they were.
                    response.body()?.let {
                        bannersLiveData.setData(it.data)
                        // The LiveData gets the full list, but the cache keeps at most four
                        // banners plus all notices. With six banners the screen shows six, and the
                        // next load's cached emission shows the first four until the response
                        // arrives.
                        val widgets = Banners(
                            if (it.data.bannerList.size > 4) it.data.bannerList.subList(0, 4) else it.data.bannerList,
                            it.data.noticeList
                        )
                        // The subList view is serialised right away, before anything else can
                        // touch the response list.
                        val newJson = JsonUtil.toJson(widgets)
                        LocalStore.getInstance().putConfig("key_sub_banner", newJson)
                    }
                }
            })
    }

    fun loadTopStarts() {
        val jsonStr = LocalStore.getInstance().getConfig("key_top_start").orEmpty()
        if (jsonStr.isNotEmpty()) {
            val topStarts = JsonUtil.fromJson(jsonStr, TopStarts::class.java)
            topStartsLiveData.setData(topStarts)
        }
        MarketDataManager.getInstance().marketService
            .getTopStarts().enqueue(object : BaseCallback<BaseRespondModel<TopStarts>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<TopStarts>>,
                    response: Response<BaseRespondModel<TopStarts>>,
                ) {
                    response.body()?.let {
                        // Unlike banners, the full response data is cached here and in
                        // loadWidgets.
                        topStartsLiveData.setData(it.data)
                        val newJson = JsonUtil.toJson(it.data)
                        LocalStore.getInstance().putConfig("key_top_start", newJson)
                    }
                }
            })
    }

    fun loadWidgets() {
        val widgetsJson = LocalStore.getInstance().getConfig("key_widgets").orEmpty()
        if (widgetsJson.isNotEmpty()) {
            val widgets = JsonUtil.fromJson(widgetsJson, Widgets::class.java)
            widgetsLiveData.setData(widgets)
        }
        MarketDataManager.getInstance().marketService
            .getWidgets(MyApplication.getInstance().local, "android").enqueue(object : BaseCallback<BaseRespondModel<Widgets>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Widgets>>,
                    response: Response<BaseRespondModel<Widgets>>,
                ) {
                    response.body()?.let {
                        // Published before caching, so the screen updates even if serialising or
                        // storing fails afterwards.
                        widgetsLiveData.setData(it.data)
                        val newJson = JsonUtil.toJson(it.data)
                        LocalStore.getInstance().putConfig("key_widgets", newJson)
                    }
                }
            })
    }
}
