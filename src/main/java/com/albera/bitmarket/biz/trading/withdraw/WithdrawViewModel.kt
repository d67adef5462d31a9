/*
 * Handles the withdraw screen's network calls. Each public method enqueues one request on the
 * withdraw service from TradingDataManager and sends the outcome to its own StateLiveData, which
 * observers watch. Every callback follows the same pattern: a transport failure passes the
 * Throwable to setError, a missing body calls setError(null), and a present body goes to setData.
 * The balance flow is the exception: loadBalance must store the coin before the lazy balance
 * holder is first read, because that first read starts the only balance request.
 */
package com.albera.bitmarket.biz.trading.withdraw

import com.albera.bitmarket.biz.market.data.modle.WithdrawAddress
import com.albera.bitmarket.biz.trading.data.TradingDataManager
import com.albera.bitmarket.biz.trading.data.model.AccountAddress
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.trading.data.model.WithdrawAddressRequest
import com.albera.bitmarket.biz.trading.data.model.WithdrawBalance
import com.albera.bitmarket.biz.trading.data.model.WithdrawRequest
import com.albera.bitmarket.biz.trading.data.model.WithdrawResult
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import retrofit2.Call
import retrofit2.Response

class WithdrawViewModel : BaseViewModel() {
    /**
     * Shared by loadBalance and fetchBalance; it stays empty until loadBalance sets it, so a read
     * of balanceLiveData before then would request with an empty coin.
     */
    private var coinName: String = ""
    // The balance request is sent once, on first access, for the coin set in loadBalance
    private val balanceLiveData: StateLiveData<Wallet> by lazy {
        StateLiveData<Wallet>().also {
            fetchBalance()
        }
    }

    /**
     * Always returns the same holder. For example, loadBalance("BTC") followed by
     * loadBalance("ETH") changes coinName, but the second call gets the holder already filled for
     * the first coin, and no new request is sent.
     */
    fun loadBalance(coinName: String): StateLiveData<Wallet> {
        this.coinName = coinName
        return balanceLiveData
    }

    /**
     * Runs inside the lazy initializer. The default lazy is synchronized, so a callback that reads
     * balanceLiveData waits for, and then gets, the instance created there.
     */
    private fun fetchBalance() {
        TradingDataManager.getInstance().withDrawService
            .getBalance(BaseApplication.getApplication().mLocalConfig.localKey,coinName)
            .enqueue(object :
                BaseCallback<BaseRespondModel<WithdrawBalance>>() {
                override fun onFailure(call: Call<BaseRespondModel<WithdrawBalance>>, t: Throwable) {
                    // Keeps BaseCallback's own failure handling and then hands the Throwable to
                    // the holder so observers can leave the loading state.
                    super.onFailure(call, t)
                    balanceLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<WithdrawBalance>>,
                    response: Response<BaseRespondModel<WithdrawBalance>>
                ) {
                    // In Retrofit, body() is null for a non-2xx response, so an HTTP error status
                    // ends in setError(null) here, with no Throwable.
                    if (response.body() != null) {
                        response.body()?.let {
                            // Only the first wallet in walletList is published. An empty list is
                            // reported the same way as a missing body.
                            if(it.data.walletList.isNotEmpty()){
                                balanceLiveData.setData(it.data.walletList[0])
                            }else{
                                balanceLiveData.setError(null)

                            }

                        }
                    } else {
                        balanceLiveData.setError(null)
                    }
                }
            })
    }

    /**
     * Created eagerly, unlike the lazy holders below. It carries the whole response model, so
     * observers read the verification outcome from the model's own fields.
     */
    val verifyLiveData: StateLiveData<BaseRespondModel<Any?>> = StateLiveData<BaseRespondModel<Any?>>()

    /**
     * Each call overwrites verifyLiveData, so when calls overlap, whichever response arrives last
     * wins.
     */
    fun verifyAddress(address: String, coinType: Int) {
        TradingDataManager.getInstance().withDrawService
            .verifyAddress(address, coinType)
            .enqueue(object :
                BaseCallback<BaseRespondModel<Any?>>() {
                override fun onFailure(call: Call<BaseRespondModel<Any?>>, t: Throwable) {
                    super.onFailure(call, t)
                    verifyLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<Any?>>,
                    response: Response<BaseRespondModel<Any?>>
                ) {
                    if (response.body() != null) {
                        response.body()?.let {
                            verifyLiveData.setData(it)
                        }
                    } else {
                        verifyLiveData.setError(null)
                    }
                }
            })
    }

    val withdrawLiveData: StateLiveData<BaseRespondModel<WithdrawResult>> = StateLiveData<BaseRespondModel<WithdrawResult>>()

    /**
     * The request is flattened by toMap into the field map the service expects.
     */
    fun submitWithdraw(request: WithdrawRequest) {
        TradingDataManager.getInstance().withDrawService.submitWithdraw(request.toMap())
            .enqueue(object :
                BaseCallback<BaseRespondModel<WithdrawResult>>() {
                override fun onFailure(call: Call<BaseRespondModel<WithdrawResult>>, t: Throwable) {
                    super.onFailure(call, t)
                    withdrawLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<WithdrawResult>>,
                    response: Response<BaseRespondModel<WithdrawResult>>
                ) {
                    if (response.body() != null) {
                        // The !! relies on the null check just above; the entire model, not only
                        // its data, is published.
                        withdrawLiveData.setData(response.body()!!)
                    } else {
                        withdrawLiveData.setError(null)
                    }
                }
            })
    }

    /**
     * Created on first access, which may come from the callback below if no observer has read it
     * yet.
     */
    val addressListLiveData: StateLiveData<BaseRespondModel<WithdrawAddress>> by lazy {
        StateLiveData<BaseRespondModel<WithdrawAddress>>()
    }

    /**
     * Sends the locally stored key from the application config along with the coin type.
     */
    fun queryWithdrawAddress(coinType: Int) {
        TradingDataManager.getInstance().withDrawService
            .queryWithdrawAddress(coinType, BaseApplication.getApplication().mLocalConfig.localKey)
            .enqueue(object :
                BaseCallback<BaseRespondModel<WithdrawAddress>>() {
                override fun onFailure(call: Call<BaseRespondModel<WithdrawAddress>>, t: Throwable) {
                    super.onFailure(call, t)
                    addressListLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<WithdrawAddress>>,
                    response: Response<BaseRespondModel<WithdrawAddress>>
                ) {
                    if (response.body() != null) {
                        addressListLiveData.setData(response.body()!!)
                    } else {
                        addressListLiveData.setError(null)
                    }
                }
            })
    }

    val accountAddressLiveData: StateLiveData<BaseRespondModel<AccountAddress>> by lazy {
        StateLiveData<BaseRespondModel<AccountAddress>>()
    }

    /**
     * Unlike queryWithdrawAddress, this request sends only the coin type, with no local key.
     */
    fun queryAccountAddress(coinType: Int) {
        TradingDataManager.getInstance().withDrawService
            .queryAccountAddress(coinType)
            .enqueue(object :
                BaseCallback<BaseRespondModel<AccountAddress>>() {
                override fun onFailure(call: Call<BaseRespondModel<AccountAddress>>, t: Throwable) {
                    super.onFailure(call, t)
                    accountAddressLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<AccountAddress>>,
                    response: Response<BaseRespondModel<AccountAddress>>
                ) {
                    if (response.body() != null) {
                        accountAddressLiveData.setData(response.body()!!)
                    } else {
                        accountAddressLiveData.setError(null)
                    }
                }
            })
    }

    val addressDeleteLiveData: StateLiveData<BaseRespondModel<Any>> by lazy {
        StateLiveData<BaseRespondModel<Any>>()
    }

    /**
     * The numeric id travels as a string inside WithdrawAddressRequest; for example, 42L becomes
     * "42" before toMap builds the field map.
     */
    fun deleteWithdrawAddress(addressid: Long) {
        val request = WithdrawAddressRequest()
        request.withdrawAddrId = addressid.toString()
        TradingDataManager.getInstance().withDrawService
            .deleteWithdrawAddress(request.toMap())
            .enqueue(object :
                BaseCallback<BaseRespondModel<Any>>() {
                override fun onFailure(call: Call<BaseRespondModel<Any>>, t: Throwable) {
                    super.onFailure(call, t)
                    addressDeleteLiveData.setError(t)
                }

                override fun onResponse(
                    call: Call<BaseRespondModel<Any>>,
                    response: Response<BaseRespondModel<Any>>
                ) {
                    // Any body from a 2xx response is published as data, so whether the address
                    // was actually removed is left to the fields of the returned model.
                    if (response.body() != null) {
                        addressDeleteLiveData.setData(response.body()!!)
                    } else {
                        addressDeleteLiveData.setError(null)
                    }
                }
            })
    }


}
