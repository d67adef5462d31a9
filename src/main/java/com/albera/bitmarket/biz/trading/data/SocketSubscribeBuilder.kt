/*
 * Builds the JSON text messages the client sends over a socket to start or stop depth and price
 * feeds for a trading pair, and to subscribe to notifications. Callers get one shared builder
 * through getInstance and send the returned string themselves, since the builder keeps no state of
 * its own. Price messages read the app config's rate at each call, and the notify message reads
 * the current user session.
 */
package com.albera.bitmarket.biz.trading.data

import com.albera.bitmarket.MyApplication
import com.albera.core.util.UserSessionManager

/**
 * socket消息订阅构造器
 */
class SocketSubscribeBuilder {

    companion object {
        private var instance: SocketSubscribeBuilder? = null

        /**
         * Creates the builder on the first call and returns that same builder afterwards.
         */
        fun getInstance(): SocketSubscribeBuilder {
            if (instance == null) {
               setInstance(SocketSubscribeBuilder())
            }
            return instance!!
        }

        private fun setInstance(tmpInstance: SocketSubscribeBuilder) {
            instance = tmpInstance
        }
    }

    /**
     * 深度信息的订阅
     * @param symbolId 交易对Id
     * @param precision 深度精度
     * @param type 类型-209订阅，210取消订阅
     *
     * @return 消息文本
     */
    fun buildDepthSubscription(symbolId: Int, precision: Int, type: Int): String {
        // Type 209 gives the subscribe message and 210 its cancel form, and any other type returns
        // an empty string; for symbolId 5, precision 2 and type 209 the result is
        // {"subscribe":"depth","symbol":5,"precision":2}.
        return when (type) {
            209 -> "{\"subscribe\":\"depth\",\"symbol\":$symbolId,\"precision\":$precision}"
            210 -> "{\"subscribe\":\"depth_cancel\",\"symbol\":$symbolId,\"precision\":$precision}"
            else -> ""
        }
    }

    /**
     * 交易对最新价格相关信息的订阅
     * @param symbolId 交易对Id
     * @param type 类型-209订阅，210取消订阅
     *
     * @return 消息文本
     */
    fun buildPriceSubscription(symbolId: Int, type: Int): String {
        val localName = MyApplication.getInstance().config.rate
        return when (type) {
            // Unlike the depth message, symbol is written here as a quoted string, and local
            // carries the configured rate.
            209 -> "{\"subscribe\":\"price\",\"symbol\":\"$symbolId\",\"local\":\"$localName\"}"
            210 -> "{\"subscribe\":\"price_cancel\",\"symbol\":\"$symbolId\",\"local\":\"$localName\"}"
            else -> ""
        }
    }

    /**
     * 通知相关信息的订阅
     *
     * @return 消息文本
     */
    fun buildNotifySubscription(): String {
        val token = UserSessionManager.getUser()?.secondaryUrl?.toString()
        return "{\"subscribe\":\"notify\",\"token\":\"$token\"}"
    }
}
