// The views of layout market_home_list that HomeListFragment reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_home_list

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R

val Fragment.home_list_root: LinearLayout get() = requireView().findViewById(R.id.home_list_root)
val Fragment.home_list_title: TextView get() = requireView().findViewById(R.id.home_list_title)
val Fragment.home_list_area: TextView get() = requireView().findViewById(R.id.home_list_area)
val Fragment.home_list_container: LinearLayout get() = requireView().findViewById(R.id.home_list_container)
