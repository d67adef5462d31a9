package com.albera.bitmarket.biz.market.data.modle

import androidx.annotation.Keep

/** 币种评级广告信息 */
@Keep
data class Rating(
        val abbreviate: String,
        val anticipation: String,
        // 评级广告内容
        val description: String,
        // 生态评分
        val ecologyScore: String,
        // 评级结果
        val levelResult: String?,
        val mobilePdfUrl: String,
        val name: String,
        // pdf链接
        val pdfUrl: String,
        // 影响力评分
        val subjectScore: String,
        // 团队评分
        val teamScore: String,
        val warning: String
)
