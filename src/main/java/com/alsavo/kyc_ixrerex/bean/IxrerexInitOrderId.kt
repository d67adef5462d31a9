/*
 * Carries one order id string; @Keep stops shrinkers from renaming or removing the class.
 */
package com.alsavo.kyc_ixrerex.bean

import androidx.annotation.Keep

@Keep
data class IxrerexInitOrderId(val orderId: String)
