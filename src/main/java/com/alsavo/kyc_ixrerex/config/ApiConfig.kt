/*
 * Returns the fixed SG data center, API key and client id; each getter yields the same constant on
 * every call.
 */
package com.alsavo.kyc_ixrerex.config

import com.ixrerex.core.enums.IxrerexDataCenter

object ApiConfig {

    /**数据中心*/
    private val DATA_CENTER = IxrerexDataCenter.SG


    fun getDataCenter(): IxrerexDataCenter = DATA_CENTER


    fun getApiKey(): String = "YOUR_IXREREX_API_KEY"


    fun getClientId(): String = "YOUR_IXREREX_CLIENT_ID"

}
