/*
 * Hosts two contract asset pages in a ViewPager2 with a pair of text tabs and keeps the tab
 * highlight in step with the visible page. Page 0 is a ContractFragment and page 1 is a
 * UContractFragment; both are created once and handed to the adapter, which returns those same
 * instances and can ask both to redraw. A page can change by a swipe, by a tab tap, or by an
 * IndexPair posted on an event channel, and each path ends in updateTabs. Because the adapter is
 * built on this fragment, the pages are its children, so their grandparent is this fragment's
 * parent.
 */
package com.albera.bitmarket.biz.account.assets

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.assets.model.IndexPair
import com.albera.core.event.LiveDataBus
import com.albera.core.ext.NumberUtil
import com.albera.core.ui.BaseFragment
import com.albera.core.util.DebouncedClickListener

class ContractTabFragment : BaseFragment() {
    /**
     * Kept so that refreshPages can reach both page instances; it is null until setupViewPager
     * runs.
     */
    private var pagerAdapter: ContractTabViewPageAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.account_asset_countract_tab
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only pairs whose first value is 2 are handled: (2, 0) shows page 0 and (2, any other
        // value) shows page 1. Observing with viewLifecycleOwner removes the observer when the
        // view goes.
        LiveDataBus.getInstance()
            .getTypedChannel("event_key_switch_earn_frag_tab", IndexPair::class)
            .observe(viewLifecycleOwner) { pair ->
                if (pair.first == 2) {
                    if (pair.second == 0) {
                        //US
                        requireView()
                            .findViewById<ViewPager2>(R.id.vp_contract).setCurrentItem(
                                0, true
                            )
                        updateTabs(0)
                    } else {
                        //coinB
                        requireView()
                            .findViewById<ViewPager2>(R.id.vp_contract).setCurrentItem(
                                1, true
                            )

                        updateTabs(1)

                    }
                }

            }
        // The pager, its adapter and the tab listeners are all set up here, after the event
        // observer.
        setupViewPager()
    }

    fun setupViewPager() {
        requireView().findViewById<TextView>(R.id.tv_tab_u_contract).isSelected = true

        // Clearing the adapter first detaches the pages from an earlier setup before new ones are
        // installed.
        requireView().findViewById<ViewPager2>(R.id.vp_contract).adapter = null
        // With state saving off, the pager does not restore its saved page state and starts from
        // the fresh adapter.
        requireView().findViewById<ViewPager2>(R.id.vp_contract).isSaveEnabled = false
        // Both pages are built here rather than in createFragment, so the adapter keeps references
        // it can refresh later.
        pagerAdapter = ContractTabViewPageAdapter(
            this,
            ContractFragment(),
            UContractFragment()
        )

        requireView().findViewById<ViewPager2>(R.id.vp_contract).adapter = pagerAdapter
        requireView().findViewById<ViewPager2>(R.id.vp_contract)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Keeps the tabs right on swipes; tab taps also call updateTabs directly,
                    // which repeats the same settings with the same result.
                    updateTabs(position)
                }
            })
        requireView().findViewById<TextView>(R.id.tv_tab_u_contract)
            .setOnClickListener(DebouncedClickListener({
                requireView()
                    .findViewById<ViewPager2>(R.id.vp_contract).setCurrentItem(
                        0,
                        true
                    )
                updateTabs(0)
            }))
        requireView().findViewById<TextView>(R.id.tv_tab_c_contract)
            .setOnClickListener(DebouncedClickListener({
                requireView()
                    .findViewById<ViewPager2>(R.id.vp_contract).setCurrentItem(
                        1,
                        true
                    )
                updateTabs(1)
            }))

    }

    /**
     * Sets the selected state and styled text on both tabs so that one is highlighted and the
     * other plain; positions other than 0 and 1 change nothing.
     */
    private fun updateTabs(position: Int) {
        if (position == 0) {
            requireView().findViewById<TextView>(R.id.tv_tab_u_contract).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_tab_u_contract).text = NumberUtil.selectedTabText(
                resources.getText(R.string.account_assets_u_contract_future)
            )
            requireView().findViewById<TextView>(R.id.tv_tab_c_contract).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_tab_c_contract)
                .text = NumberUtil.unselectedTabText(
                resources.getText(R.string.account_assets_c_contract_future)
            )
        } else if (position == 1) {
            requireView().findViewById<TextView>(R.id.tv_tab_c_contract).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_tab_c_contract).text = NumberUtil.selectedTabText(
                resources.getText(R.string.account_assets_c_contract_future)
            )
            requireView().findViewById<TextView>(R.id.tv_tab_u_contract).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_tab_u_contract)
                .text = NumberUtil.unselectedTabText(
                resources.getText(R.string.account_assets_u_contract_future)
            )
        }
    }

    fun refreshPages() {
        // Redraws both pages from their current data without fetching again; it does nothing
        // before setupViewPager.
        pagerAdapter?.refreshFragments()
    }

    /**
     * Hands back the same two fragment instances from every createFragment call, rather than
     * building new ones.
     */
    class ContractTabViewPageAdapter(
        parentFragment: Fragment ,
        contractFragment: ContractFragment,
        uContractFragment: UContractFragment
    ) :
        FragmentStateAdapter(parentFragment) {
        private var contractFragment: ContractFragment? = null
        private var uContractFragment: UContractFragment? = null

        fun refreshFragments() {
            // Both fields are assigned in init from non-null parameters and never set again, so
            // these calls reach the instances the pager shows.
            contractFragment!!.refreshList()
            uContractFragment!!.refreshList()
        }

        override fun getItemCount(): Int {
            return 2
        }

        init {
            this.contractFragment = contractFragment
            this.uContractFragment = uContractFragment
        }

        override fun createFragment(position: Int): Fragment {
            // Any position other than 0 returns uContractFragment.
            return if (position == 0) {
                contractFragment!!
            } else {
                uContractFragment!!
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            System.out.println("----onAttachedToRecyclerView-----")
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            System.out.println("----onAttachedToRecyclerView-----")
        }
    }
}
