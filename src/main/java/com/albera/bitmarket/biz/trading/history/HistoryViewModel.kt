/*
 * Sends trading history queries through TradingDataManager's tradeService and publishes each reply
 * into its own StateLiveData, which the UI observes through a read-only getter. Each public method
 * builds its parameters, enqueues the Retrofit call asynchronously and, in onResponse, passes the
 * body to setData. The crypto, distribution, fiat and transfer loaders turn a missing body into
 * setError(null). Cancel, trade detail and entrust queries drop a missing body without publishing
 * anything. Only queryEntrusts overrides onFailure to publish the Throwable; the other methods
 * leave network failures to BaseCallback.
 */
package com.albera.bitmarket.biz.trading.history

import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryData
import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryRequest
import com.albera.bitmarket.biz.trading.data.model.EntrustOrder
import com.albera.bitmarket.biz.trading.data.model.EntrustOrderInfo
import com.albera.bitmarket.biz.trading.data.model.FiatDwHistoryData
import com.albera.bitmarket.biz.trading.data.model.FiatDWHistoryRequest
import com.albera.bitmarket.biz.trading.data.model.TradeEntrustsRequest
import com.albera.bitmarket.biz.trading.history.bean.DistributionHistoryList
import com.albera.bitmarket.biz.trading.history.bean.TransferHistoryList
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import retrofit2.Call
import retrofit2.Response

/**
 * Each request kind has one lazily created StateLiveData, and repeated calls publish into that
 * same instance. Observers therefore keep whichever response arrives last, whatever order the
 * calls were made in.
 */
class HistoryViewModel : BaseViewModel() {

    /**
     * The backing field is private, so only this class calls setData or setError on it; the getter
     * below returns the same instance. The other pairs follow this pattern.
     */
    private val mCancelEntrust: StateLiveData<BaseRespondModel<Any>> by lazy { StateLiveData<BaseRespondModel<Any>>() }

    val cancelEntrustLiveData: StateLiveData<BaseRespondModel<Any>>
        get() = mCancelEntrust

    private val mCryptoDWHistory: StateLiveData<BaseRespondModel<CryptoDWHistoryData>> by lazy { StateLiveData<BaseRespondModel<CryptoDWHistoryData>>() }

    val cryptoDWHistoryLiveData: StateLiveData<BaseRespondModel<CryptoDWHistoryData>>
        get() = mCryptoDWHistory

    private val mDistributionHistory: StateLiveData<BaseRespondModel<DistributionHistoryList>> by lazy { StateLiveData<BaseRespondModel<DistributionHistoryList>>() }

    val distributionHistoryLiveData: StateLiveData<BaseRespondModel<DistributionHistoryList>>
        get() = mDistributionHistory

    private val mEntrusts: StateLiveData<BaseRespondModel<List<EntrustOrder>>> by lazy { StateLiveData<BaseRespondModel<List<EntrustOrder>>>() }

    val entrustsLiveData: StateLiveData<BaseRespondModel<List<EntrustOrder>>>
        get() = mEntrusts

    private val mFiatDWHistory: StateLiveData<BaseRespondModel<FiatDwHistoryData>> by lazy { StateLiveData<BaseRespondModel<FiatDwHistoryData>>() }

    val fiatDWHistoryLiveData: StateLiveData<BaseRespondModel<FiatDwHistoryData>>
        get() = mFiatDWHistory

    private val mTradeDetail: StateLiveData<BaseRespondModel<EntrustOrderInfo>> by lazy { StateLiveData<BaseRespondModel<EntrustOrderInfo>>() }

    val tradeDetailLiveData: StateLiveData<BaseRespondModel<EntrustOrderInfo>>
        get() = mTradeDetail

    private val mTransferHistory: StateLiveData<BaseRespondModel<TransferHistoryList>> by lazy { StateLiveData<BaseRespondModel<TransferHistoryList>>() }

    val transferHistoryLiveData: StateLiveData<BaseRespondModel<TransferHistoryList>>
        get() = mTransferHistory

    /**
     * The id is converted with parseLong before the call is enqueued. A non-numeric id throws
     * NumberFormatException on the caller's thread, and no request is sent.
     */
    fun cancelEntrust(id: String) {
        TradingDataManager.getInstance().tradeService
            .cancelTradeEntrust("4", java.lang.Long.parseLong(id)).enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>
                ) {
                    val body = response.body()
                    if (body != null) {
                        // The requested id is written into subMsg, so observers of
                        // cancelEntrustLiveData receive it with the server reply. A null body
                        // publishes nothing.
                        body.subMsg = id
                        mCancelEntrust.setData(body)
                    }
                }
            })
    }

    /**
     * The request object is flattened with toMap() into the query parameters, and the reply lands
     * in cryptoDWHistoryLiveData.
     */
    fun loadCryptoDWHistory(request: CryptoDWHistoryRequest) {
        TradingDataManager.getInstance().tradeService
            .queryCryptoDWHistory(request.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<CryptoDWHistoryData>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<CryptoDWHistoryData>>,
                    response: Response<BaseRespondModel<CryptoDWHistoryData>>
                ) {
                    val body = response.body()
                    if (body == null) {
                        // Retrofit returns a null body for non-2xx replies. That case becomes an
                        // error state with no Throwable, so observers must handle a null cause.
                        mCryptoDWHistory.setError(null)
                    } else {
                        mCryptoDWHistory.setData(body)
                    }
                }
            })
    }

    /**
     * This takes the same CryptoDWHistoryRequest type as loadCryptoDWHistory, but it calls
     * queryDistributionHistory and publishes into distributionHistoryLiveData.
     */
    fun loadDistributionHistory(request: CryptoDWHistoryRequest) {
        TradingDataManager.getInstance().tradeService
            .queryDistributionHistory(request.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<DistributionHistoryList>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<DistributionHistoryList>>,
                    response: Response<BaseRespondModel<DistributionHistoryList>>
                ) {
                    val body = response.body()
                    if (body == null) {
                        mDistributionHistory.setError(null)
                    } else {
                        mDistributionHistory.setData(body)
                    }
                }
            })
    }

    /**
     * Same flow as the crypto loader, but it takes a FiatDWHistoryRequest and publishes into
     * fiatDWHistoryLiveData.
     */
    fun loadFiatDWHistory(request: FiatDWHistoryRequest) {
        TradingDataManager.getInstance().tradeService
            .queryFiatDWHistory(request.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<FiatDwHistoryData>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<FiatDwHistoryData>>,
                    response: Response<BaseRespondModel<FiatDwHistoryData>>
                ) {
                    val body = response.body()
                    if (body == null) {
                        mFiatDWHistory.setError(null)
                    } else {
                        mFiatDWHistory.setData(body)
                    }
                }
            })
    }

    /**
     * The parameter map is built inline with the single key entrustId. Unlike the history loaders,
     * a null body leaves tradeDetailLiveData unchanged, so observers see no error state.
     */
    fun loadTradeDetail(id: Long) {
        TradingDataManager.getInstance().tradeService
            .queryTradeDetail(mapOf("entrustId" to id))
            .enqueue(object : BaseCallback<BaseRespondModel<EntrustOrderInfo>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<EntrustOrderInfo>>,
                    response: Response<BaseRespondModel<EntrustOrderInfo>>
                ) {
                    val body = response.body()
                    if (body != null) {
                        mTradeDetail.setData(body)
                    }
                }
            })
    }

    /**
     * Shares CryptoDWHistoryRequest with the crypto and distribution loaders; a null body becomes
     * setError(null) on transferHistoryLiveData.
     */
    fun loadTransferHistory(request: CryptoDWHistoryRequest) {
        TradingDataManager.getInstance().tradeService
            .queryTransferHistory(request.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<TransferHistoryList>>() {
                override fun onResponse(
                    call: Call<BaseRespondModel<TransferHistoryList>>,
                    response: Response<BaseRespondModel<TransferHistoryList>>
                ) {
                    val body = response.body()
                    if (body == null) {
                        mTransferHistory.setError(null)
                    } else {
                        mTransferHistory.setData(body)
                    }
                }
            })
    }

    /**
     * Optional filters are set only when given. An empty symbol leaves tradeMappingId at its
     * TradeEntrustsRequest default, and a negative entrustType or orderType, for example -1,
     * leaves side or type at its default.
     */
    fun queryEntrusts(symbol: String, status: String, entrustType: Int, orderType: Int, currentPage: Int, sizePage: Int) {
        val req = TradeEntrustsRequest()
        if (symbol.isNotEmpty()) {
            req.tradeMappingId = symbol
        }
        if (entrustType >= 0) {
            req.side = entrustType
        }
        if (orderType >= 0) {
            req.type = orderType
        }

        // Only the exact string "6,7" adds a time window. 2592000000 ms is 30 days (30 ×
        // 86,400,000), so startTime is set 30 days before endTime. The two clock reads can differ
        // by a few ms.
        if ("6,7" == status) {
            req.startTime = System.currentTimeMillis() - 2592000000L
            req.endTime = System.currentTimeMillis()
        }
        // Paging and state are always assigned, even when status is empty, and currentPage and
        // sizePage are passed through unchecked.
        req.current = currentPage
        req.limit = sizePage
        req.state = status
        // toMap() runs only after every field, including the optional time window, has been set,
        // so all of them are part of the request.
        TradingDataManager.getInstance().tradeService
            .queryTradeEntrusts(req.toMap())
            .enqueue(object : BaseCallback<BaseRespondModel<List<EntrustOrder>>>() {
                override fun onFailure(call: Call<BaseRespondModel<List<EntrustOrder>>>, t: Throwable) {
                    super.onFailure(call, t)
                    // The Throwable is published after BaseCallback's own handling.
                    // entrustsLiveData is the only LiveData here whose errors carry a cause.
                    mEntrusts.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<List<EntrustOrder>>>,
                    response: Response<BaseRespondModel<List<EntrustOrder>>>
                ) {
                    val body = response.body()
                    // A null body is ignored, so a non-2xx reply neither updates nor errors
                    // entrustsLiveData.
                    if (body != null) {
                        mEntrusts.setData(body)
                    }
                }
            })
    }
}
