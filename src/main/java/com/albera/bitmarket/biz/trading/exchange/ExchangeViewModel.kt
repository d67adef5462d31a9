/*
 * Backs the spot trading screen by turning screen actions into requests and publishing the results
 * into the LiveData fields below, which the screen observes. Most methods enqueue one asynchronous
 * call through the trade service or the market Provider and return at once, so responses can
 * arrive in any order and a later one overwrites an earlier one in the same field. Order
 * submission and cancellation also send an analytics event built from the order's size, price and
 * their product. Only the wallet and order-list queries publish failures as errors; the other
 * calls publish only when a body arrives, except submission, which posts even a null body.
 */
package com.albera.bitmarket.biz.trading.exchange

import androidx.lifecycle.MutableLiveData
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.data.modle.TradeMapping
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.biz.trading.data.model.EntrustOrderInfo
import com.albera.bitmarket.biz.trading.data.model.EntrustResult
import com.albera.bitmarket.biz.trading.data.model.FinanceSymbolWallet
import com.albera.bitmarket.biz.trading.data.model.PairWalletRequest
import com.albera.bitmarket.biz.trading.data.model.TradeEntrustRequest
import com.albera.bitmarket.biz.trading.data.model.TradeEntrustsRequest
import com.albera.bitmarket.biz.trading.data.model.UserRate
import com.albera.core.ext.NumberUtil
import com.albera.core.config.ApiEndpoints
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.network.ws.WebSocketClient
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseViewModel
import com.albera.core.util.UserSessionManager
import retrofit2.Call
import retrofit2.Response

class ExchangeViewModel : BaseViewModel() {

    /**
     * Holds either wallet data or the error of the last wallet query, so observers see failures
     * too.
     */
    val walletLiveData = StateLiveData<BaseRespondModel<FinanceSymbolWallet>>()
    val entrustOrdersLiveData = StateLiveData<BaseRespondModel<List<EntrustOrder>>>()
    val orderInfoLiveData = MutableLiveData<BaseRespondModel<EntrustOrderInfo>>()
    val entrustResultLiveData = MutableLiveData<BaseRespondModel<EntrustResult>>()
    /**
     * Shared by bulk and single cancellation; subMsg tells them apart, holding "-1" after a
     * cancel-all and the order id after a single cancel.
     */
    val cancelResultLiveData = MutableLiveData<BaseRespondModel<Any>>()
    val userRateLiveData = StateLiveData<UserRate>()
    /**
     * Created on first access and fed with the Boolean that Provider passes back from
     * toggleCollect.
     */
    val collectLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 撤销所有委托
     */
    fun cancelAllEntrusts(symbol: Int, tradePair: String) {
        val map = HashMap<String, Any>()
        map["reqSource"] = "4"
        // Only -1 drops the symbol filter; any other value, including 0, is sent as the symbol.
        if (symbol != -1) {
            map["symbol"] = symbol.toString()
        }
        TradingDataManager.getInstance().tradeService.cancelAllTradeEntrust(map).enqueue(object :
            BaseCallback<BaseRespondModel<Any>>() {
            override fun onResponse(
                call: Call<BaseRespondModel<Any>>,
                response: Response<BaseRespondModel<Any>>
            ) {
                val body = response.body()
                body?.let {
                    // Tags the result so observers of cancelResultLiveData can tell it apart from
                    // single cancels, which put the order id here.
                    body.subMsg = "-1"
                    cancelResultLiveData.postValue(body)
                    // Sent only when a body arrived; side, size, price and value are empty because
                    // no single order applies.
                    SensorsTracker.OrderTracker.trackCancelSpotOrder(
                        symbol.toString(),
                        "全部", tradePair, "", "", "", ""
                    )
                }
            }
        })
    }

    /**
     * 取消币币委托单
     */
    fun cancelEntrust(symbolPair: String, id: String, entrustItem: EntrustOrder) {
        // id.toLong() throws NumberFormatException for a non-numeric id, before any request is
        // sent.
        TradingDataManager.getInstance().tradeService.cancelTradeEntrust("4", id.toLong()).enqueue(
            CancelEntrustCallback(id, this, entrustItem, symbolPair)
        )
    }

    /**
     * A named callback carries the order id, the order and the pair into the response handler for
     * tagging and tracking.
     */
    private class CancelEntrustCallback(
        private val id: String,
        private val viewModel: ExchangeViewModel,
        private val entrustOrder: EntrustOrder,
        private val symbolPair: String
    ) : BaseCallback<BaseRespondModel<Any>>() {
        override fun onResponse(
            call: Call<BaseRespondModel<Any>>,
            response: Response<BaseRespondModel<Any>>
        ) {
            val body = response.body()
            body?.let {
                body.subMsg = id
                viewModel.cancelResultLiveData.postValue(body)
                val size = entrustOrder.size
                val price = entrustOrder.price
                // Value is size times price, for example size "0.5" and price "20000" give
                // "10000.0".
                val value = NumberUtil.toBigDecimal(size).multiply(NumberUtil.toBigDecimal(price))
                    .toPlainString()
                SensorsTracker.OrderTracker.trackCancelSpotOrder(
                    id,
                    "单笔", symbolPair,
                    if (entrustOrder.side == 0) "买入" else "卖出", size, price, value
                )
            }
        }
    }

    fun toggleCollect(symbol: Int, symbolName: String) {
        // An empty name sends flag 0 and any other name sends flag 1; both paths post Provider's
        // Boolean result to collectLiveData.
        if (symbolName.isEmpty()) {
            Provider.instance.updateCollection(symbol, symbolName, 0) {
                collectLiveData.postValue(it)
            }
        } else {
            Provider.instance.updateCollection(symbol, symbolName, 1) {
                collectLiveData.postValue(it)
            }
        }
    }

    fun subscribeUserChannel() {
        // Does nothing for a logged-out user, so calling it before login opens no socket.
        if (UserSessionManager.isLoggedIn()) {
            WebSocketClient.getInstance().connect(
                65522,
                ApiEndpoints.wsUrl + "/user"
            )
        }
    }

    fun submitEntrust(symbolPair: Array<String>, tradeEntrustRequest: TradeEntrustRequest) {
        TradingDataManager.getInstance().tradeService.entrustSubmit(tradeEntrustRequest.toMap()).enqueue(
            object : BaseCallback<BaseRespondModel<EntrustResult>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<EntrustResult>>,
                    response: Response<BaseRespondModel<EntrustResult>>
                ) {
                    // Posts the body as it is, even when null, so observers of
                    // entrustResultLiveData must handle null.
                    entrustResultLiveData.postValue(response.body())
                    // A null amount or price becomes an empty string before conversion, so the
                    // event still gets a size and price.
                    val size = tradeEntrustRequest.tradeAmount ?: ""
                    val price = tradeEntrustRequest.tradePrice ?: ""
                    val value = NumberUtil.toBigDecimal(size).multiply(NumberUtil.toBigDecimal(price)).toPlainString()
                    SensorsTracker.OrderTracker.trackSubmitSpotOrder(
                        "${response.body()?.data?.orderId}",
                        if (tradeEntrustRequest.type == "limit") "限价委托" else "市价委托",
                        symbolPair[0],
                        symbolPair[1],
                        "${symbolPair[0]}/${symbolPair[1]}",
                        if (tradeEntrustRequest.side == "buy") "买入" else "卖出",
                        size,
                        price,
                        value
                    )
                }
            }
        )
    }

    /**
     * Synchronous lookup in Provider; returns null when no mapping exists for the symbol.
     */
    fun getTradeMapping(symbol: Int): TradeMapping? {
        return Provider.instance.findMappingBySymbol(symbol)
    }

    fun queryWallet(symbol: Int) {
        // The request carries the symbol and the application's current local setting.
        TradingDataManager.getInstance().tradeService.queryPairWallet(PairWalletRequest()
            .also { it.symbol = symbol; it.local = MyApplication.getInstance().local }.toMap()).enqueue(object :
            BaseCallback<BaseRespondModel<FinanceSymbolWallet>>() {
            override fun onFailure(call: Call<BaseRespondModel<FinanceSymbolWallet>>, t: Throwable) {
                // Runs the base failure handling first, then publishes the throwable so the screen
                // can leave its loading state.
                super.onFailure(call, t)
                walletLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<FinanceSymbolWallet>>,
                response: Response<BaseRespondModel<FinanceSymbolWallet>>
            ) {
                // Retrofit gives a null body for unsuccessful responses, so those leave
                // walletLiveData unchanged.
                response.body()?.let {
                    walletLiveData.setData(it)
                }
            }
        })
    }

    /**
     * 查询订单详情
     */
    fun queryEntrustDetail(entrustId: Long) {
        // Wraps the id in a map because the service takes its query as key-value pairs.
        TradingDataManager.getInstance().tradeService.queryTradeDetail(mapOf<String, Any>("entrustId" to entrustId)).enqueue(
            TradeDetailCallback(entrustId, this)
        )
    }

    private class TradeDetailCallback(
        private val entrustId: Long,
        private val viewModel: ExchangeViewModel
    ) : BaseCallback<BaseRespondModel<EntrustOrderInfo>>() {
        override fun onResponse(
            call: Call<BaseRespondModel<EntrustOrderInfo>>,
            response: Response<BaseRespondModel<EntrustOrderInfo>>
        ) {
            response.body()?.let {
                // Stamps the detail with its entrust id so observers can match it to the order
                // they asked for.
                it.what = entrustId.toString()
                viewModel.orderInfoLiveData.postValue(it)
            }

        }
    }

    fun queryEntrusts(symbol: Int, status: String, currentPage: Int, sizePage: Int) {
        val entrustsRequest = TradeEntrustsRequest().also {
            it.current = currentPage
            it.limit = sizePage
        }
        // A symbol of zero or less sends no tradeMappingId, so the query is not narrowed to one
        // pair.
        if (symbol > 0) {
            entrustsRequest.tradeMappingId = symbol.toString()
        }
        // The status string is passed through unchanged; callers must supply a value the service
        // accepts.
        entrustsRequest.state = status
        TradingDataManager.getInstance().tradeService.queryTradeEntrusts(entrustsRequest.toMap()).enqueue(object : BaseCallback<BaseRespondModel<List<EntrustOrder>>>() {

            override fun onFailure(
                call: Call<BaseRespondModel<List<EntrustOrder>>>,
                t: Throwable
            ) {
                super.onFailure(call, t)
                entrustOrdersLiveData.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<List<EntrustOrder>>>,
                response: Response<BaseRespondModel<List<EntrustOrder>>>
            ) {
                response.body()?.let {
                    entrustOrdersLiveData.setData(it)
                }
            }
        })
    }

    fun queryUserRate(symbolId: Int) {
        TradingDataManager.getInstance().tradeService.getTradeRate(symbolId.toLong()).enqueue(object : BaseCallback<BaseRespondModel<UserRate>>() {
            override fun onResponse(
                call: Call<BaseRespondModel<UserRate>>,
                response: Response<BaseRespondModel<UserRate>>
            ) {
                response.body()?.let {
                    // Publishes only the inner data, unwrapped from the response model, so a null
                    // data field is published as null.
                    userRateLiveData.setData(it.data)
                }
            }
        })
    }
}
