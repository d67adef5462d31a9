/*
 * Holds the detail of one fiat buy or sell order. As a Parcelable it can be passed between Android
 * components, and as a HistoryItemProvider it becomes a row in the shared history list.
 * writeToParcel and CREATOR must write and read the sixteen fields in the same order and with the
 * same types, or every field after the first mismatch is read wrong.
 */
package com.albera.bitmarket.biz.trading.history.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.albera.bitmarket.biz.trading.history.provider.HistoryItemProvider
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 提币详情
 */
@Keep
data class WithdrawDetail(
    val id: Long,
    val channelName: String, //路径
    val businessType: String, //业务类型
    val coinId: Int, //币种id
    val coinName: String, //币种
    val coinAmount: String, //币种数量
    val fiatName: String, //法币名称
    val fiatAmount: String, //法币数量
    val networkFeeAmount: String, //网络费
    val exchangeRate: String, //汇率
    val paymentState: String, //下单状态
    val localState: String, //交易状态
    val txHash: String, //交易hash
    val txReceiptUrl: String, //交易hash对应的在区块链网站的查询地址
    val createTime: String, //创建时间
    val successTime: String //成功时间
) : Parcelable, HistoryItemProvider {

    /**
     * A fiat history row: still open payments show as processing (1), approved as done (3),
     * cancelled as 4 and declined or refunded as failed (5).
     */
    override fun transfer2HistoryItem(): HistoryItem {
        // Parses createTime with the device's default time zone; a blank or malformed string, or a
        // null parse result, gives 0 instead of throwing.
        val time = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(createTime)!!.time }.getOrDefault(0L)
        // Any paymentState not matched here, including unknown strings, falls to 1.
        val status = when (paymentState) {
            PAYMENT_STATE_APPROVED -> 3
            PAYMENT_STATE_CANCELLED -> 4
            PAYMENT_STATE_DECLINED, PAYMENT_STATE_REFUNDED -> 5
            else -> 1
        }
        // The record id fills the HistoryItem coinId slot, and the Int coinId field is not used;
        // the type and confirmation fields keep their defaults.
        return HistoryItem(id, coinName, coinAmount, time, status)
    }

    /**
     * Writes the fields in the exact order of the constructor; createFromParcel relies on that
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(channelName)
        parcel.writeString(businessType)
        parcel.writeInt(coinId)
        parcel.writeString(coinName)
        parcel.writeString(coinAmount)
        parcel.writeString(fiatName)
        parcel.writeString(fiatAmount)
        parcel.writeString(networkFeeAmount)
        parcel.writeString(exchangeRate)
        parcel.writeString(paymentState)
        parcel.writeString(localState)
        parcel.writeString(txHash)
        parcel.writeString(txReceiptUrl)
        parcel.writeString(createTime)
        parcel.writeString(successTime)
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TRANSACTION_TYPE_BUY = "buy-crypto" //买入加密货币
        const val TRANSACTION_TYPE_SELL = "sell-crypto" //卖出加密货币

        // 支付状态
        const val PAYMENT_STATE_INITIATED = "initiated"
        const val PAYMENT_STATE_SUBMITTED = "submitted"
        const val PAYMENT_STATE_PROCESSING = "processing"
        const val PAYMENT_STATE_APPROVED = "approved"
        const val PAYMENT_STATE_DECLINED = "declined"
        const val PAYMENT_STATE_REFUNDED = "refunded"
        const val PAYMENT_STATE_CANCELLED = "cancelled"

        // 交易状态
        const val LOCAL_STATE_INITIATED = "initiated"
        const val LOCAL_STATE_PENDING = "pending"
        const val LOCAL_STATE_SUCCESS = "success"
        const val LOCAL_STATE_FAIL = "fail"
        const val LOCAL_STATE_CANCEL = "cancel"

        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawDetail> = object : Parcelable.Creator<WithdrawDetail> {
            // Reads in the same order writeToParcel wrote. Every !! holds for parcels that
            // writeToParcel produced, because each field is non-null.
            override fun createFromParcel(parcel: Parcel): WithdrawDetail {
                return WithdrawDetail(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            // Gives an empty array of the requested size for the framework to fill.
            override fun newArray(size: Int): Array<WithdrawDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

}
