/*
 * Wraps a list of role names; @Keep stops the shrinker from removing it.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class RoleInfo(val roleList: List<String>)
