/*
 * Keeps the shared trade-pair list in MarketDataManager.tradeAreas current and answers lookups
 * against it. It also toggles pairs in the user's collection, on the server when logged in and in
 * a locally stored ID list otherwise. refreshTradeMappings first restores a cached copy from a
 * file and then requests fresh areas. It rebuilds the list with a leading collection area and
 * without offline pairs, and writes a copy with price fields masked. While a refresh runs,
 * syncStatus is 1 and awaitMapping queues callbacks, which the refresh answers once the list is
 * rebuilt. Lookups and every rewrite of the area list lock on that list.
 */
package com.albera.bitmarket.biz.market.data

import android.text.TextUtils

import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.modle.CallbackBean
import com.albera.bitmarket.biz.market.data.modle.TradeArea
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.core.util.IoExecutor
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import java.util.concurrent.CopyOnWriteArrayList

class Provider {
    @Volatile
    private var syncStatus = 0 // 0未同步  1同步中

    /**
     * CopyOnWriteArrayList lets awaitMapping add entries while a refresh iterates. A loop works on
     * a snapshot, so an entry added mid-loop is not answered in that pass. Entries are not removed
     * after being answered; only clearCallbacks empties the list.
     */
    private var callbacks: MutableList<CallbackBean> = CopyOnWriteArrayList()

    fun getCallbacks() = callbacks

    private fun addCollectionAsync(
        symbolId: Int,
        symbolName: String,
        callback: (Boolean) -> Unit
    ) {
        // When logged in, the call runs on the IO executor and callback(true) fires there only
        // when the body reports success. When logged out, the ID is saved locally and the callback
        // fires at once on the calling thread.
        if (UserSessionManager.isLoggedIn()) {
            IoExecutor.getInstance().execute {
                val params = mapOf<String, Any>(
                    "symbol_id" to symbolId,
                    "symbol_name" to symbolName
                )
                val respond =
                    MarketDataManager.getInstance().marketService.addCollection(params)
                        .execute()
                if (respond?.body()?.success == true) {
                    callback(true)
                }
            }
        } else {
            saveLocalCollect(symbolId, true)
            callback(true)
        }
    }

    private fun removeCollectionAsync(
        symbolId: Int,
        callback: (Boolean) -> Unit
    ) {
        // Uses the same split as addCollectionAsync, but only the symbol ID is sent to the server.
        if (UserSessionManager.isLoggedIn()) {
            IoExecutor.getInstance().execute {
                val params = mapOf<String, Any>(
                    "symbol_id" to symbolId
                )
                val respond =
                    MarketDataManager.getInstance().marketService.deleteCollection(params)
                        .execute()
                if (respond?.body()?.success == true) {
                    callback(true)
                }
            }
        } else {
            saveLocalCollect(symbolId, false)
            callback(true)
        }
    }

    /**
     * Keeps the logged-out collection as a JSON array of symbol IDs in secure config under
     * key_local_collect. A null or empty stored value starts from an empty list. Example: with
     * [3,7] stored, adding 7 leaves it unchanged and removing 3 writes [7].
     */
    private fun saveLocalCollect(symbolId: Int, add: Boolean) {
        val collectStr =
            LocalStore.getInstance().getSecureConfig("key_local_collect")
        val collectList = if (TextUtils.isEmpty(collectStr)) {
            mutableListOf<Int>()
        } else {
            JsonUtil.parseArray(collectStr, Array<Int>::class.java).toMutableList()
        }
        if (add) {
            if (!collectList.contains(symbolId)) {
                collectList.add(symbolId)
            }
        } else {
            // This removes the value symbolId, not an index, because Kotlin resolves
            // MutableList<Int>.remove to the element overload.
            collectList.remove(symbolId)
        }
        val toJson = JsonUtil.toJsonIntegers(collectList)
        LocalStore.getInstance().putSecureConfig("key_local_collect", toJson)
    }

    fun clearCallbacks() {
        callbacks.clear()
    }

    /**
     * 更新自选
     */
    fun updateCollection(
        symbolId: Int,
        symbolName: String,
        type: Int,
        callback: (Boolean) -> Unit
    ) {
        // A type of 0 removes the pair; any other value, such as 1, adds it.
        if (type == 0) {
            removeCollectionAsync(symbolId, callback)
        } else {
            addCollectionAsync(symbolId, symbolName, callback)
        }
    }

    /**
     * 通过交易对名查找对应交易对索引
     */
    fun findMappingByName(pairName: String): TradeMapping? {
        // Returns the first match across areas, in list order.
        // The lock keeps a refresh from refilling the areas meanwhile.
        synchronized(MarketDataManager.getInstance().tradeAreas) {
            for (area in MarketDataManager.getInstance().tradeAreas) {
                for (mapping in area.mappingList) {
                    if (mapping.name == pairName) {
                        //找到,退出
                        return mapping
                    }
                }
            }
        }
        return null
    }

    /**
     * 通过交易对索引查找对应交易对索引
     */
    fun findMappingBySymbol(symbolId: Int): TradeMapping? {
        // Same scan as findMappingByName, but matching the symbol ID; returns null when no area
        // holds that symbol.
        synchronized(MarketDataManager.getInstance().tradeAreas) {
            for (area in MarketDataManager.getInstance().tradeAreas) {
                for (mapping in area.mappingList) {
                    if (mapping.symbol == symbolId) {
                        //找到,退出
                        return mapping
                    }
                }
            }
        }
        return null
    }

    fun awaitMapping(symbolId: Int, asyncSuspendCallback: (TradeMapping?) -> Unit) {
        // During a refresh the lookup is deferred. Any earlier pending callback for the same
        // symbol is replaced, so only the newest one is answered when the refresh finishes.
        if (syncStatus != 0) {
            val callbackBean = callbacks.firstOrNull { it.symbol == symbolId }
            if (callbackBean != null) {
                callbacks.remove(callbackBean)
            }
            callbacks.add(CallbackBean(symbolId, asyncSuspendCallback))
        } else {
            // With no refresh running, the callback runs at once on the caller's thread while the
            // area lock is still held.
            synchronized(MarketDataManager.getInstance().tradeAreas) {
                for (area in MarketDataManager.getInstance().tradeAreas) {
                    for (mapping in area.mappingList) {
                        if (mapping.symbol == symbolId) {
                            asyncSuspendCallback(mapping)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * 从网络请求中交易对映射星系
     */
    fun refreshTradeMappings(callback: ((Boolean) -> Unit)?, collectionTitle: String) {
        // The check and the set happen under the Provider lock so only one refresh starts. A
        // second call made while one runs returns without invoking its callback.
        synchronized(this) {
            if (syncStatus == 1) return
            syncStatus = 1
        }
        IoExecutor.getInstance().execute {
            // The cached snapshot is loaded first, so lookups during the request see the last
            // saved areas, whose price fields were masked as "--" when written.
            val local = LocalStore.getInstance().readFileText("trade-mapping")
            if (!local.isNullOrEmpty()) {
                val areas = JsonUtil.parseArray(local, Array<TradeArea>::class.java)
                synchronized(MarketDataManager.getInstance().tradeAreas) {
                    MarketDataManager.getInstance().tradeAreas.clear()
                    MarketDataManager.getInstance().tradeAreas.addAll(areas)
                }
            }
            // Any exception from the request becomes null, which sends the refresh down the
            // failure branch.
            val tradeMapListBaseRespondModel = try {
                MarketDataManager.getInstance().marketService
                    .getTradeMapping(MyApplication.getInstance().local)
                    .execute()
                    ?.body()
            } catch (e: Exception) {
                null
            }
            // The snapshot is taken before the callers are answered: they sort and edit these lists.
            val replace: String
            // The list is rebuilt only when the server reports success with a non-empty result.
            // Otherwise the areas from the cache or an earlier refresh stay as they are.
            if (tradeMapListBaseRespondModel?.success == true && !tradeMapListBaseRespondModel.data.result.isNullOrEmpty()
            ) {
                // Lookups on other threads wait while the areas are refilled.
                synchronized(MarketDataManager.getInstance().tradeAreas) {
                    MarketDataManager.getInstance().tradeAreas.clear()
                    //添加自选
                    val startTradeArea = TradeArea(
                        collectionTitle,
                        "collect_coin_type",
                        "",
                        mutableListOf()
                    )
                    // The collection area is placed at index 0, ahead of the server's areas, and
                    // built with an empty list.
                    MarketDataManager.getInstance().tradeAreas.add(startTradeArea)
                    MarketDataManager.getInstance().tradeAreas.addAll(
                        tradeMapListBaseRespondModel.data.result
                    )
                    //去掉所有未上线币种
                    for (area in MarketDataManager.getInstance().tradeAreas) {
                        // Pairs whose upState is false are dropped from every area, which edits
                        // the server's response lists in place. The explicit iterator allows
                        // removal while looping.
                        val iterator = area.mappingList.iterator()
                        while (iterator.hasNext()) {
                            if (!iterator.next().upState) {
                                iterator.remove()  // 安全删除
                            }
                        }
                    }
                    replace = JsonUtil.toJson(MarketDataManager.getInstance().tradeAreas)
                }
                //回调拿到结果的量
                for (callbackBean in callbacks) {
                    // Callbacks run on this IO thread after the lock is released. Each
                    // findMappingBySymbol call takes the lock again and returns null for a pair
                    // that was filtered out or is unknown.
                    callbackBean.callback(findMappingBySymbol(callbackBean.symbol))
                }
                callback?.invoke(true)
            } else {
                replace = JsonUtil.toJson(MarketDataManager.getInstance().tradeAreas)
                //回调拿到结果的量
                for (callbackBean in callbacks) {
                    callbackBean.callback(findMappingBySymbol(callbackBean.symbol))
                }
                // false means the areas were not refreshed from the server, although queued
                // callbacks were still answered from the current list.
                callback?.invoke(false)
            }
            // A snapshot that already holds "--" values is not written again, but syncStatus is
            // still reset.
            //行情数值已被屏蔽时不再保存
            if (replace.contains("\"o\":\"--\"")
            ) {
                syncStatus = 0
                return@execute
            }
            //屏蔽行情数值后保存快照
            val replace5 = replace.replace("\"o\":\"[0-9]*.[0-9]*\"".toRegex(), "\"o\":\"--\"")
            val replace3 = replace5.replace("\"h\":\"[0-9]*.[0-9]*\"".toRegex(), "\"h\":\"--\"")
            val replace1 = replace3.replace("\"l\":\"[0-9]*.[0-9]*\"".toRegex(), "\"l\":\"--\"")
            val replace2 = replace1.replace("\"v\":\"[0-9]*.[0-9]*\"".toRegex(), "\"v\":\"--\"")
            val replace7 = replace2.replace("\"c\":\"[0-9]*.[0-9]*\"".toRegex(), "\"c\":\"--\"")
            val replace6 = replace7.replace(
                "\"fluctuation\":\"[+-][0-9]*.[0-9]*\"".toRegex(),
                "\"fluctuation\":\"--\""
            )
            val replace8 = replace6.replace("\"rate\":\"[0-9]*.[0-9]*\"".toRegex(), "\"rate\":\"--\"")

            // Only the masked copy reaches the file; the in-memory areas keep their real values.
            LocalStore.getInstance().writeFile("trade-mapping", replace8, false)
            // Clearing the flag lets the next refresh start and makes awaitMapping answer directly
            // again.
            syncStatus = 0
        }
    }

    companion object {
        /**
         * The instance is created on first access, and lazy's default synchronized mode means
         * every thread shares one Provider.
         */
        private val instanceLazy = lazy {
            Provider()
        }
        val instance: Provider by instanceLazy
    }


}
