/*
 * Generic response envelope with payload, error data, code, messages and success flag; @Keep
 * protects it from code shrinking.
 */
package com.albera.core.model

import androidx.annotation.Keep

@Keep
data class BaseRespondModel<D>(
        var data: D,
        val errorData: Any,
        val code: Int,
        val msg: String,
        var subMsg: String,
        val success: Boolean,
        var what: String
)
