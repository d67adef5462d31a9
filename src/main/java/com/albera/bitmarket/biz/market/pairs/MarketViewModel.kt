/*
 * Manages the user's favourite trading pairs and the live quote index used by the pair lists. When
 * the user is logged in, favourite changes go to the market service. When logged out, they go to a
 * JSON array of symbol ids in LocalStore under "key_local_collect". Changed TradeMapping objects
 * are published through mCollect, collected ids through collectedSymbols, and trade-area load
 * results through mTradeMapping. indexTradeMappings maps each symbol to its TradeMapping so that
 * updateMapping can patch quotes in place. getCollect must run before any add, remove or sync
 * result is posted.
 */
package com.albera.bitmarket.biz.market.pairs

import android.text.TextUtils
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.market.data.modle.Collections
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import retrofit2.Call
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

class MarketViewModel : BaseViewModel() {

    /**
     * Receives arrays of mappings whose isCollected flag was just changed; observers read the new
     * flag from the posted objects themselves.
     */
    private lateinit var mCollect: MutableLiveData<Array<TradeMapping>>

    /**
     * Keyed by symbol id and holding the same objects found in MarketDataManager's trade areas; if
     * a symbol appears in two areas, the later put wins.
     */
    private val mappings = SparseArray<TradeMapping>()

    /**
     * Receives true early when cached areas exist, then the success flag of each refresh.
     */
    private val mTradeMapping: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * Always receives a list, which is empty when the query fails or nothing is stored.
     */
    val collectedSymbols = MutableLiveData<List<Int>>()

    fun getCollect(): MutableLiveData<Array<TradeMapping>> {
        // Created on first access; posting before this is called fails
        if (!::mCollect.isInitialized) {
            mCollect = MutableLiveData()
        }
        return mCollect
    }

    fun getCollectedStateData(): MutableLiveData<Boolean> {
        return mTradeMapping
    }

    fun addCollect(bean: TradeMapping) {
        // Builds a real TradeMapping[] of length one so the later cast to Array<TradeMapping>
        // holds at runtime.
        val beans = java.lang.reflect.Array.newInstance(TradeMapping::class.java, 1)
        java.lang.reflect.Array.set(beans, 0, bean)

        // Logged in, the flag changes and is posted only after the server confirms; logged out,
        // the local store changes and the post happens at once.
        if (UserSessionManager.isLoggedIn()) {
            val params = mapOf("symbol_id" to bean.symbol, "symbol_name" to bean.name)
            MarketDataManager.getInstance().marketService.addCollection(params)
                    .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                        override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                            val result = response.body()
                            // A null body or an unsuccessful result leaves the bean untouched and
                            // posts nothing.
                            if (result?.success == true) {
                                bean.isCollected = true
                                mCollect.postValue(beans as Array<TradeMapping>)
                            }
                        }
                    })
        } else {
            updateLocalCollect(bean.symbol, true)

            bean.isCollected = true
            mCollect.postValue(beans as Array<TradeMapping>)
        }
    }

    fun removeCollect(bean: TradeMapping) {
        val beans = java.lang.reflect.Array.newInstance(TradeMapping::class.java, 1)
        java.lang.reflect.Array.set(beans, 0, bean)

        if (UserSessionManager.isLoggedIn()) {
            // Only the id is sent here, while addCollect also sends the name.
            val params = mapOf("symbol_id" to bean.symbol)
            MarketDataManager.getInstance().marketService.deleteCollection(params)
                    .enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                        override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                            val result = response.body()
                            if (result?.success == true) {
                                bean.isCollected = false
                                mCollect.postValue(beans as Array<TradeMapping>)
                            }
                        }
                    })
        } else {
            updateLocalCollect(bean.symbol, false)

            bean.isCollected = false
            mCollect.postValue(beans as Array<TradeMapping>)
        }

    }

    /**
     * Starts one IoExecutor task per bean, all sharing one counter, so a single post of the whole
     * list follows the last answer; an empty list starts no task and posts nothing.
     */
    fun syncAllCollections(beans: List<TradeMapping>) {
        val counter = AtomicInteger()
        val total = beans.size
        for (bean in beans) {
            IoExecutor.getInstance().execute { syncCollected(bean, counter, total, this@MarketViewModel, beans) }
        }
    }

    /**
     * Reads, edits and rewrites the stored JSON array: for a stored [3,7], adding 7 leaves [3,7]
     * and removing 3 leaves [7].
     */
    private fun updateLocalCollect(symbol: Int, add: Boolean) {
        val store = LocalStore.getInstance()
        val json = store.getSecureConfig("key_local_collect")
        val symbols = if (TextUtils.isEmpty(json)) ArrayList<Int>() else
            JsonUtil.parseArray(json, Array<Int>::class.java).toMutableList()

        if (add) {
            if (!symbols.contains(Integer.valueOf(symbol))) {
                symbols.add(symbol)
            }
        } else {
            symbols.remove(Integer.valueOf(symbol))
        }
        LocalStore.getInstance().putSecureConfig("key_local_collect", JsonUtil.toJsonIntegers(symbols))
    }

    /**
     * Appends only ids not already stored.
     */
    fun addLocalCollects(symbols: List<Int>) {
        val store = LocalStore.getInstance()
        val json = store.getSecureConfig("key_local_collect")
        // A missing or empty entry starts from an empty list, so the first call creates the stored
        // array.
        val oldSymbols = if (TextUtils.isEmpty(json)) ArrayList<Int>() else
            JsonUtil.parseArray(json, Array<Int>::class.java).toMutableList()

        for (s in symbols) {
            // Checks against the growing list, so duplicates inside the input also collapse:
            // stored [1] plus input [2,2,1] becomes [1,2].
            if (!oldSymbols.contains(s)) oldSymbols.add(s)
        }
        LocalStore.getInstance().putSecureConfig("key_local_collect", JsonUtil.toJsonIntegers(oldSymbols))
    }

    fun loadTradeMappings(collectTitle: String) {
        // Lets the UI show cached areas before the refresh answers.
        if (MarketDataManager.getInstance().tradeAreas.isNotEmpty()) mTradeMapping.postValue(true)

        // The callback re-indexes before posting, so observers reacting to the result find
        // refreshed objects in mappings.
        Provider.instance.refreshTradeMappings({ success ->
            indexTradeMappings()
            mTradeMapping.postValue(success)
        }, collectTitle)

        // Indexes the cached areas now; the refresh callback indexes them again.
        indexTradeMappings()
    }

    /**
     * Entries are never cleared; a symbol missing from the new areas keeps its old object.
     */
    private fun indexTradeMappings() {
        for (tradeArea in MarketDataManager.getInstance().tradeAreas) {
            for (lite in tradeArea.mappingList) {
                mappings.put(lite.symbol, lite)
            }
        }
    }

    fun loadCollections() {
        if (UserSessionManager.isLoggedIn()) {
            MarketDataManager.getInstance().marketService.queryCollections()
                    .enqueue(object : BaseCallback<BaseRespondModel<Collections>>() {
                        override fun onResponse(call: Call<BaseRespondModel<Collections>>, response: Response<BaseRespondModel<Collections>>) {
                            val symbols = ArrayList<Int>()
                            val result = response.body()
                            // A failed or empty response still posts, as an empty list.
                            if (result?.success == true) {
                                val collection = result.data.collection
                                for (c in collection) {
                                    symbols.add(c.symbol_id)
                                }
                            }
                            collectedSymbols.postValue(symbols)
                        }
                    })
        } else {
            val store = LocalStore.getInstance()
            val json = store.getSecureConfig("key_local_collect")
            val symbols = if (TextUtils.isEmpty(json)) ArrayList<Int>() else
                JsonUtil.parseArray(json, Array<Int>::class.java)
            collectedSymbols.postValue(symbols)
        }
    }

    /**
     * Copies only quote fields onto the indexed object and ignores unknown symbols; because that
     * object is shared with the trade areas, lists built from them see the new values.
     */
    fun updateMapping(newData: TradeMapping) {
        val mapping = mappings.get(newData.symbol)
        if (mapping != null) {
            mapping.increase = newData.increase
            mapping.fluctuation = newData.fluctuation
            mapping.rate = newData.rate
            mapping.sign = newData.sign
            mapping.v = newData.v
            mapping.c = newData.c
        }
    }

    companion object {

        /**
         * Runs on an IoExecutor thread and blocks on execute; an IOException counts as a failed
         * answer.
         */
        private fun syncCollected(bean: TradeMapping, counter: AtomicInteger, total: Int, viewModel: MarketViewModel, beans: List<TradeMapping>) {
            val params = mapOf("symbol_id" to bean.symbol, "symbol_name" to bean.name)
            val call = MarketDataManager.getInstance().marketService.addCollection(params)
            val result = try { call.execute().body() } catch (e: IOException) { null }

            // Every request is counted, answered or not, so the final post always happens.
            if (result?.success == true) {
                bean.isCollected = true
            }

            // Post once every request has answered
            if (counter.incrementAndGet() == total) {
                // With total 3, the third increment posts the whole list, where failed beans keep
                // their previous flag.
                viewModel.mCollect.postValue(beans.toTypedArray())
            }
        }
    }
}
