/*
 * Holds the fields of a password set, reset or change request; callers fill them, toMap builds the
 * request map, and clear readies the object for reuse.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

/**
 * 设置密码/重置/修改..请求
 */
@Keep
class PasswordRequest {

    var loginName: String? = null
    var loginNameType: String? = null
    var areaCode: String? = null

    /** 新密码 */
    var newPwd: String? = null

    /** 原始密码(修改密码时使用) */
    var originPwd: String? = null

    /** 二次验证token */
    var mfaToken: String? = null

    var scyToken: String? = null

    /**
     * Uses empty strings, not null, so a later toMap still emits all seven keys.
     */
    fun clear() {
        loginName = ""
        loginNameType = ""
        areaCode = ""
        newPwd = ""
        originPwd = ""
        mfaToken = ""
        scyToken = ""
    }

    /**
     * Skips only null fields; each key equals its property name.
     */
    fun toMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        loginName?.let { map["loginName"] = it }
        loginNameType?.let { map["loginNameType"] = it }
        areaCode?.let { map["areaCode"] = it }
        newPwd?.let { map["newPwd"] = it }
        originPwd?.let { map["originPwd"] = it }
        mfaToken?.let { map["mfaToken"] = it }
        scyToken?.let { map["scyToken"] = it }
        return map
    }
}
