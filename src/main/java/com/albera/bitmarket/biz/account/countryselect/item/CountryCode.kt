/*
 * Holds one country dialing-code entry as three nullable strings (index, value, desc) and orders
 * entries by index so lists of them can be sorted.
 */
package com.albera.bitmarket.biz.account.countryselect.item

/**
 * Description : <国家区号>
 */
class CountryCode : Comparable<CountryCode> {


    var index: String? = null

    var value: String? = null

    var desc: String? = null

    constructor()

    constructor(index: String, value: String, desc: String) {
        this.index = index
        this.value = value
        this.desc = desc
    }

    /**
     * An entry with a null or empty index sorts before any entry with a non-empty index, and two
     * such entries compare equal; otherwise plain String order applies, so "A" sorts before "B".
     */
    override fun compareTo(another: CountryCode): Int {
        if (index.isNullOrEmpty() && another.index.isNullOrEmpty()) {
            return 0
        } else if (index.isNullOrEmpty())
            return -1
        else if (another.index.isNullOrEmpty())
            return 1
        return index!!.compareTo(another.index!!)
    }


}
