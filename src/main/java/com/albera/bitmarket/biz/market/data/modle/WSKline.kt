/*
 * Models a kline message as a plain class of read-only fields with defaults, so a direct
 * constructor call yields zeros and nulls; equals, hashCode and toString each cover all six
 * fields.
 */
package com.albera.bitmarket.biz.market.data.modle

class WSKline {
    private val code: Int = 0
    val data: WSKlineData? = null
    val step: String? = null
    private val subscribe: String? = null
    val symbol: Int = 0
    private val timeStamp: Long = 0L

    /**
     * Private fields count too, so two messages that differ only in timeStamp are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WSKline) return false
        if (code != other.code) return false
        if (data != other.data) return false
        if (step != other.step) return false
        if (subscribe != other.subscribe) return false
        if (symbol != other.symbol) return false
        return timeStamp == other.timeStamp
    }

    // Hashes the same fields that equals compares.
    override fun hashCode(): Int {
        // Each null field contributes 0, so with every field at its default each step stays 0 and
        // the hash is 0.
        var result = code
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (step?.hashCode() ?: 0)
        result = 31 * result + (subscribe?.hashCode() ?: 0)
        result = 31 * result + symbol
        result = 31 * result + timeStamp.hashCode()
        return result
    }

    override fun toString(): String =
        "WSKline(code=$code, data=$data, step=$step, subscribe=$subscribe, symbol=$symbol, timeStamp=$timeStamp)"
}
