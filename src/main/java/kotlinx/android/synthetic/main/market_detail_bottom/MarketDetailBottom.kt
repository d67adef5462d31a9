// The views of layout market_detail_bottom that BottomFragment reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_detail_bottom

import androidx.fragment.app.Fragment
import com.albera.bitmarket.widget.WrapContentViewPager
import com.alsavo.bitmarket.R
import com.google.android.material.tabs.TabLayout

val Fragment.detail_bottom_pager: WrapContentViewPager get() = requireView().findViewById(R.id.detail_bottom_pager)
val Fragment.detail_bottom_tabs: TabLayout get() = requireView().findViewById(R.id.detail_bottom_tabs)
