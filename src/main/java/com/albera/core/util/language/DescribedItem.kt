/*
 * Gives subclasses equality by description text alone: two items are equal when getDesc returns
 * equal strings.
 */
package com.albera.core.util.language

abstract class DescribedItem {
    abstract fun getDesc(): String

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other is DescribedItem) {
            return other.getDesc() == getDesc()
        }
        return false
    }
}
