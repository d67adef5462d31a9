/*
 * Shows a single-choice list for one kind of preference, picked by the "key_pre" int extra.
 * onCreate sets the proxy's type, then inflates one row per option and puts a check icon on the
 * row equal to the current selection. Tapping a row moves the check, records the choice in the
 * proxy and refreshes the toolbar title. Choices stay pending in the proxy until back is pressed,
 * and apply decides whether anything is committed. setType has to run before any other proxy call,
 * because the proxy's delegate is lateinit.
 */
package com.albera.bitmarket.biz.account.preference.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R
import com.albera.bitmarket.biz.account.preference.SettingActivity
import com.albera.bitmarket.biz.account.preference.config.source.PreferenceProxy
import com.albera.core.ui.BaseActivity
import com.albera.core.util.language.DescribedItem
import com.albera.core.widget.FontIconDrawableTextView

class PreferenceSelectActivity : BaseActivity() {
    private val inflater by lazy { LayoutInflater.from(this) }
    /**
     * Row that currently shows the check icon. markIfSelected sets it while rows are built, and
     * selectItem moves it on each tap.
     */
    private lateinit var checkedItem: FontIconDrawableTextView

    private val preferenceProxy: PreferenceProxy by lazy {
        PreferenceProxy()
    }

    private fun addPreferenceItems(dataList: List<DescribedItem>) {
        val listView = findViewById<LinearLayout>(R.id.per_list)
        // Rows are inflated with attachToRoot false and then added explicitly, so they keep the
        // list's layout params and keep the order of getOptions.
        dataList.forEach { data ->
            val itemView = inflater.inflate(
                    com.alsavo.bitmarket.R.layout.account_per_item,
                    findViewById(R.id.per_list),
                    false
            )
            itemView.findViewById<FontIconDrawableTextView>(R.id.pre_item).text = data.getDesc()
            markIfSelected(itemView, data)
            // The check moves first, then the pending value changes, then the title is rebuilt
            // from that new pending value.
            itemView.setOnClickListener {
                itemView.findViewById<FontIconDrawableTextView>(R.id.pre_item).also {
                    selectItem(it)
                }
                preferenceProxy.select(this, data)
                updateTitle()
            }
            listView.addView(itemView)
        }
    }

    /**
     * The old row is cleared before the new one is marked. When the same row is tapped again, it
     * ends up checked.
     */
    private fun selectItem(checked: FontIconDrawableTextView) {
        checkedItem.setCompoundIcons(0, 0, 0, 0)
        checked.setCompoundIcons(0, 0, com.alsavo.bitmarket.R.string.app_icon_check, 0)
        checkedItem = checked
    }

    private fun markIfSelected(itemView: View, data: DescribedItem) {
        // This relies on the option's equals, so CurrencyInfo rows match by code and not by
        // instance.
        if (preferenceProxy.getSelected() == data) {
            checkedItem = itemView.findViewById(R.id.pre_item)
            itemView.findViewById<FontIconDrawableTextView>(R.id.pre_item).setCompoundIcons(0, 0, com.alsavo.bitmarket.R.string.app_icon_check, 0)
        }
    }

    /**
     * For language, the proxy builds the title in the pending locale, so it changes as soon as a
     * row is tapped.
     */
    private fun updateTitle() {
        findViewById<Toolbar>(R.id.pre_toolbar).title = preferenceProxy.getTitle(this)
    }

    override fun onBackPressed() {
        // apply returns true only when the pending value differs from the stored one and has just
        // been committed.
        if (preferenceProxy.apply(this)) {
            // Every other activity the application tracks is finished. A fresh SettingActivity
            // flagged with "key_per_change" is then started, and this screen closes.
            MyApplication.getInstance().activities.forEach {
                if (it != this) {
                    it.finish()
                }
            }
            Intent(this, SettingActivity::class.java).apply {
                putExtra("key_per_change", true)
            }.also {
                startActivity(it)
            }
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alsavo.bitmarket.R.layout.account_per_list)
        setupToolbar(findViewById<Toolbar>(R.id.pre_toolbar))
        preferenceProxy.let { proxy ->
            proxy.setType(intent.getIntExtra("key_pre", 177))
            addPreferenceItems(proxy.getOptions())
        }
        updateTitle()
    }

    companion object {
        /**
         * Entry point. type must be one of the values PreferenceProxy.setType accepts, or onCreate
         * throws.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, PreferenceSelectActivity::class.java)
            intent.putExtra("key_pre", type)
            context.startActivity(intent)
        }
    }

}
