// The views of layout trading_current_entrust_item that EntrustItemView reaches by id.
package kotlinx.android.synthetic.main.trading_current_entrust_item.view

import android.view.View
import android.widget.TextView
import com.albera.bitmarket.widget.AutoSizeThousandsView
import com.albera.bitmarket.widget.ThousandsView
import com.albera.core.widget.DINTextVIew
import com.alsavo.bitmarket.R

/**
 * These search below the receiver view on each read. A view whose subtree lacks the id makes the
 * non-null getter fail.
 */
val View.entrust_item_divider: View get() = findViewById(R.id.entrust_item_divider)
val View.entrust_item_type: TextView get() = findViewById(R.id.entrust_item_type)
val View.entrust_item_side: TextView get() = findViewById(R.id.entrust_item_side)
val View.entrust_item_symbol: TextView get() = findViewById(R.id.entrust_item_symbol)
val View.entrust_item_label_price: TextView get() = findViewById(R.id.entrust_item_label_price)
val View.entrust_item_label_quantity: TextView get() = findViewById(R.id.entrust_item_label_quantity)
/**
 * Price is an AutoSizeThousandsView, quantity a ThousandsView and progress a DINTextVIew, so code
 * that sets them uses those classes' members, and a layout that puts another widget under any of
 * these ids fails the cast.
 */
val View.entrust_item_price: AutoSizeThousandsView get() = findViewById(R.id.entrust_item_price)
val View.entrust_item_quantity: ThousandsView get() = findViewById(R.id.entrust_item_quantity)
val View.entrust_item_progress: DINTextVIew get() = findViewById(R.id.entrust_item_progress)
val View.entrust_item_time: TextView get() = findViewById(R.id.entrust_item_time)
val View.entrust_item_cancel: TextView get() = findViewById(R.id.entrust_item_cancel)
