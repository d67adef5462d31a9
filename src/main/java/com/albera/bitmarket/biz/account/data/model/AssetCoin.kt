package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep
import com.albera.bitmarket.biz.market.data.modle.SimpleTradMap

/**
 * 资产列表币对的数据模型
 */
@Keep
data class AssetCoin(
        /**
         * 账户可以进行充值
         */
        var canRecharge: Boolean,

        /**
         * 账户可进行提现操作
         */
        var canWithdraw: Boolean,

        /**
         * 币名:BTC
         */

        val coinName: String,
        /**
         * 币种全名：比特币
         */
        val coinShortName: String,
        /**
         * 币对:BTC-USDT
         */
        val coinSymbol: String,
        //币种类型:0-ETH系列1-bitcoin系列2-B4系列
        val coinType: Int,
        //币图标
        val iconUrl: String,
        /**
         * 最小提币数量
         */
        val minWithdrawCount: String,
        /**
         * 提币验证码类型:0-不需要，1-需要
         */
        val needMemo: Int,
        val tradingPair: List<TradingPair>,
        ///提币手续费
        val withdrawFee: String,
        ///提现精度
        val withdrawPrecision: Int,
        /**
         * 账户余额折合总计:扩展字段
         */
        var totalBalance: String = "0.0",

        /**
         * 账户余额折合BTC
         */
        var totalBTCBalance: String = "0.0",

        /**
         * 折合法币总资产
         */
        var totalLocalBalance: String = "0.0",

        /**
         * 可用
         */
        var availableBalance: String = "0.0",


        /**
         * 可用法币CNY
         */
        var availableLocalBalance: String = "0.0",
        /**
         * 冻结
         */
        var frozenBalance: String = "0.0",

        /**
         * 冻结折合CYN
         */
        var frozenLocalBalance: String = "0.0",

        /**
         * 当前item是否被展开
         */
        var isExpand: Boolean = false,

        /**
         * 该币是否可交易
         */
        var canTrade: Boolean = false,

        /**
         * 1 非自选 才显示 有交易记录  0表示是自选 没交易记录也显示   3 单独标记 有交易记录显示
         */
        var coinListType: Int = 2,

        /**
         * 存储两个交易对是否有交易记录
         */
        var historyOrHot: List<SimpleTradMap> = arrayListOf<SimpleTradMap>()

)
