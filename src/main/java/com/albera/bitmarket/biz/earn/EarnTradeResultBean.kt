/*
 * Immutable pair of a title and content text for an earn trade result.
 */
package com.albera.bitmarket.biz.earn

data class EarnTradeResultBean(val title: String, val content: String)
