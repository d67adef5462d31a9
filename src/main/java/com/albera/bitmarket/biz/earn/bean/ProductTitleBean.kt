/*
 * Plain data holder pairing a type and text content with a position.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class ProductTitleBean(
        val type: Int,
        val content: String,
        val position: Int
)
