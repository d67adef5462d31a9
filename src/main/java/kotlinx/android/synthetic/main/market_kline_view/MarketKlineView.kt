// The views of layout market_kline_view that KlineViewFragment reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_kline_view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.albera.bitmarket.widget.InteractiveKLineLayout
import com.alsavo.bitmarket.R

val Fragment.kline_layout: InteractiveKLineLayout get() = requireView().findViewById(R.id.kline_layout)
val Fragment.kline_ma: TextView get() = requireView().findViewById(R.id.kline_ma)
val Fragment.kline_left_loading: View get() = requireView().findViewById(R.id.kline_left_loading)
val Fragment.kline_view_loading: View? get() = view?.findViewById(R.id.kline_view_loading)
