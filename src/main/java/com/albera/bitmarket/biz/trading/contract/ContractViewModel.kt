/*
 * Loads contract and OTC coin lists and a per-coin spot or contract balance, and submits contract
 * or OTC transfers, each as an enqueued Retrofit call on TradingDataManager's contractService.
 * Each callback runs its own onResponse or onFailure and posts to one StateLiveData: success with
 * the body when it is non-null, error with null when it is null, or error with the throwable on
 * failure (after super.onFailure runs). Both balance calls share one live data, and both transfer
 * calls share another. The UI reads results only through the public getters.
 */
package com.albera.bitmarket.biz.trading.contract

import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.ContractCoins
import com.albera.bitmarket.biz.trading.data.model.TransferContractCoin
import com.albera.bitmarket.biz.trading.data.model.TransferOtcCoin
import com.albera.bitmarket.biz.trading.data.model.TransferRequest1
import com.albera.bitmarket.biz.trading.data.model.TransferRequest2
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel

import retrofit2.Call
import retrofit2.Response

class ContractViewModel: BaseViewModel() {
    /**
     * Created as soon as the view model is, unlike the lazily built states at the bottom of the
     * class; spot and contract balance replies both land here.
     */
    private val balanceLiveData = StateLiveData<BaseRespondModel<TransferContractCoin>>()

    val balanceState get() = balanceLiveData

    /**
     * Getters can point at the lazy properties declared further down because each getter is
     * evaluated only on access, which creates the state on first use.
     */
    val contractCoinsLiveData get() = contractCoinsState

    val otcCoinsLiveData get() = otcCoinsState

    fun loadContractCoins() {
        // The app config's rate is sent as the "currency" query parameter, so the returned coin
        // list is priced in that currency.
        TradingDataManager.instance.contractService.getContractCoins(MyApplication.getInstance().config.rate).enqueue(object: ResponseCallback<BaseRespondModel<ContractCoins>>() {
            override fun onResponse(call: Call<BaseRespondModel<ContractCoins>>, response: Response<BaseRespondModel<ContractCoins>>) {
                // Any non-null body is posted as success; Retrofit gives a null body for non-2xx
                // replies, which then posts an error with no throwable for observers to inspect.
                if (response.body() != null) {
                    contractCoinsState.postSuccess(response.body())
                } else contractCoinsState.postError(null)
            }

            override fun onFailure(call: Call<BaseRespondModel<ContractCoins>>, t: Throwable) {
                super.onFailure(call, t)
                contractCoinsState.postError(t)
            }
        })
    }

    fun loadOtcCoins() {
        TradingDataManager.instance.contractService.getOtcCoins(MyApplication.getInstance().config.rate).enqueue(object : ResponseCallback<BaseRespondModel<List<TransferOtcCoin>>>() {
            override fun onResponse(call: Call<BaseRespondModel<List<TransferOtcCoin>>>, response: Response<BaseRespondModel<List<TransferOtcCoin>>>) {
                if (response.body() != null) {
                    otcCoinsState.postSuccess(response.body())
                } else otcCoinsState.postError(null)
            }

            override fun onFailure(call: Call<BaseRespondModel<List<TransferOtcCoin>>>, t: Throwable) {
                super.onFailure(call, t)
                otcCoinsState.postError(t)
            }
        })
    }

    /**
     * Only type 1 selects the spot wallet; any other value, not just 2, falls through to the
     * contract wallet.
     */
    fun loadBalance(coinId: Int, type: Int) {
        //1:spot 2:contract
        if (type == 1) TradingDataManager.instance.contractService.spotBalance(coinId).enqueue(object : ResponseCallback<BaseRespondModel<TransferContractCoin>>(){
            override fun onResponse(call: Call<BaseRespondModel<TransferContractCoin>>, response: Response<BaseRespondModel<TransferContractCoin>>) {
                if (response.body() != null) {
                    // Stamps the requested coinId onto the result so observers of the shared
                    // balance live data can tell which coin the balance belongs to; for example,
                    // loadBalance(5, 2) posts data with coinId 5.
                    response.body().data.coinId = coinId
                    balanceLiveData.postSuccess(response.body())
                } else balanceLiveData.postError(null)
            }

            override fun onFailure(call: Call<BaseRespondModel<TransferContractCoin>>, t: Throwable) {
                super.onFailure(call, t)
                balanceLiveData.postError(t)
            }
        })
        else TradingDataManager.instance.contractService.contractBalance(coinId).enqueue(object : ResponseCallback<BaseRespondModel<TransferContractCoin>>(){
            override fun onResponse(call: Call<BaseRespondModel<TransferContractCoin>>, response: Response<BaseRespondModel<TransferContractCoin>>) {
                if (response.body() != null) {
                    response.body().data.coinId = coinId
                    balanceLiveData.postSuccess(response.body())
                } else balanceLiveData.postError(null)
            }

            override fun onFailure(call: Call<BaseRespondModel<TransferContractCoin>>, t: Throwable) {
                super.onFailure(call, t)
                balanceLiveData.postError(t)
            }
        })
    }

    /**
     * The request is flattened with toMap() into form fields; the outcome goes to transferState,
     * which transferOtc also uses.
     */
    fun transferContract(request: TransferRequest1) {
        TradingDataManager.instance.contractService.transferContract(request.toMap()).enqueue(object : ResponseCallback<BaseRespondModel<Any>>(){
            override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                if (response.body() != null) {
                    transferState.postSuccess(response.body())
                } else transferState.postError(null)
            }

            override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                super.onFailure(call, t)
                transferState.postError(t)
            }
        })
    }

    fun transferOtc(request: TransferRequest2) {
        TradingDataManager.instance.contractService.transferOTC(request.toMap()).enqueue(object : ResponseCallback<BaseRespondModel<Any>>(){
            override fun onResponse(call: Call<BaseRespondModel<Any>>, response: Response<BaseRespondModel<Any>>) {
                if (response.body() != null) {
                    transferState.postSuccess(response.body())
                } else transferState.postError(null)
            }

            override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                super.onFailure(call, t)
                transferState.postError(t)
            }
        })
    }

    /**
     * Shared by both transfer kinds, so a value seen here may come from either transferContract or
     * transferOtc.
     */
    val transferLivedata get() = transferState
    /**
     * Kotlin's default lazy is synchronized, so the first access may come from the UI getter or
     * from a network callback without creating two instances.
     */
    private val contractCoinsState by lazy { StateLiveData<BaseRespondModel<ContractCoins>>() }
    private val otcCoinsState by lazy { StateLiveData<BaseRespondModel<List<TransferOtcCoin>>>() }
    private val transferState by lazy { StateLiveData<BaseRespondModel<Any>>() }
}
