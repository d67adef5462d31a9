/*
 * Holds one coin's rating data: industry, logo, rating result and hype, team and tech scores.
 * Every score is a String, while lastModify is an Int.
 */
package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

@Keep
data class RatingScore(
        val address: String,
        val cid: String,
        val currency: String,
        // 热度评分
        val hypeScore: String,
        // 行业
        val industry: String,
        // 更新时间
        val lastModify: Int,
        val logoUrl: String,
        // 评级结果
        val rating: String,
        val symbol: String,
        // 团队评分
        val teamScore: String,
        // 技术评分
        val techScore: String,
        val timeline: String
)
