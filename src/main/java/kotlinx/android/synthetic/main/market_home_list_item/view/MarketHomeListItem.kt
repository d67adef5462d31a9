// The views of layout market_home_list_item that HomeListFragment reaches by id, as the Android Extensions
// plugin made them.
package kotlinx.android.synthetic.main.market_home_list_item.view

import android.view.View
import android.widget.TextView
import com.alsavo.bitmarket.R

val View.home_list_item_symbol_name: TextView get() = findViewById(R.id.home_list_item_symbol_name)
val View.home_list_item_price: TextView get() = findViewById(R.id.home_list_item_price)
val View.home_list_item_rate: TextView get() = findViewById(R.id.home_list_item_rate)
val View.home_list_item_percent: TextView get() = findViewById(R.id.home_list_item_percent)
