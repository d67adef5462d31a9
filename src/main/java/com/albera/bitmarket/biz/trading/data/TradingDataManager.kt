/*
 * Holds one shared set of Retrofit API clients for trading, transfer, withdrawal and deposit
 * requests, reached through getInstance. Each client is created by RetrofitProvider on first
 * access and then reused.
 */
package com.albera.bitmarket.biz.trading.data

import com.albera.core.config.http.RetrofitProvider

/**
 * 交易数据管理
 */
class TradingDataManager {

    companion object {
        private var instance: TradingDataManager? = null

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
    val tradeService: TradeService by lazy {
        RetrofitProvider.getInstance()
                .createApi(TradeService::class.java)
    }

    /**
     * 划转
     */
    val transferService: TransferService by lazy {
        RetrofitProvider.getInstance()
                .createApi(TransferService::class.java)
    }

    /**
     * 提现
     */
    val withDrawService: WithDrawService by lazy {
        RetrofitProvider.getInstance()
                .createApi(WithDrawService::class.java)
    }

    /**
     * 充值
     */
    val depositService: DepositService by lazy {
        // Deposit goes through createLiveDataApi because DepositService returns StateLiveData, not
        // a Call like the other three services.
        RetrofitProvider.getInstance()
                .createLiveDataApi(DepositService::class.java)
    }

}
