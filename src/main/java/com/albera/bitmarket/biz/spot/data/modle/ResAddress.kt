/*
 * Result pair holding a success flag and an integer coin type.
 */
package com.albera.bitmarket.biz.spot.data.modle

data class ResAddress(
        val success: Boolean,
        val coinType: Int
)
