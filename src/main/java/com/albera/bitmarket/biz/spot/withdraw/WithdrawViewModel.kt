/*
 * Supplies the withdrawal screen with data as StateLiveData streams, each filled by an
 * asynchronous Retrofit call on the withdraw service from SpotDataManager. The balance and
 * withdraw-limit streams are lazy: reading one the first time creates it and enqueues its request,
 * so selectCoin must set the coin before the balance stream is first read, and later reads reuse
 * the same stream without reloading. Address listing, address verification and withdrawal
 * submission run only when called, and post into their own streams. Every onFailure forwards the
 * throwable as an error.
 */
package com.albera.bitmarket.biz.spot.withdraw

import com.albera.bitmarket.biz.spot.data.SpotDataManager
import com.albera.bitmarket.biz.spot.data.WithDrawService
import com.albera.bitmarket.biz.spot.data.modle.AccountAddress
import com.albera.bitmarket.biz.spot.data.modle.ResAddress
import com.albera.bitmarket.biz.trading.data.model.Wallet
import com.albera.bitmarket.biz.spot.data.modle.WithdrawAddress
import com.albera.bitmarket.biz.spot.data.modle.WithdrawBalance
import com.albera.bitmarket.biz.spot.data.modle.WithdrawLimit
import com.albera.bitmarket.biz.spot.data.modle.WithdrawRequest
import com.albera.bitmarket.biz.spot.data.modle.WithdrawResult
import com.albera.core.BaseApplication
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.interceptor.BaseCallback
import com.albera.core.network.http.livedata.StateLiveData
import com.albera.core.ui.BaseViewModel
import retrofit2.Call
import retrofit2.Response

class WithdrawViewModel : BaseViewModel() {

    /**
     * Read only by loadBalance and empty until selectCoin sets it, so a balance load started
     * earlier queries with an empty coin.
     */
    private var coinName: String = ""

    // The request is sent the first time the live data is accessed.
    private val balanceLiveData: StateLiveData<Wallet> by lazy {
        // The lazy block runs once, so exactly one balance request is ever sent per view model
        // instance.
        StateLiveData<Wallet>().also { loadBalance() }
    }
    private val withdrawLimitLiveData: StateLiveData<WithdrawLimit> by lazy {
        // Same lazy pattern as the balance; this request takes no coin or language, so it can load
        // on first read without any setup.
        StateLiveData<WithdrawLimit>().also { loadWithdrawLimit() }
    }

    /**
     * Created eagerly because verifyAddress posts into it with no prior getter call required.
     */
    private val verifyResultLiveData = StateLiveData<ResAddress?>()
    private val submitResultLiveData = StateLiveData<BaseRespondModel<WithdrawResult>>()
    /**
     * Lazy only to defer allocation; nothing is loaded on first read, and queryAddresses fills it.
     */
    private val addressListLiveData: StateLiveData<BaseRespondModel<WithdrawAddress>> by lazy {
        StateLiveData()
    }
    private val accountAddressLiveData: StateLiveData<BaseRespondModel<AccountAddress?>> by lazy {
        StateLiveData()
    }
    private val addressDeleteLiveData: StateLiveData<BaseRespondModel<Any?>> by lazy {
        StateLiveData()
    }

    fun getAddressList(): StateLiveData<BaseRespondModel<WithdrawAddress>> = addressListLiveData

    /**
     * The first call here is what sends the limit request.
     */
    fun getWithdrawLimit(): StateLiveData<WithdrawLimit> = withdrawLimitLiveData

    fun getSubmitResult(): StateLiveData<BaseRespondModel<WithdrawResult>> = submitResultLiveData

    fun getVerifyResult(): StateLiveData<ResAddress?> = verifyResultLiveData

    /**
     * Sends the selected coin and the app's current locale key, then publishes one wallet out of
     * the response.
     */
    private fun loadBalance() {
        val withDrawService: WithDrawService = SpotDataManager.getInstance().withDrawService
        val lang: String = BaseApplication.getInstance().localeConfig.localKey
        val balanceCall: Call<BaseRespondModel<WithdrawBalance>> =
            withDrawService.getBalance(lang, coinName)
        balanceCall.enqueue(object : BaseCallback<BaseRespondModel<WithdrawBalance>>() {


            public override fun onFailure(
                call: Call<BaseRespondModel<WithdrawBalance>>, t: Throwable
            ) {
                super.onFailure(call, t)
                balanceLiveData.setError(t)
            }

            public override fun onResponse(
                call: Call<BaseRespondModel<WithdrawBalance>>?,
                response: Response<BaseRespondModel<WithdrawBalance>>
            ) {
                if (response.body() != null) {
                    val model: BaseRespondModel<WithdrawBalance>? = response.body()
                    if (model != null) {
                        // Only the first wallet is published; for example, a list of two wallets
                        // yields the first one. A missing data object, a missing list or an empty
                        // list all become an error.
                        if (model.data?.walletList?.isNotEmpty() == true) {
                            balanceLiveData.setData(model.data!!.walletList.get(0))
                        } else {
                            // Error with a null throwable marks a response that arrived but
                            // carried no wallet, as distinct from a transport failure.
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
     * A body whose data is null sets nothing, so observers keep whatever state the stream already
     * had.
     */
    private fun loadWithdrawLimit() {
        val withDrawService: WithDrawService = SpotDataManager.getInstance().withDrawService
        val withdrawLimitCall: Call<BaseRespondModel<WithdrawLimit>> =
            withDrawService.withdrawLint()
        withdrawLimitCall.enqueue(object : BaseCallback<BaseRespondModel<WithdrawLimit>>() {


            public override fun onFailure(
                call: Call<BaseRespondModel<WithdrawLimit>>, t: Throwable
            ) {
                super.onFailure(call, t)
                withdrawLimitLiveData.setError(t)
            }

            public override fun onResponse(
                call: Call<BaseRespondModel<WithdrawLimit>>?,
                response: Response<BaseRespondModel<WithdrawLimit>>
            ) {
                if (response.body() != null) {
                    val model: BaseRespondModel<WithdrawLimit>? = response.body()
                    if (model != null && model.data != null) {
                        withdrawLimitLiveData.setData(model.data!!)
                    }
                } else {
                    withdrawLimitLiveData.setError(null)
                }
            }
        })
    }

    /**
     * Returns the shared balance stream. After the first call, a new coin is stored but no new
     * request is made, so selectCoin("A") then selectCoin("B") still shows the balance loaded for
     * "A".
     */
    fun selectCoin(coinName: String): StateLiveData<Wallet> {
        this.coinName = coinName
        return balanceLiveData
    }

    /**
     * Posts the whole response model, status included, leaving observers to inspect it; only a
     * missing body or a transport failure becomes an error.
     */
    fun queryAddresses(coinType: Int) {
        val withDrawService: WithDrawService = SpotDataManager.getInstance().withDrawService
        val lang: String = BaseApplication.getInstance().localeConfig.localKey
        val listCall: Call<BaseRespondModel<WithdrawAddress>> =
            withDrawService.queryWithdrawAddress(coinType, lang)
        listCall.enqueue(object : BaseCallback<BaseRespondModel<WithdrawAddress>>() {


            public override fun onFailure(
                call: Call<BaseRespondModel<WithdrawAddress>>, t: Throwable
            ) {
                super.onFailure(call, t)
                addressListLiveData.setError(t)
            }

            public override fun onResponse(
                call: Call<BaseRespondModel<WithdrawAddress>>?,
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

    /**
     * The request is converted with toMap before it is handed to the service, and the full
     * response model is published for observers to check.
     */
    fun submitWithdraw(request: WithdrawRequest) {
        val withDrawService: WithDrawService = SpotDataManager.getInstance().withDrawService
        val submitCall: Call<BaseRespondModel<WithdrawResult>> =
            withDrawService.submitWithdraw(request.toMap())
        submitCall.enqueue(object : BaseCallback<BaseRespondModel<WithdrawResult>>() {


            public override fun onFailure(
                call: Call<BaseRespondModel<WithdrawResult>>, t: Throwable
            ) {
                super.onFailure(call, t)
                submitResultLiveData.setError(t)
            }

            public override fun onResponse(
                call: Call<BaseRespondModel<WithdrawResult>>?,
                response: Response<BaseRespondModel<WithdrawResult>>
            ) {
                if (response.body() != null) {
                    submitResultLiveData.setData(response.body()!!)
                } else {
                    submitResultLiveData.setError(null)
                }
            }
        })
    }

    /**
     * The result is valid only when a body exists and its data is exactly true. A missing body,
     * null data or false all publish ResAddress(false, coinType), and coinType is echoed back so
     * observers can match the result to the request.
     */
    fun verifyAddress(address: String, coinType: Int) {
        val withDrawService: WithDrawService = SpotDataManager.getInstance().withDrawService
        val verifyCall: Call<BaseRespondModel<Boolean>> =
            withDrawService.verifyAddress(address, coinType)
        verifyCall.enqueue(object : BaseCallback<BaseRespondModel<Boolean>>() {


            public override fun onFailure(
                call: Call<BaseRespondModel<Boolean>>, t: Throwable
            ) {
                super.onFailure(call, t)
                verifyResultLiveData.setError(t)
            }

            public override fun onResponse(
                call: Call<BaseRespondModel<Boolean>>?,
                response: Response<BaseRespondModel<Boolean>>
            ) {
                if ((response.body() != null) && response.body()!!.data == true) {
                    verifyResultLiveData.setData(ResAddress(true, coinType))
                } else {
                    verifyResultLiveData.setData(ResAddress(false, coinType))
                }
            }
        })
    }
}
