/*
 * Holds one coin's spot balances and withdrawal settings, filled from an AssetCoin by copyFrom and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must keep the same field order. The trading pair list is written as a presence flag, then a
 * count, then each pair through TradingPair's own writer and creator.
 */
package com.albera.bitmarket.biz.account.data.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SpotAssetsDetail(
	var iconUrl: String,//币种图标路径
	var totalBalance: String,//总额度
	var coinName: String,//币种名称全称
	var coinShortName: String,//币种简称
	var tradingPair: MutableList<TradingPair>?,//该币种可交易的交易对符号
	var totalBTCBalance: String = "0.0",//总价值(比特币)
	var totalLocalBalance: String = "0.0",//总价值(本位币)
	var availableBalance: String = "0.0",//可用额度
	var availableLocalBalance: String = "0.0",//可用额度(本位币)
	var frozenBalance: String = "0.0",//冻结额度
	var frozenLocalBalance: String = "0.0",//冻结额度(本位币)
	var coinType: Int,//币种大类
	var needMemo: Int,//提币是否需要tag
	var withdrawFee: String,//提币手续费
	var minWithdrawCount: String,//最小提币数量
	var withdrawPrecision: Int //提币精度
):
	Parcelable {
	/**
	 * Empty instance for copyFrom to fill: balances start at "0.0", text fields at empty strings,
	 * integers at zero, and the pair list is empty but not null.
	 */
	constructor() : this(
		"",
		"0.0",
		"",
		"",
		mutableListOf(),
		"0.0",
		"0.0",
		"0.0",
		"0.0",
		"0.0",
		"0.0",
		0,0,
		"","",
		0
	)

	/**
	 * This write order is the read order in createFromParcel; changing it on one side only shifts
	 * every later value read back.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(iconUrl)
		parcel.writeString(totalBalance)
		parcel.writeString(coinName)
		parcel.writeString(coinShortName)
		// Example: a list of two pairs writes 1, then 2, then each pair's Int and String.
		if (tradingPair == null){
			parcel.writeInt(0)
		}else{
			parcel.writeInt(1)
			parcel.writeInt(tradingPair!!.size)
			for (pair in tradingPair!!) {
				pair.writeToParcel(parcel,flags)
			}
		}

		parcel.writeString(totalBTCBalance)
		parcel.writeString(totalLocalBalance)
		parcel.writeString(availableBalance)
		parcel.writeString(availableLocalBalance)
		parcel.writeString(frozenBalance)
		parcel.writeString(frozenLocalBalance)
		parcel.writeInt(coinType)
		parcel.writeInt(needMemo)
		parcel.writeString(withdrawFee)
		parcel.writeString(minWithdrawCount)
		parcel.writeInt(withdrawPrecision)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Each readString is forced with !!, so a null String in the parcel throws instead of
	 * producing a detail.
	 */
	companion object CREATOR : Parcelable.Creator<SpotAssetsDetail> {
		override fun createFromParcel(parcel: Parcel): SpotAssetsDetail {
			return SpotAssetsDetail(
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				// a zero flag marks a null trading pair list
				if (parcel.readInt() == 0) {
					null
				} else {
					mutableListOf<TradingPair>().apply {
						val size = parcel.readInt()
						for (i in 0 until size) {
							val createFromParcel = TradingPair.CREATOR.createFromParcel(parcel)
							add(createFromParcel)
						}
					}
				},
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readInt(),
				parcel.readInt(),
				parcel.readString()!!,
				parcel.readString()!!,
				parcel.readInt()
			)
		}

		override fun newArray(size: Int): Array<SpotAssetsDetail?> {
			return arrayOfNulls(size)
		}
	}

	/**
	 * Copies every field from the AssetCoin, replacing null strings with "" or "0.00". Trading
	 * pairs are appended to any already held, so copying the same source twice lists each pair
	 * twice.
	 */
	fun copyFrom(it: AssetCoin) {
		iconUrl = it.iconUrl?:""
		totalBalance = it.totalBalance?:""
		coinName = it.coinName?:""
		coinShortName = it.coinShortName?:""
		if (tradingPair == null){
			tradingPair = mutableListOf()
		}
		if (it.tradingPair.isNotEmpty()){
			tradingPair?.addAll(it.tradingPair)
		}

		totalBTCBalance = it.totalBTCBalance?:"0.00"
		totalLocalBalance = it.totalLocalBalance?:"0.00"
		availableBalance = it.availableBalance?:"0.00"
		availableLocalBalance = it.availableLocalBalance?:"0.00"
		frozenBalance = it.frozenBalance?:"0.00"
		frozenLocalBalance = it.frozenLocalBalance?:"0.00"
		coinType = it.coinType
		needMemo = it.needMemo
		withdrawFee = it.withdrawFee
		minWithdrawCount = it.minWithdrawCount
		withdrawPrecision = it.withdrawPrecision
	}

}
