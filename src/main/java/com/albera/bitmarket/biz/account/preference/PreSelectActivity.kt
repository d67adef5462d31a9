/*
 * Shows a single-choice list of either languages or display currencies, picked by the int extra
 * key_pre (177 for languages, 178 for currencies), and saves the choice only when back is pressed.
 * Each row is inflated from the same item layout. The row matching the current value gets a check
 * icon and is kept in selectedItem; a tap moves the check and records the pending choice in
 * localeConfig or selectedRate. On back, saveSelection compares the pending choice with the stored
 * one. If they differ, the new value is stored, every other tracked activity is finished and
 * SettingActivity is reopened with key_per_change set.
 */
package com.albera.bitmarket.biz.account.preference

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R
import com.albera.bitmarket.MyApplication
import com.albera.bitmarket.R.id as ViewIds
import com.albera.bitmarket.util.AppRestarter
import com.albera.bitmarket.config.SysConfig
import com.albera.core.BaseApplication
import com.albera.core.api.ApiUrls
import com.albera.core.api.http.ClientSession
import com.albera.core.api.http.HttpManager
import com.albera.core.model.LocaleConfig
import com.albera.core.ui.BaseActivity
import com.albera.core.util.AccountStore
import com.albera.core.util.ActivityUtils
import com.albera.core.util.EventBus
import com.albera.core.util.LocaleUtils
import com.albera.core.widget.FontIconDrawableTextView
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.Locale

class PreSelectActivity : BaseActivity() {

    private lateinit var inflater: LayoutInflater
    /**
     * A missing extra gives 177 (languages); any value other than 177 or 178 leaves the list
     * empty, and saveSelection then never reports a change.
     */
    private var preKey = 177
    private var localeConfig: LocaleConfig? = null
    /**
     * This is only assigned when a listed item matches the current value. setCheckedItem checks
     * whether it has been assigned before reading it.
     */
    private lateinit var selectedItem: FontIconDrawableTextView
    private var selectedRate: String? = null

    companion object {
        /**
         * The key must be 177 or 178 for any list to be shown.
         */
        fun start(context: Context, key: Int) {
            val intent = Intent(context, PreSelectActivity::class.java)
            intent.putExtra("key_pre", key)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_per_list)
        val toolbar =
            findViewById<Toolbar>(ViewIds.pre_toolbar).apply { setupToolbar(this) }

        inflater = LayoutInflater.from(this)

        preKey = intent.getIntExtra("key_pre", 177)
        when {
            preKey == 177 -> {
                toolbar.title = getString(R.string.language)
                populateLocales()
            }
            preKey == 178 -> {
                toolbar.title = getString(R.string.settings_button_currency)
                populateRates()
            }
        }
    }

    /**
     * Starts from the application's current locale, so an untouched selection compares equal in
     * saveSelection. Rows are matched with ==, which calls LocaleConfig.equals.
     */
    private fun populateLocales() {
        val localeConfig = BaseApplication.getInstance().getLocaleConfig()
        this.localeConfig = localeConfig

        for (config in LocaleUtils.getLocales()) {
            val view = inflater.inflate(
                R.layout.account_per_item, findViewById(ViewIds.per_list), false
            ).apply { findViewById<TextView>(ViewIds.pre_item).text = config.desc }

            if (localeConfig == config) {
                selectedItem = view.findViewById(ViewIds.pre_item)
                view.findViewById<FontIconDrawableTextView>(ViewIds.pre_item)
                    .setDrawables(0, 0, R.string.app_icon_check, 0)
            }

            view.setOnClickListener {
                setCheckedItem(view.findViewById(ViewIds.pre_item))
                // Only previews the language on the toolbar; nothing is stored until back is
                // pressed.
                applyLocale(config)
            }

            findViewById<LinearLayout>(ViewIds.per_list).addView(view)
        }
    }

    /**
     * The five currency codes are fixed here. If the stored rate is none of them, no row starts
     * checked and selectedItem stays unassigned until a tap.
     */
    private fun populateRates() {
        val rate = arrayOf("USD", "CNY", "JPY", "RUB", "HKD")
        selectedRate = MyApplication.getInstance().config.rate
        for (c in rate) {
            val view = inflater.inflate(
                R.layout.account_per_item, findViewById(ViewIds.per_list), false
            ).apply { findViewById<TextView>(ViewIds.pre_item).text = c }

            if (selectedRate == c) {
                selectedItem = view.findViewById(ViewIds.pre_item)
                view.findViewById<FontIconDrawableTextView>(ViewIds.pre_item)
                    .setDrawables(0, 0, R.string.app_icon_check, 0)
            }

            view.setOnClickListener {
                setCheckedItem(view.findViewById(ViewIds.pre_item))
                // Example: stored rate USD, user taps JPY, then presses back; cfg.rate USD differs
                // from JPY, so JPY is submitted and the app returns to settings.
                selectedRate = c
            }

            findViewById<LinearLayout>(ViewIds.per_list).addView(view)
        }
    }

    /**
     * Clears the icon on the previous row if there is one, checks the new row and makes it
     * current, so one row shows the check after any tap.
     */
    private fun setCheckedItem(checked: FontIconDrawableTextView) {
        if (::selectedItem.isInitialized) selectedItem.setDrawables(0, 0, 0, 0)
        checked.setDrawables(0, 0, R.string.app_icon_check, 0)
        selectedItem = checked
    }

    /**
     * Builds a copy of the current configuration with the chosen locale and reads the title from a
     * context made with it. The toolbar then shows the title in the new language while the
     * activity's own resources stay unchanged.
     */
    private fun applyLocale(local: LocaleConfig) {
        val configuration: Configuration = Configuration(resources.configuration)
        configuration.setLocale(Locale(local.language, local.country))

        val currentResources: Resources =
            createConfigurationContext(configuration).resources
        findViewById<Toolbar>(ViewIds.pre_toolbar).apply {
            title = currentResources.getString(R.string.language)
        }

        localeConfig = local
    }

    /**
     * Returns true only when the pending choice differs from the stored value; an unchanged choice
     * writes nothing.
     */
    private fun saveSelection(): Boolean {
        var changed = false
        if (preKey == 177) {
            if (BaseApplication.getInstance().getLocaleConfig() != localeConfig) {
                changed = true
                // Errors while disconnecting or posting are printed and ignored, so the locale is
                // still saved and the app restarted. A null localKey skips the server sync.
                try {
                    val localKey = localeConfig?.localKey
                    if (localKey != null) {
                        ClientSession.getInstance().disconnect()
                        EventBus.getInstance().post(LocaleSyncTask(localKey))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                localeConfig?.let { BaseApplication.getInstance().setLocaleConfig(it) }
                ActivityUtils.setLocale(this, localeConfig?.locale)
                AppRestarter.restart()
            }
        } else if (preKey == 178) {
            val cfg: SysConfig = MyApplication.getInstance().config
            if (cfg.rate != selectedRate) {
                changed = true
                cfg.rate = selectedRate
                cfg.submit(MyApplication.getInstance())
            }
        }
        return changed
    }

    override fun onBackPressed() {
        val changed = saveSelection()
        if (changed) {
            // Finishes every tracked activity except this one, so no open screen keeps the old
            // language or currency, then opens a fresh SettingActivity.
            val iterator = MyApplication.getInstance().activities.iterator()
            while (iterator.hasNext()) {
                val activity = iterator.next()
                if (activity != this) {
                    activity.finish()
                }
            }

            val intent = Intent(this, SettingActivity::class.java)
            intent.putExtra("key_per_change", true)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    // Syncs the chosen language and the push client id with the server
    private class LocaleSyncTask(private val localKey: String) : Runnable {
        /**
         * Makes two blocking POSTs in turn, so it cannot run on the main thread, and any failure
         * from execute escapes run. Each response is closed unread. For localKey k the first URL
         * ends in /user-center/user/ext/lang?local=k and its body is {"local":"k"}.
         */
        override fun run() {
            val json = "{\"local\":\"$localKey\"}"
            val url = ApiUrls.baseUrl + "/user-center/user/ext/lang?local=$localKey"

            val request = Request.Builder().url(url)
                .post(json.toRequestBody()).build()
            HttpManager.getInstance().client.newCall(request).execute().close()

            // Picks the logged-in or logged-out endpoint from AccountStore.isLogged. Both send the
            // same client id, with type 1, in the query and in the JSON body.
            val api =
                if (AccountStore.isLogged()) "/notification/getui/clientid/sync/logged?clientId=${ApiUrls.clientIdProvider.clientId}&type=1" else "/notification/getui/clientid/sync/unlogged?clientId=${ApiUrls.clientIdProvider.clientId}&type=1"
            val req2 = ApiUrls.baseUrl + api
            val json2 = "{\"clientId\":\"${ApiUrls.clientIdProvider.clientId}\",\"type\":\"1\"}"
            val request2 = Request.Builder().url(req2).post(json2.toRequestBody()).build()
            HttpManager.getInstance().client.newCall(request2).execute().close()
        }
    }
}
