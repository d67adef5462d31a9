// The views of layout account_assets_frag that AssetsFragment2 reaches by id, as the Android
// Extensions plugin made them.
package kotlinx.android.synthetic.main.account_assets_frag

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.albera.bitmarket.biz.market.widget.VerticalSwipeRefreshLayout
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout

val Fragment.account_assets_swipe_refresh: VerticalSwipeRefreshLayout get() = requireView().findViewById(R.id.account_assets_swipe_refresh)
val Fragment.account_assets_tabs: TabLayout get() = requireView().findViewById(R.id.account_assets_tabs)
val Fragment.account_assets_pager: ViewPager get() = requireView().findViewById(R.id.account_assets_pager)
