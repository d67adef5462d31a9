// The views of layout market_remind_item that RemindsAdapter reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_remind_item.view

import android.view.View
import android.widget.TextView
import com.albera.core.widget.FontIconDrawableTextView
import com.albera.core.widget.FontIconTextView
import com.alsavo.bitmarket.R

val View.remind_name: FontIconDrawableTextView get() = findViewById(R.id.remind_name)
val View.remind_price: TextView get() = findViewById(R.id.remind_price)
val View.remind_delete: FontIconTextView get() = findViewById(R.id.remind_delete)
