package com.albera.core.widget

import com.google.android.material.tabs.TabLayout

/**
 * A tab listener whose callbacks do nothing, so callers override only the ones they need.
 */
open class TabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
