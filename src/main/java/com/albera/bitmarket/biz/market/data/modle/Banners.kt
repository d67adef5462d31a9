/*
 * Groups banner entries with a list of Notify notices.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class Banners(
    val bannerList: List<Banner>,
    val noticeList: List<Notify>)
