/*
 * Wraps a currency code as a DescribedItem whose description is the code itself. Equality and hash
 * use only the code, so two separate CurrencyInfo("USD") objects count as the same choice.
 */
package com.albera.bitmarket.biz.account.preference.config.model

import com.albera.core.util.language.DescribedItem

class CurrencyInfo(val value: String) : DescribedItem() {
    override fun getDesc(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurrencyInfo) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "CurrencyInfo(value=$value)"
    }
}
