/*
 * Holds a login name and the userIsFpOpen flag, both mutable.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class UserLoginStatus(
		var userLoginName: String,
		var userIsFpOpen: Boolean
)
