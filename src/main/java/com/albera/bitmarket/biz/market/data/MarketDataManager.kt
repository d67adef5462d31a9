/*
 * Holds the market data shared across the app: one list of trade areas and three Retrofit API
 * proxies. Each proxy is built through RetrofitProvider the first time it is read and reused after
 * that.
 */
package com.albera.bitmarket.biz.market.data

import com.albera.bitmarket.biz.market.data.modle.TradeArea
import com.albera.core.config.http.RetrofitProvider

class MarketDataManager {
    /**
     * Provider clears and refills this list while holding a lock on the list itself, so other
     * readers should synchronize on it as well.
     */
    val tradeAreas = ArrayList<TradeArea>()

    //行情
    private val marketServiceLazy = lazy {
        RetrofitProvider.getInstance().createApi(MarketServes::class.java)
    }
    val marketService: MarketServes by marketServiceLazy

    //搜索
    private val searchServiceLazy = lazy {
        RetrofitProvider.getInstance().createApi(SearchService::class.java)
    }
    val searchService: SearchService by searchServiceLazy

    //提醒
    private val remindServiceLazy = lazy {
        RetrofitProvider.getInstance().createApi(RemindService::class.java)
    }
    val remindService: RemindService by remindServiceLazy

    companion object {
        private var instance: MarketDataManager? = null

        @Synchronized
        fun getInstance(): MarketDataManager {
            if (instance == null) {
                instance = MarketDataManager()
            }
            return instance!!
        }
    }
}
