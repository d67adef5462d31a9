package com.albera.bitmarket.biz.spot.data.modle

import androidx.annotation.Keep

@Keep data class WithdrawBalance(
        val walletList: List<Wallet>
)
