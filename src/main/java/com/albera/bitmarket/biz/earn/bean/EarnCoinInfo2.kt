/*
 * Groups earn coin entries into separate flexible, fixed and activity lists.
 */
package com.albera.bitmarket.biz.earn.bean

import androidx.annotation.Keep

@Keep
data class EarnCoinInfo2(val resFlexible : List<EarnCoinInfoItem>,val resFixed : List<EarnCoinInfoItem>,val resActivities : List<EarnCoinInfoItem>)
