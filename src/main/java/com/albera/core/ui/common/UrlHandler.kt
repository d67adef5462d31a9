/*
 * Contract for handling a URL; returns true when it was handled.
 */
package com.albera.core.ui.common

import android.content.Context

interface UrlHandler {

    fun handleUrl(context: Context, url: String): Boolean
}
