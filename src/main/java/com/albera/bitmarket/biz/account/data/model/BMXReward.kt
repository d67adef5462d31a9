package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

/**
 * 用户邀请注册领取的 推荐 BMX
 */

@Keep
data class BMXReward(
        /**
         * 个人累计获得 BMX
         */
        val individual : Individual,
        /**
         * 昨日邀请好友新增数量
         */
        val invitation : Invitation
)
