package com.albera.bitmarket.biz.market.data.modle

class WSKline {
    private val code: Int = 0
    val data: WSKlineData? = null
    val step: String? = null
    private val subscribe: String? = null
    val symbol: Int = 0
    private val timeStamp: Long = 0L

    /**
     * Compares all six fields, private ones included; data matches only when both are null or the
     * same WSKlineData instance.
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

    // Hashing is not supported for this type.
    override fun hashCode(): Int = throw NullPointerException()

    override fun toString(): String =
        "WSKline(code=$code, data=$data, step=$step, subscribe=$subscribe, symbol=$symbol, timeStamp=$timeStamp)"
}
