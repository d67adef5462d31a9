/*
 * Supplies two pages, each a HomeListFragment built with its own number.
 */
package com.albera.bitmarket.biz.market.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PagerAdapter(fragment: HomeFragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Position 0 gets 161, and every other position gets 162.
        return if (position == 0) {
            HomeListFragment.createInstance(161)
        } else {
            HomeListFragment.createInstance(162)
        }
    }
}
