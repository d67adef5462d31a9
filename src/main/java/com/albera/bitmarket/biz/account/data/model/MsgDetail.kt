/*
 * One message record; url is the only nullable field, so a message may have no link.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class MsgDetail(
    val content: String,
    val createTime: Long,
    val pushTime: Long,
    val haveRead: Boolean,
    val msgId: Int,
    val title: String,
    val url: String?,
)
