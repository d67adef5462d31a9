/*
 * Serves the transfer screen with three observable StateLiveData streams: a coin balance, the
 * coins that can be transferred, and the result of a transfer order. loadCoins and transfer start
 * asynchronous Retrofit calls through the transfer service from the TradingDataManager singleton,
 * and their callbacks post into the matching stream. The screen observes the streams through the
 * getters. No method shown here posts to balanceLiveData.
 */
package com.albera.bitmarket.biz.trading.contract

import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.CoinBalance
import com.albera.bitmarket.biz.trading.data.model.TransferCoin
import com.albera.bitmarket.biz.trading.data.model.TransferCoins
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import retrofit2.Call
import retrofit2.Response

class TransferViewModel : BaseViewModel() {
    private val balanceLiveData = StateLiveData<CoinBalance>()
    private val coinsLiveData = StateLiveData<List<TransferCoin>>()
    /**
     * Created lazily on first use by transfer or getTransferLiveData.
     */
    private val mTransfer by lazy {
        StateLiveData<Any>()
    }


    fun getBalanceLiveData(): StateLiveData<CoinBalance> {
        return balanceLiveData
    }

    fun getCoinsLiveData(): StateLiveData<List<TransferCoin>> {
        return coinsLiveData
    }

    /**
     * The transfer type is passed to the service unchanged as a string.
     */
    fun loadCoins(transferType: String) {
        val call = TradingDataManager.getInstance().transferService.geTransferCoins(transferType)
        call.enqueue(object : BaseCallback<BaseRespondModel<TransferCoins>>() {
            override fun onResponse(
                call: Call<BaseRespondModel<TransferCoins>>,
                response: Response<BaseRespondModel<TransferCoins>>
            ) {
                // If the body, its data or its list is null, nothing is posted. No failure
                // override is given here, so network errors reach only BaseCallback's handling.
                response.body()?.data?.list?.let {
                    coinsLiveData.setData(it)
                }
            }
        })
    }

    /**
     * All four values are forwarded to transferOrder unchanged.
     */
    fun transfer(requestNo: String, amount: String, coinId: Int, transferType: String) {
        val call = TradingDataManager.getInstance().transferService.transferOrder(requestNo, amount, coinId, transferType)
        call.enqueue(object : BaseCallback<BaseRespondModel<Any>>() {
            override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                // The base handling runs first, then observers receive the Throwable as an error
                // state.
                super.onFailure(call, t)
                mTransfer.setError(t)
            }

            override fun onResponse(
                call: Call<BaseRespondModel<Any>>,
                response: Response<BaseRespondModel<Any>>
            ) {
                // A response without data is posted as an error, so the screen ends its loading state.
                response.body()?.data?.let {
                    mTransfer.setData(it)
                } ?: mTransfer.setError(null)
            }
        })
    }

    fun getTransferLiveData(): StateLiveData<Any> {
        return mTransfer
    }

}
