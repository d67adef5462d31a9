/*
 * Holds the wallet balance for one selected coin as observable state and also provides
 * deposit-address lookups. selectCoin records the coin and returns the shared walletData, whose
 * lazy initializer starts the first balance load. loadBalance enqueues an asynchronous request and
 * posts either the first wallet or an error into walletData.
 */
package com.albera.bitmarket.biz.trading.deposit

import com.albera.bitmarket.biz.trading.data.DepositService
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.WithDrawService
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
    private var selectedCoin = ""
    /**
     * Stays false until walletData is first built, so selectCoin does not start a load that the
     * lazy initializer would then repeat.
     */
    private var balanceRequested = false
    // The balance is loaded when the live data is first requested and again whenever the selected coin changes
    private val walletData: StateLiveData<Wallet> by lazy {
        StateLiveData<Wallet>().apply {
            balanceRequested = true
            loadBalance()
        }
    }

    /**
     * Example: on the first selectCoin("BTC") coinChanged is true but balanceRequested is false,
     * so the load is skipped and returning walletData runs the initializer, which loads BTC once;
     * a second selectCoin("BTC") loads nothing, and selectCoin("ETH") loads ETH.
     */
    fun selectCoin(coinName: String): StateLiveData<Wallet> {
        val coinChanged = selectedCoin != coinName
        selectedCoin = coinName
        if (coinChanged && balanceRequested) {
            loadBalance()
        }
        return walletData
    }

    private fun loadBalance() {
        val withDrawService: WithDrawService = TradingDataManager.instance.withDrawService
        val localKey = BaseApplication.getApplication().mLocalConfig.localKey
        // selectedCoin is read when the request is sent, so it uses the coin set before this call.
        withDrawService.getBalance(localKey, selectedCoin)
            .enqueue(object : ResponseCallback<BaseRespondModel<WithdrawBalance>>() {
                override fun onFailure(call: Call<BaseRespondModel<WithdrawBalance>>, t: Throwable) {
                    super.onFailure(call, t)
                    walletData.postError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<WithdrawBalance>>,
                    response: Response<BaseRespondModel<WithdrawBalance>>
                ) {
                    if (response.body() != null) {
                        val responseData = response.body()
                        if (responseData != null) {
                            // Only the first wallet in the list is posted, and an empty list is
                            // reported as an error with no throwable.
                            if (!responseData.data.walletList.isEmpty()) {
                                walletData.postSuccess(responseData.data.walletList[0])
                            } else {
                                walletData.postError(null)
                            }
                        }
                    } else {
                        walletData.postError(null)
                    }
                }
            })
    }

    fun getDepositAddress(coinType: Int): StateLiveData<BaseRespondModel<DepositAddress>> {
        val depositService: DepositService = TradingDataManager.instance.depositService
        val localKey = BaseApplication.getApplication().mLocalConfig.localKey
        // The live data comes straight from the service and is not stored in this view model.
        return depositService.queryDepositAddress(coinType, localKey)
    }

}
