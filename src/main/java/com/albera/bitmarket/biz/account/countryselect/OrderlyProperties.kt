package com.albera.bitmarket.biz.account.countryselect

import java.util.Properties

/**
 * Properties whose stringPropertyNames keep the order the keys were read in.
 */
class OrderlyProperties : Properties() {

    private val orderedKeys = LinkedHashSet<Any>()

    @Synchronized
    override fun put(key: Any, value: Any): Any? {
        orderedKeys.add(key)
        return super.put(key, value)
    }

    override fun stringPropertyNames(): Set<String> = orderedKeys.mapTo(LinkedHashSet()) { it as String }
}
