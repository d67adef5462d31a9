package com.albera.bitmarket.biz.trading.data

import com.albera.core.config.http.RetrofitProvider

/**
 * 交易数据管理
 */
class TradingDataManager {

    companion object {
        private var instance: TradingDataManager? = null

        /**
         * Creates the shared instance on first call and reuses it after. The null check and
         * assignment are not synchronized, so two threads calling at once may each build one.
         */
        fun getInstance(): TradingDataManager {
            if (instance == null) {
               setInstance(TradingDataManager())
            }
            return instance!!
        }

        private fun setInstance(datMgr: TradingDataManager) {
            instance = datMgr
        }
    }

    /**
     * 交易相关
     */
    private val tradeService: TradeService by lazy {
        RetrofitProvider.getInstance()
                .createApi(TradeService::class.java)
    }
    fun getTradeService(): TradeService {
        return tradeService
    }

    /**
     * 划转
     */
    private val transferService: TransferService by lazy {
        RetrofitProvider.getInstance()
                .createApi(TransferService::class.java)
    }
    fun getTransferService(): TransferService {
        return transferService
    }

    /**
     * 提现
     */
    private val withDrawService: WithDrawService by lazy {
        RetrofitProvider.getInstance()
                .createApi(WithDrawService::class.java)
    }
    fun getWithDrawService(): WithDrawService {
        return withDrawService
    }

    /**
     * 充值
     */
    private val depositService: DepositService by lazy {
        // Uses createLiveDataApi instead of createApi because DepositService returns
        // StateLiveData, not Call.
        RetrofitProvider.getInstance()
                .createLiveDataApi(DepositService::class.java)
    }
    fun getDepositService(): DepositService {
        return depositService
    }

}
