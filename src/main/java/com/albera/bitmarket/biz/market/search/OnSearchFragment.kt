/*
 * Base for search result tabs that a host can refresh or send keywords to.
 */
package com.albera.bitmarket.biz.market.search

import com.albera.core.ui.BaseFragment

abstract class OnSearchFragment : BaseFragment() {
    abstract fun refresh();
    abstract fun search(keyword:String)

}
