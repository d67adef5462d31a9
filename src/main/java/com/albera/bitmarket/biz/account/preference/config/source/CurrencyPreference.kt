/*
 * Keeps a pending currency choice, seeded from the app config's rate, and offers five fixed codes.
 * apply writes the choice back to the config and submits it only when it differs from what is
 * stored.
 */
package com.albera.bitmarket.biz.account.preference.config.source

import android.content.Context

import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.biz.account.preference.config.model.CurrencyInfo

class CurrencyPreference : PreferenceSource<CurrencyInfo> {
    private var currentCurrency: CurrencyInfo? = null
        get() {
            if (field == null) {
                field = CurrencyInfo(MyApplication.getInstance().config.rate)
            }
            return field
        }

    override fun reset() {
        currentCurrency = CurrencyInfo(MyApplication.getInstance().config.rate)
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.settings_button_currency)
    }

    override fun apply(context: Context): Boolean {
        // For example, with rate "USD" and pending "JPY", the values differ, so rate becomes
        // "JPY", is submitted and true is returned. With pending "USD", nothing is written and
        // false is returned.
        if (CurrencyInfo(MyApplication.getInstance().config.rate) != currentCurrency) {
            MyApplication.getInstance().config.apply {
                rate = currentCurrency!!.value
                submit(MyApplication.getInstance())
            }
            return true
        }
        return false
    }

    override fun getOptions(): List<CurrencyInfo> {
        return listOf(
                CurrencyInfo("USD"),
                CurrencyInfo("CNY"),
                CurrencyInfo("JPY"),
                CurrencyInfo("RUB"),
                CurrencyInfo("HKD")
        )
    }

    override fun getSelected(): CurrencyInfo {
        return currentCurrency!!
    }

    override fun select(context: Context, selected: CurrencyInfo) {
        currentCurrency = selected
    }

}
