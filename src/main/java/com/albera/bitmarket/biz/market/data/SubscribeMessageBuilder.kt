/*
 * Builds JSON text messages that subscribe to or cancel market streams (kline, ticker, trade,
 * depth and price) by splicing arguments straight into string templates. One shared instance comes
 * from obtain. The builder keeps no fields, so each result depends only on its arguments. The
 * exception is the ticker and price messages, which also read the rate from the application config
 * at call time.
 */
package com.albera.bitmarket.biz.market.data

import com.albera.bitmarket.MyApplication

// Action 209 subscribes, 210 unsubscribes; any other action yields an empty message
// (or a ping for the ticker channel).
class SubscribeMessageBuilder {

    companion object {
        /**
         * Created by the first obtain call and then reused for every later call.
         */
        private var instance: SubscribeMessageBuilder? = null

        fun obtain(): SubscribeMessageBuilder {
            if (instance == null) {
                instance = SubscribeMessageBuilder()
            }
            return instance!!
        }

    }

    /**
     * step is quoted while symbolId stays a bare number, e.g. (7, "1min", 209) gives
     * {"subscribe":"kline","symbol":7,"step":"1min"}.
     */
    fun buildKlineMessage(symbolId: Int, step: String, action: Int): String {
        var message = ""
        when (action) {
            209 -> {
                message = "{\"subscribe\":\"kline\",\"symbol\":$symbolId,\"step\":\"$step\"}"
            }

            210 -> {
                message = "{\"subscribe\":\"kline_cancel\",\"symbol\":$symbolId,\"step\":\"$step\"}"
            }

            else -> {}
        }
        return message
    }

    fun buildTickerMessage(quote: String, action: Int): String {
        // An empty quote returns "" before the action is looked at, so no ping is built either.
        if (quote.isEmpty()) return ""
        var event = "ping"
        when (action) {
            209 -> event = "addChannel"
            210 -> event = "cancelChannel"
        }
        // sign carries the configured rate, while product, binary and type are fixed.
        return "{\"event\":\"$event\",\"parameters\":{\"product\":\"spot\",\"binary\":\"1\",\"quote\":\"${quote}\",\"type\":\"all_ticker\",\"sign\":\"${MyApplication.getInstance().config.rate}\"}}"
    }

    /**
     * precision goes out quoted, e.g. 2 becomes "precision":"2".
     */
    fun buildTradeMessage(symbolId: Int, precision: Int, action: Int): String {
        var message = ""
        when (action) {
            209 -> {
                message =
                    "{\"subscribe\":\"trade\",\"symbol\":$symbolId,\"precision\":\"$precision\"}"
            }

            210 -> {
                message =
                    "{\"subscribe\":\"trade_cancel\",\"symbol\":$symbolId,\"precision\":\"$precision\"}"
            }

            else -> {}
        }
        return message
    }

    /**
     * Unlike trade, depth sends precision unquoted, e.g. "precision":2.
     */
    fun buildDepthMessage(symbolId: Int, precision: Int, action: Int): String {
        var message = ""
        when (action) {
            209 -> {
                message =
                    "{\"subscribe\":\"depth\",\"symbol\":$symbolId,\"precision\":$precision}"
            }

            210 -> {
                message =
                    "{\"subscribe\":\"depth_cancel\",\"symbol\":$symbolId,\"precision\":$precision}"
            }

            else -> {}
        }
        return message
    }

    /**
     * Here symbolId is quoted, e.g. "symbol":"7", and the rate is read even when the action yields
     * an empty message.
     */
    fun buildPriceMessage(symbolId: Int, action: Int): String {
        val rate = MyApplication.getInstance().config.rate
        var message = "";
        when (action) {
            209 -> {
                message =
                    "{\"subscribe\":\"price\",\"symbol\":\"$symbolId\",\"local\":\"$rate\"}"
            }

            210 -> {
                message =
                    "{\"subscribe\":\"price_cancel\",\"symbol\":\"$symbolId\",\"local\":\"$rate\"}"
            }

            else -> {}
        }
        return message
    }
}
