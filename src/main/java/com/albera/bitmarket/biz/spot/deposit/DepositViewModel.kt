/*
 * Loads the wallet balance for one coin and also exposes deposit address queries; both requests
 * pass the app's locale key. selectCoin must run before the balance is first read. It stores the
 * coin name and then touches the lazy LiveData, whose creation sends the one balance request with
 * that name. Both the result and any failure are delivered through that same StateLiveData.
 */
package com.albera.bitmarket.biz.spot.deposit

import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.DepositAddress
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.trading.data.model.WithdrawBalance
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel

import retrofit2.Call
import retrofit2.Response

class DepositViewModel : BaseViewModel() {
    /**
     * Empty until selectCoin sets it; later changes send no new request because the lazy value is
     * built only once.
     */
    private var coinName: String = ""

    // Created on first access, which also starts loading the balance
    private val walletLiveData: StateLiveData<Wallet> by lazy {
        StateLiveData<Wallet>().also { fetchBalance() }
    }


    fun selectCoin(coinName: String): StateLiveData<Wallet> {
        this.coinName = coinName
        return walletLiveData
    }


    /**
     * Retrofit's enqueue is asynchronous, so the callback runs after the lazy property has
     * finished initializing and can safely refer to walletLiveData.
     */
    private fun fetchBalance() {
        TradingDataManager.getInstance()
                .withDrawService
                .getBalance(BaseApplication.getInstance().localeConfig.localKey, coinName)
                .enqueue(object : BaseCallback<BaseRespondModel<WithdrawBalance>>() {
                    override fun onFailure(call: Call<BaseRespondModel<WithdrawBalance>>, t: Throwable) {
                        super.onFailure(call, t)
                        // Network failures carry the throwable, while the empty or missing bodies
                        // handled below report an error with null.
                        walletLiveData.setError(t)
                    }

                    override fun onResponse(call: Call<BaseRespondModel<WithdrawBalance>>, response: Response<BaseRespondModel<WithdrawBalance>>) {
                        if (response.body() != null) {
                            response.body()?.let {
                                // Only the first wallet is published: a list of three wallets sets
                                // data to element 0, and an empty or null list becomes an error.
                                if (it.data?.walletList?.isNotEmpty() == true) {
                                    walletLiveData.setData(it.data!!.walletList[0])
                                } else {
                                    walletLiveData.setError(null)
                                }
                            }
                        } else {
                            walletLiveData.setError(null)
                        }
                    }
                })
    }

    /**
     * Returns the service's LiveData directly; this view model keeps no reference to it.
     */
    fun fetchDepositAddress(coinType: Int): StateLiveData<BaseRespondModel<DepositAddress>> {
        return TradingDataManager.getInstance()
                .depositService
                .queryDepositAddress(coinType, BaseApplication.getInstance().localeConfig.localKey)
    }

}
