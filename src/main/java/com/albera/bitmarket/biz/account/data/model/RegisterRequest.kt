/*
 * Gathers registration fields such as login name, password, phone or email code and referral ids;
 * callers set what they need, toMap turns the non-null ones into a request map, and clear resets
 * the object.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

/**
 * 注册请求体
 */
@Keep
class RegisterRequest {


    var loginName: String? = null
    var loginNameType: String? = null
    var loginPassword: String? = null

    var gwToken: String? = null
    var phoneCode: String? = null
    var emailCode: String? = null
    var areaCode: String? = null
    var introUserId: String? = null

    /** 服务商id */
    var serviceNo: String? = null
    var introNo: String? = null

    var local: String? = null

    /**
     * Blanks all eleven fields to empty strings, not null, so a later toMap still emits every key.
     */
    fun clear() {
        loginName = ""
        loginNameType = ""
        loginPassword = ""
        gwToken = ""
        phoneCode = ""
        emailCode = ""
        areaCode = ""
        introUserId = ""
        serviceNo = ""
        introNo = ""
        local = ""
    }

    /**
     * Builds a new HashMap on each call and leaves out null fields; keys equal property names.
     */
    fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()

        loginName?.let { map["loginName"] = it }
        loginNameType?.let { map["loginNameType"] = it }
        loginPassword?.let { map["loginPassword"] = it }
        gwToken?.let { map["gwToken"] = it }
        phoneCode?.let { map["phoneCode"] = it }
        emailCode?.let { map["emailCode"] = it }
        areaCode?.let { map["areaCode"] = it }
        introUserId?.let { map["introUserId"] = it }
        serviceNo?.let { map["serviceNo"] = it }
        introNo?.let { map["introNo"] = it }
        local?.let { map["local"] = it }

        return map
    }


}
