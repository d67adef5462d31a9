// The views of layout market_complete that CompleteFragment reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_complete

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R

val Fragment.complete_container: LinearLayout get() = requireView().findViewById(R.id.complete_container)
