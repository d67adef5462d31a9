/*
 * Mutable request whose nullable fields are set one at a time, then flattened by toMap into a map.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
class ForgotPassRequest {
    var loginName: String? = null
    var loginNameType: String? = null
    var local: String? = null
    var gwToken: String? = null
    var areaCode: String? = null
    var emailCode: String? = null
    var phoneCode: String? = null
    var totpCode: String? = null

    /**
     * Each non-null field becomes one entry under its property name and null fields are skipped,
     * so setting only loginName yields a one-entry map.
     */
    fun toMap(): Map<String, Any> {
        val data = HashMap<String, Any>()
        loginName?.let { data["loginName"] = it }
        loginNameType?.let { data["loginNameType"] = it }
        local?.let { data["local"] = it }
        gwToken?.let { data["gwToken"] = it }
        areaCode?.let { data["areaCode"] = it }
        emailCode?.let { data["emailCode"] = it }
        phoneCode?.let { data["phoneCode"] = it }
        totpCode?.let { data["totpCode"] = it }
        return data
    }
}
