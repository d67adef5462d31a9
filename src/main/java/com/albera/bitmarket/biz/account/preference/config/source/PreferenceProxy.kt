package com.albera.bitmarket.biz.account.preference.config.source

import android.content.Context
import com.albera.core.util.language.DescribedItem

/**
 * Forwards every call to the source picked by setType. Calls before setType throw, since proxy is
 * lateinit, and unknown types throw too.
 */
class PreferenceProxy : PreferenceSource<DescribedItem> {
    private lateinit var proxy: PreferenceSource<DescribedItem>

    /**
     * Not supported here; setType resets each new delegate itself.
     */
    override fun reset() {
        throw UnsupportedOperationException("initPreferencePool is not supported")
    }

    override fun getTitle(context: Context): String {
        return proxy.getTitle(context)
    }

    override fun apply(context: Context): Boolean {
        return proxy.apply(context)
    }

    override fun getOptions(): List<DescribedItem> {
        return proxy.getOptions()
    }

    override fun getSelected(): DescribedItem {
        return proxy.getSelected()
    }

    override fun select(context: Context, selected: DescribedItem) {
        proxy.select(context, selected)
    }

    fun setType(preferenceType: Int) {
        // 177 selects the language preference, 178 the currency preference
        proxy = when (preferenceType) {
            177 -> LocalePreference()
            178 -> CurrencyPreference()
            else -> throw UnsupportedOperationException("unknown preferenceType this shouldn't happen")
        }.apply {
            // Loads the stored value, so the delegate starts from the saved setting.
            reset()
        } as PreferenceSource<DescribedItem>

    }
}
