// The views of layout view_depth_item that its users reach by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.view_depth_item.view

import android.view.View
import android.widget.TextView
import com.alsavo.bitmarket.R

val View.depth_bg: View get() = findViewById(R.id.depth_bg)
val View.depth_start_label: TextView get() = findViewById(R.id.depth_start_label)
val View.depth_end_label: TextView get() = findViewById(R.id.depth_end_label)
