package com.albera.bitmarket.biz.account.preference.config.source

import android.content.Context

/**
 * Contract: options, a pending selection that select changes, and apply, which commits it and
 * reports whether it changed.
 */
interface PreferenceSource<T : Any> {
    fun reset()
    fun getTitle(context: Context): String
    fun apply(context: Context): Boolean
    fun getOptions(): List<T>
    fun getSelected(): T
    fun select(context: Context, selected: T)
}
