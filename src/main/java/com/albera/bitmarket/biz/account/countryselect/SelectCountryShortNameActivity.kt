/*
 * Reuses the country picker but builds its list from a properties asset of code-to-name pairs,
 * instead of the XML parser. The list can be limited to the codes stored under
 * key_support_countries. Entries are sorted by name, and the letter index is built from the sorted
 * positions. Entries are appended to the inherited countries list in place, so shownCountries
 * still refers to it and the side bar uses letterIndex until a search runs.
 */
package com.albera.bitmarket.biz.account.countryselect

import android.app.Activity
import android.content.Intent
import com.albera.bitmarket.biz.account.countryselect.item.CountryCode
import com.albera.core.util.JsonUtil
import com.albera.core.util.LocalStore
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList

class SelectCountryShortNameActivity : SelectCountryCodeActivity() {
    class CountryCodeComparator : Comparator<CountryCode> {
        override fun compare(o1: CountryCode, o2: CountryCode): Int {
            // compareValues puts a null desc before any non-null one.
            return compareValues(o1.desc, o2.desc)
        }

    }

    override fun loadCountries() {
        try {
            val allCountries = intent.getBooleanExtra("key_all_countries", true)
            val isoCountries = ArrayList<String>()
            // When the full set is requested, or no config is stored, isoCountries stays empty and
            // every property key is kept.
            if (!allCountries) {
                val configs = LocalStore.getInstance().getConfig("key_support_countries")
                if (!configs.isNullOrEmpty()) {
                    isoCountries.addAll(JsonUtil.parseList(configs))
                }
            }
            assets.open("counrty.properties").use { inputStream ->
                val counties = OrderlyProperties()
                counties.load(BufferedReader(InputStreamReader(inputStream)))
                var index = 0
                for (key in counties.stringPropertyNames()) {
                    if (isoCountries.isNotEmpty()) {
                        // 指定国家
                        if (!isoCountries.contains(key)) continue
                    }
                    val countryCode = CountryCode()
                    countryCode.value = key
                    countryCode.desc = counties.getProperty(key)
                    // The letter is the first character of the key, not of desc, so the side bar
                    // jumps to the first sorted entry whose key starts with that letter. An empty
                    // key throws here, and the catch below ends loading.
                    countryCode.index = key.substring(0, 1)
                    countries.add(countryCode)
                    index++
                }
                if (countries.size > 1) {
                    countries.sortWith(CountryCodeComparator())
                }
                countries.forEachIndexed { position, country ->
                    country.index?.let {
                        // Only the first position per letter is kept. These positions follow the
                        // sorted order.
                        if (!letterIndex.containsKey(it)) {
                            letterIndex[it] = position
                        }
                    }
                }
                mCountryPickerAdapter.setCountries(countries)
            }
        } catch (ignored: Exception) {
        }
    }

    companion object Launcher {
        /**
         * 获取国家区域选择器
         * @param context 界面
         * @param allCountries true：全部国家，false：支持该模块的国家
         * @param RESULT_SELECT_COUNTRY 请求码
         */
        fun start(
            context: Activity,
            allCountries: Boolean,
            RESULT_SELECT_COUNTRY: Int
        ) {
            // Started for a result, so the caller receives the index, desc and value extras set in
            // onCountrySelected under the given request code.
            val intent = Intent(context, SelectCountryShortNameActivity::class.java)
            intent.putExtra("key_all_countries", allCountries)
            context.startActivityForResult(
                intent,
                RESULT_SELECT_COUNTRY
            )
        }
    }
}
