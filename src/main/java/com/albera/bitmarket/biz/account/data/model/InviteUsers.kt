/*
 * Pairs one list of InviteUser entries with the Page they belong to.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class InviteUsers(
    val inviteUsers: List<InviteUser>,
    val page: Page
)
