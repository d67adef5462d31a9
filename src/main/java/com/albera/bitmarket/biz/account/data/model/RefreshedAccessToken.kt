package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

/**
 * 刷新后返回的凭证
 */
@Keep
data class RefreshedAccessToken(
    val accessSalt: String,
    /** 新的登陆token */
    val accessToken: String,
    /** 过期时间 */
    val expiresAt: String
)
