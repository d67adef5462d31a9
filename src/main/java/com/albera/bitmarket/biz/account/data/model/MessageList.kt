/*
 * One page of messages, with paging counts and an unread total, all held as read-only values.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class MessageList(
    val currentPage: Int,
    val msgList: List<MsgDetail>,
    val pageSize: Int,
    val totalCount: Int,
    val totalPage: Int,
    val unreadCount: Int
)
