/*
 * Holds one deposit or withdrawal bill and, through HistoryItemProvider, turns it into a
 * HistoryItem for the history list.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep
import com.albera.bitmarket.biz.trading.history.bean.HistoryItem
import com.albera.bitmarket.biz.trading.history.provider.HistoryItemProvider
import com.albera.core.ext.NumberUtil

@Keep
data class Bill(
    //地址网址
    val addressUrl: String,
    //充币/提币数量
    val amount: Double,
    //获取客户端传入自定义值
    val clientValue: String,
    //币名称
    val coinName: String,
    //创建时间
    val createTime: String,
    //创建时间戳
    val createTimestamp: Long,
    //当前确认数
    val currentConfirmations: Int,
    //手续费
    val fee: String,
    //发送地址
    val fromAddress: Any,
    //帐单id
    val id: Long,
    //异常原因
    val reason: String,
    //异常错误代码
    val reasonCode: String,
    //状态 创建:0  提交:1  处理中:2  成功：3  取消：4  失败:5
    val status: Int,
    //到账确认数
    val successConfirmations: Int,
    //接收地址
    val toAddress: String,
    //交易网址
    val txUrl: String,
    //交易ID
    val txid: String,
    //修改时间戳
    val updateTimestamp: Long,
    //通道名称
    val channelName: String?,
    //数量
    val count: String?
) : HistoryItemProvider {

    /**
     * Named codes for the status field; CREATE (0) never reaches the HistoryItem, since conversion
     * raises it to COMMIT.
     */
    companion object {
        //创建
        const val CREATE = 0

        //提交
        const val COMMIT = 1

        //处理中
        const val PROCESSING = 2

        //成功
        const val SUCCESS = 3

        //取消
        const val CANCEL = 4

        //失败
        const val FAIL = 5
    }

    /**
     * Builds the history entry from the id, coin name, amount, creation timestamp, status and both
     * confirmation counts.
     */
    override fun transfer2HistoryItem(): HistoryItem {
        // The Double amount goes through its string form into NumberUtil.toBigDecimal, and
        // toPlainString prints it without exponent notation; any status below 1, such as 0,
        // becomes COMMIT (1).
        return HistoryItem(
            id,
            coinName ?: "",
            NumberUtil.toBigDecimal(amount.toString()).toPlainString(),
            createTimestamp,
            if (status >= COMMIT) status else COMMIT,
            currentConfirmations = currentConfirmations,
            successConfirmations = successConfirmations
        )
    }
}
