/*
 * Mutable settings holder for a dialog; nullable strings default to empty and isReady is always
 * true.
 */
package com.albera.core.model

class DialogConfig {
    /**
     * The empty companion gives a DialogConfig.Companion receiver for extension functions.
     */
    companion object;

    var title: String? = ""
    var message: String? = ""
    var tag: String? = ""
    var iconUrl: String? = ""
    var visible = false
    var dismissible = false
    var autoHide = true
    var enabled = false
    var loading = false
    var primaryUrl: String? = ""
    var secondaryUrl: String? = ""
    var actionText: String? = ""
    var label: String? = ""
    var subtitle: String? = ""
    var footer: String? = ""
    var badge: String? = ""
    var style = 1
    var checked = false
    var clickable = false
    var columns = 0
    var rows = 0
    var spacing = 0

    val isReady get() = true
}
