package com.albera.bitmarket.config

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.albera.core.util.LocalStore

/**
 * The app's own settings: the currency that amounts are shown in, the day/night mode and when the
 * message centre was last opened (seconds). `submit` stores them.
 */
class SysConfig(var rate: String) {

    var dayNightMode: Int = AppCompatDelegate.MODE_NIGHT_NO

    var msgUpdatetime: Long = 0

    fun submit(context: Context) {
        LocalStore.getInstance().apply {
            putConfig(KEY_RATE, rate)
            putConfig(KEY_DAY_NIGHT_MODE, dayNightMode.toString())
            putConfig(KEY_MSG_UPDATE_TIME, msgUpdatetime.toString())
        }
    }

    companion object {
        private const val KEY_RATE = "sys_rate"
        private const val KEY_DAY_NIGHT_MODE = "sys_day_night_mode"
        private const val KEY_MSG_UPDATE_TIME = "sys_msg_update_time"

        /**
         * The stored settings; a currency never chosen is [defaultRate].
         */
        fun load(defaultRate: String): SysConfig {
            val store = LocalStore.getInstance()
            return SysConfig(store.getConfig(KEY_RATE).takeUnless { it.isNullOrEmpty() } ?: defaultRate).apply {
                store.getConfig(KEY_DAY_NIGHT_MODE)?.toIntOrNull()?.let { dayNightMode = it }
                store.getConfig(KEY_MSG_UPDATE_TIME)?.toLongOrNull()?.let { msgUpdatetime = it }
            }
        }
    }
}
