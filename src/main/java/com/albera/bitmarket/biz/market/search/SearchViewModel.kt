/*
 * Backs a market search screen: it loads the full list of trading pairs and the popular pairs from
 * the search service, keeps a short recent-history list in secure local storage, filters the
 * loaded list by a search key, and sets or clears a pair's collected flag. Collected state has two
 * sources: for a logged-in user it is read from the first trade area held by MarketDataManager and
 * changed through add/delete network calls; otherwise it is a JSON array of symbol ids stored
 * under a local key. Each flag change is written onto the SimpleTradMap object itself and then
 * republished through collectLiveData, tradeMaps and historyTradMap. searchByKey only produces
 * results after loadAllTradeMaps has stored a successful, non-empty list.
 */
package com.albera.bitmarket.biz.market.search

import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.albera.bitmarket.biz.market.data.MarketDataManager
import com.albera.bitmarket.biz.market.data.modle.PopularTradMaps
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMaps
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import com.albera.core.util.UserSessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response

class SearchViewModel : BaseViewModel() {

    /**
     * Created only by the collectLiveData getter, yet addCollection2, removeCollection and both
     * callbacks post to it directly, so collectLiveData must be read before any collect change or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mCollect: MutableLiveData<SimpleTradMap>
    private val mTradeMaps by lazy { StateLiveData<List<SimpleTradMap>>() }
    val tradeMaps: StateLiveData<List<SimpleTradMap>>
        get() = mTradeMaps
    val popularTradMaps by lazy { StateLiveData<List<SimpleTradMap>>() }
    val historyTradMap by lazy { MutableLiveData<List<SimpleTradMap>>() }
    val searchTradMap by lazy { MediatorLiveData<List<SimpleTradMap>>() }
    val collectLiveData: MutableLiveData<SimpleTradMap>
        get() {
            if (!::mCollect.isInitialized) {
                mCollect = MutableLiveData()
            }
            return mCollect
        }
    /**
     * When logged in, the flag changes only after AddCollectionCallback sees a successful
     * response; when logged out, the local id list is updated and the change is posted at once.
     */
    fun addCollection2(bean: SimpleTradMap) {
        val isLogin = UserSessionManager.isLoggedIn()
        if (isLogin) {
            val parma = mutableMapOf<String, Any>("symbol_id" to bean.symbolId, "symbol_name" to bean.symbolName)
            MarketDataManager.getInstance()
                .searchService
                .addCollection(parma)
                .enqueue(AddCollectionCallback(bean, this))
        }else{
            updateLocalCollect(bean.symbolId,true)
            bean.isCollected = true
            mCollect.postValue(bean)
            updateCollectedItem(bean)
        }
    }
    /**
     * Runs on Dispatchers.Default, so results are posted rather than set; an entry already present
     * is not moved, and a new one goes to the front.
     */
    fun addHistory(simpleTradMap: SimpleTradMap) {
        viewModelScope.launch(Dispatchers.Default) {
            var list = historyTradMap.value?.toMutableList() ?: ArrayList()
            if (!list.contains(simpleTradMap)) {
                list.add(0, simpleTradMap)
            }
            // Removes only the element at index 5, trimming one entry: with A,B,C,D,E stored,
            // adding F gives F,A,B,C,D,E and E is dropped.
            if (list.size > 5) {
                list.subList(5,6).clear()
            }
            // The trimmed list is saved before it is posted, so a later loadHistoryTradMaps reads
            // the same entries.
            val str = JsonUtil.toJson(list)
            LocalStore.getInstance().putSecureConfig(KEY_LOCAL_LATEST, str)
            historyTradMap.postValue(list)
        }
    }
    fun clearHistory(){
        viewModelScope.launch(Dispatchers.Default){
            LocalStore.getInstance().deleteConfig(KEY_LOCAL_LATEST)
            historyTradMap.postValue(ArrayList())
        }
    }
    /**
     * Mirrors addCollection2: the server call sends only symbol_id, and the flag is cleared only
     * after DeleteCollectionCallback sees success.
     */
    fun removeCollection(bean: SimpleTradMap) {
        val isLogin = UserSessionManager.isLoggedIn()
        if (isLogin) {
            val parma = mapOf<String, Any>("symbol_id" to bean.symbolId)
            MarketDataManager.getInstance()
                .searchService
                .deleteCollection(parma)
                .enqueue(DeleteCollectionCallback(bean, this))
        }else{
            updateLocalCollect(bean.symbolId,false)
            bean.isCollected = false
            mCollect.postValue(bean)
            updateCollectedItem(bean)
        }
    }
    /**
     * An unsuccessful or empty response posts nothing, so tradeMaps keeps its previous state; on
     * success the list's flags are marked first and the history is then rebuilt from the same
     * objects.
     */
    fun loadAllTradeMaps() {
        MarketDataManager.getInstance().searchService.getAllTradeMaps().enqueue(object :
            BaseCallback<BaseRespondModel<SimpleTradMaps>>() {
            override fun onFailure(
                call: Call<BaseRespondModel<SimpleTradMaps>>,
                t: Throwable
            ) {
                t.printStackTrace()
                mTradeMaps.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<SimpleTradMaps>>,
                response: Response<BaseRespondModel<SimpleTradMaps>>
            ) {
                val respondModel = response.body()
                if (respondModel != null && respondModel.success && respondModel.data.list.isNotEmpty()) {
                    mTradeMaps.setData(markCollected(respondModel.data.list))
                    refreshHistoryTradMaps(respondModel.data.list)
                }
            }
        })
    }
    /**
     * Passes cleanCollect true, so stored entries whose id is not in the collected set get their
     * flag cleared; a missing or unparsable value posts an empty list.
     */
    fun loadHistoryTradMaps() {
        viewModelScope.launch(Dispatchers.Default) {
            val str = LocalStore.getInstance().getSecureConfig(KEY_LOCAL_LATEST)
            if (!str.isNullOrEmpty()) {
                try {
                    val lst = JsonUtil.parseArray(str, Array<SimpleTradMap>::class.java)
                    historyTradMap.postValue(markCollected(lst,true))
                }catch (t:Exception){
                    historyTradMap.postValue(ArrayList())
                }
            }else{
                historyTradMap.postValue(ArrayList())
            }
        }
    }

    /**
     * Replaces the history with the elements of the full list that equal a stored entry, so they
     * share flag state with tradeMaps; the order follows the full list rather than recency, stored
     * entries absent from it are dropped, and the result is not written back.
     */
    private fun refreshHistoryTradMaps(allTradMaps: List<SimpleTradMap>) {
        viewModelScope.launch(Dispatchers.Default) {
            var recentRawTradMaps: List<SimpleTradMap> = ArrayList()
            val str = LocalStore.getInstance().getSecureConfig(KEY_LOCAL_LATEST)
            if (!str.isNullOrEmpty()) {
                recentRawTradMaps = try {
                    JsonUtil.parseArray(str, Array<SimpleTradMap>::class.java)
                }catch (t:Exception){
                    ArrayList<SimpleTradMap>()
                }
            }
            var cMaps = allTradMaps.filter { simpleTradMap ->
                recentRawTradMaps.contains(simpleTradMap)
            }.toMutableList()
            historyTradMap.postValue(markCollected(cMaps, false))
        }
    }
    /**
     * KEY_LOCAL_COLLECT holds a JSON array of collected symbol ids for logged-out use;
     * KEY_LOCAL_LATEST holds the JSON history list.
     */
    companion object{
        private const val KEY_LOCAL_COLLECT = "key_local_collect"
        private const val KEY_LOCAL_LATEST = "key_latest"
    }
    /**
     * Mutates the given objects and returns them in the same order. Example: collected ids [3,7]
     * and items with ids 3 and 5, where 5 is already flagged: with cleanCollect true, 3 becomes
     * true and 5 false; with false, both stay true.
     */
    private fun markCollected(simpleTradMaps: List<SimpleTradMap>,cleanCollect:Boolean = false): List<SimpleTradMap>{
        val logIn = UserSessionManager.isLoggedIn()
        if (!logIn) {
            val str = LocalStore.getInstance().getSecureConfig(KEY_LOCAL_COLLECT)
            val mutableList : MutableList<Int> = if (TextUtils.isEmpty(str)) ArrayList() else JsonUtil.parseArray(str, Array<Int>::class.java).toMutableList()
            return simpleTradMaps.map {
                if (mutableList.contains(it.symbolId)) {
                    it.isCollected = true
                }else if (cleanCollect) {
                    it.isCollected = false
                }
                it
            }
        }else{
             // For a logged-in user, collected ids are the symbol values of mappings flagged
             // collected in the first trade area; with no trade area the set is empty.
             val trade = MarketDataManager.getInstance().tradeAreas.firstOrNull()
            val mutableList = mutableListOf<Int>()
                trade?.mappingList?.forEach {map ->
                    if (map.isCollected) {
                        mutableList.add(map.symbol)
                    }
                }
            return simpleTradMaps.map {
                if (mutableList.contains(it.symbolId)) {
                    it.isCollected = true
                }else if (cleanCollect) {
                    it.isCollected = false
                }
                it
            }
        }

    }

    /**
     * Popular pairs are built as new objects and are not passed through markCollected, so they do
     * not share flag updates with tradeMaps or the history.
     */
    fun loadPopularTradMaps() {
        MarketDataManager.getInstance().searchService.getPopularTradeMaps().enqueue(object :
            BaseCallback<BaseRespondModel<PopularTradMaps>>() {
            override fun onFailure(
                call: Call<BaseRespondModel<PopularTradMaps>>,
                t: Throwable
            ) {
                t.printStackTrace()
                popularTradMaps.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<PopularTradMaps>>,
                response: Response<BaseRespondModel<PopularTradMaps>>
            ) {
                val respondModel = response.body()
                if (respondModel != null && respondModel.success && respondModel.data.list.isNotEmpty()) {
                    val lstMaps = mutableListOf<SimpleTradMap>()
                    for (coinMap in respondModel.data.list) {
                        lstMaps.add(SimpleTradMap(coinMap.coinId, coinMap.coinName,false))
                    }
                    popularTradMaps.setData(lstMaps)

                }
            }
        })
    }


    /**
     * Matches by case-insensitive substring on symbolName, so key "bt" matches "BTC/USDT"; a null
     * or empty key posts an empty list, and nothing is posted while tradeMaps is not successful or
     * is empty.
     */
    fun searchByKey(key: String?) {
        if (mTradeMaps.value?.status == DataStatus.SUCCESS) {
            if (mTradeMaps.value?.data?.isNotEmpty() == true) {
                val list = mTradeMaps.value?.data!!
                if (key?.isNotEmpty() == true) {
                    val sList = list.filter { simpleTradMap ->
                        simpleTradMap.symbolName.lowercase().contains(key.lowercase())
                    }
                    searchTradMap.postValue(sList)
                }else{
                    searchTradMap.postValue(ArrayList())
                }
            }
        }
    }
    /**
     * Adds the id only if absent; remove on a MutableList<Int> removes the value, not an index,
     * and an id that is absent leaves the list unchanged.
     */
    private fun updateLocalCollect(symbol:Int,opt:Boolean){
        val str = LocalStore.getInstance().getSecureConfig(KEY_LOCAL_COLLECT)
        val mutableList : MutableList<Int> = if (TextUtils.isEmpty(str)) ArrayList() else JsonUtil.parseArray(str, Array<Int>::class.java).toMutableList()
        if (opt) {
            if (!mutableList.contains(symbol)) {
                mutableList.add(symbol)
            }
        }else{
            mutableList.remove(symbol)
        }
        val outStr = JsonUtil.toJsonIntegers(mutableList)
       LocalStore.getInstance().putSecureConfig(KEY_LOCAL_COLLECT,outStr)
    }

    /**
     * Copies both lists, copies the flag onto every equal element, which may be a different object
     * from the argument, and republishes so observers receive a new list instance; an empty or
     * missing list is republished empty.
     */
    private fun updateCollectedItem(simpleTradMap: SimpleTradMap){
        val list = mTradeMaps.value?.data?.toMutableList() ?: mutableListOf()
        mTradeMaps.setData(list.map {
            if (it == simpleTradMap) {
                it.isCollected = simpleTradMap.isCollected
            }
            it
        }.toMutableList())
        val hList = historyTradMap.value?.toMutableList() ?: mutableListOf()
        historyTradMap.postValue(hList.map {
            if (it == simpleTradMap) {
                it.isCollected = simpleTradMap.isCollected
            }
            it
        }.toMutableList())
    }

    /**
     * Handles only the response path; a successful body sets the flag and refreshes the shared
     * lists through the view model's members.
     */
    class AddCollectionCallback(
        private val bean: SimpleTradMap,
        private val viewModel: SearchViewModel
    ) : BaseCallback<BaseRespondModel<Any>>() {
        override fun onResponse(
            call: Call<BaseRespondModel<Any>>,
            response: Response<BaseRespondModel<Any>>
        ) {
            val respondModel = response.body()
            if (respondModel != null && respondModel.success) {
                bean.isCollected = true
                viewModel.mCollect.postValue(bean)
                viewModel.updateCollectedItem(bean)
            }
        }
    }

    /**
     * Same flow as AddCollectionCallback, clearing the flag instead of setting it.
     */
    class DeleteCollectionCallback(
        private val bean: SimpleTradMap,
        private val viewModel: SearchViewModel
    ) : BaseCallback<BaseRespondModel<Any>>() {
        override fun onResponse(
            call: Call<BaseRespondModel<Any>>,
            response: Response<BaseRespondModel<Any>>
        ) {
            val respondModel = response.body()
            if (respondModel != null && respondModel.success) {
                bean.isCollected = false
                viewModel.mCollect.postValue(bean)
                viewModel.updateCollectedItem(bean)
            }
        }
    }



}
