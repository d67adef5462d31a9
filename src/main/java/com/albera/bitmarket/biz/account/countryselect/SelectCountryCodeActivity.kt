/*
 * Shows a searchable list of country codes read from an asset, with a letter side bar that jumps
 * through it, and returns the tapped entry as an activity result and on the event bus. onCreate
 * must read the extras first, because the parser uses the noNumber and noChina flags. It must also
 * build the views before loading, because loading fills the adapter created there. countries holds
 * the full list and shownCountries whatever the adapter shows now; the side bar compares the two
 * by reference to choose where positions come from.
 */
package com.albera.bitmarket.biz.account.countryselect

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albera.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.biz.account.countryselect.adapter.CountryPickerAdapter
import com.albera.bitmarket.biz.account.countryselect.item.CountryCode
import com.albera.bitmarket.common.CountryXmlParser
import com.albera.bitmarket.common.Logger
import com.albera.bitmarket.ui.home.activity.BaseActivity
import com.albera.bitmarket.widget.SideBar
import com.albera.core.event.LiveDataBus
import com.albera.core.widget.SimpleTextWatcher
import com.albera.core.widget.FontIconTextView
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * 国家区码选择
 */
open class SelectCountryCodeActivity : BaseActivity(),
    CountryPickerAdapter.OnCountrySelectListener {
    private var mNoNumber = false
    private var mNoChina = false
    lateinit var mCountryPickerAdapter: CountryPickerAdapter
    var countries: MutableList<CountryCode> = ArrayList()
    var letterIndex: MutableMap<String, Int> = HashMap(26)
    private var currentLetter = ""
    /**
     * Starts as the very same list object as countries, so a reference match means no search
     * filter is active.
     */
    private var shownCountries: List<CountryCode> = countries
    /**
     * Matches desc as a case-insensitive substring in the default locale, and a null desc never
     * matches; for example the key "an" keeps "Japan" but drops "Peru". An empty key restores the
     * full list, and nothing happens while countries is still empty.
     */
    private fun filterCountries(searchKey: String) {
        if (countries.isEmpty()) {
            return
        }
        if (searchKey.isEmpty()) {
            mCountryPickerAdapter.setCountries(countries)
            shownCountries = countries
            return
        }
        val filterList: MutableList<CountryCode> = ArrayList()
        for (country in countries) {
            if (country.desc?.lowercase(Locale.getDefault())
                    ?.contains(searchKey.lowercase(Locale.getDefault())) == true
            ) {
                filterList.add(country)
            }
        }
        mCountryPickerAdapter.setCountries(filterList)
        shownCountries = filterList
    }

    private fun readExtras() {
        val bundle = intent.extras
        if (bundle != null) {
            // Missing extras keep the false defaults.
            mNoNumber = bundle.getBoolean("noNumber", mNoNumber)
            mNoChina = bundle.getBoolean("noChina", mNoChina)
        }
    }

    private fun initViews() {
        // 字母导航
        findViewById<SideBar>(R.id.side_bar).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchEnd() {
                findViewById<TextView>(R.id.tv_order_key).visibility = View.GONE
            }

            @SuppressLint("SetTextI18n")
            override fun onLetterChanged(letter: String) {
                findViewById<TextView>(R.id.tv_order_key).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_key).text = letter
                // Touching the same letter again only refreshes the overlay and does not scroll.
                // currentLetter is updated even when the letter has no position.
                if (currentLetter == letter) return
                try {
                    val layoutManagerOfParent = findViewById<RecyclerView>(R.id.recycler_view).layoutManager
                    val linearLayoutManager: LinearLayoutManager? = layoutManagerOfParent as? LinearLayoutManager
                    if (linearLayoutManager != null) {
                        // Positions come from letterIndex, built over the full list in
                        // loadCountries, or from the filtered list shown after a search. Letters
                        // with no entry leave the list where it is.
                        val position = if (shownCountries === countries) letterIndex[letter]
                        else shownCountries.indexOfFirst { it.index == letter }.takeIf { it >= 0 }
                        position?.let { linearLayoutManager.scrollToPositionWithOffset(it, 0) }
                    }
                    currentLetter = letter
                } catch (ignore: Exception) {
                }
            }
        })
        // 搜索关键字
        findViewById<AppCompatEditText>(R.id.ed_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null text counts as an empty key, which restores the full list.
                val input = s?.toString() ?: ""
                filterCountries(input)
            }
        })
        findViewById<FontIconTextView>(R.id.clear_keyword).setAntiShakeClickListener {
            // Clearing the field fires the text watcher above, which resets the filter.
            findViewById<AppCompatEditText>(R.id.ed_search).setText("")
        }
        // 国家列表
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter must exist before loadCountries runs, because mCountryPickerAdapter is
        // lateinit and is used there.
        mCountryPickerAdapter = CountryPickerAdapter(this, this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mCountryPickerAdapter
        // 返回
        findViewById<TextView>(R.id.b_back).setAntiShakeClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return com.alsavo.bitmarket.R.layout.activity_select
    }

    override fun onCountrySelected(countryCode: CountryCode) {
        // The choice goes out twice: it is posted on the event_key_country_selected channel and
        // also put in the result intent under index, desc and value before the activity closes.
        LiveDataBus.peekInstance().getTypedChannel("event_key_country_selected", CountryCode::class).postValue(countryCode)
        Logger.logMessage(countryCode.desc + "===" + countryCode.value)
        val data = Intent()
        data.putExtra("index", countryCode.index)
        data.putExtra("desc", countryCode.desc)
        data.putExtra("value", countryCode.value)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readExtras()
        initViews()
        loadCountries()
    }

    @SuppressLint("SetTextI18n")
    open fun loadCountries() {
        // Any failure while opening or parsing the asset is swallowed and leaves the list empty.
        // Search then does nothing, and the side bar finds no letters.
        try {
            assets.open("country.xml").use { inStream ->
                countries =
                    CountryXmlParser.parseCountries(inStream, mNoNumber, mNoChina)
                mCountryPickerAdapter.setCountries(countries)
                shownCountries = countries
                // index is the position in countries. A later country with the same letter
                // keeps the earlier one, so each letter maps to its first position. For
                // example, "A" at 0, 1 and 2 maps to 0.
                var index = 0
                for(country in countries){
                    if(country.index != null && !letterIndex.containsKey(country.index!!)){
                        letterIndex[country.index!!] = index
                    }
                    index++
                }
            }
        } catch (ignored: Exception) {
        }
    }

    companion object Launcher {
        /**
         * Builds the intent whose noNumber and noChina extras readExtras reads back and passes to
         * the country parser.
         */
        fun createIntent(context: Context?, noNumber: Boolean, noChina: Boolean): Intent {
            val intent = Intent(context, SelectCountryCodeActivity::class.java)
            intent.putExtra("noNumber", noNumber)
            intent.putExtra("noChina", noChina)
            return intent
        }
    }
}
