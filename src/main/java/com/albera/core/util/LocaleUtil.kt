package com.albera.core.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Context / [Locale] helpers for locale overrides.
 */
object LocaleUtil {
    /**
     * Sets [locale] as default and creates a context whose resources use it.
     */
    fun wrapContextWithLocale(context: Context, locale: Locale): Context {
        // This changes the process-wide default locale as well as the returned context.
        Locale.setDefault(locale)
        val resources = context.resources
        // The change is made on a copy, so the source context's configuration stays as it was.
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
