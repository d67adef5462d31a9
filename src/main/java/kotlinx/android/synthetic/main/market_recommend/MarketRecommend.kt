// The views of layout market_recommend that RecCoinsFragment reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_recommend

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.albera.bitmarket.biz.market.widget.RecommendItemView
import com.alsavo.bitmarket.R

/**
 * These go through requireView() and throw IllegalStateException when the fragment has no view.
 */
val Fragment.spot_rec_btc: RecommendItemView get() = requireView().findViewById(R.id.spot_rec_btc)
val Fragment.spot_rec_eth: RecommendItemView get() = requireView().findViewById(R.id.spot_rec_eth)
val Fragment.spot_rec_doge: RecommendItemView get() = requireView().findViewById(R.id.spot_rec_doge)
val Fragment.spot_rec_shib: RecommendItemView get() = requireView().findViewById(R.id.spot_rec_shib)
val Fragment.spot_rec_dot: RecommendItemView get() = requireView().findViewById(R.id.spot_rec_dot)
val Fragment.spot_rec_bmx: RecommendItemView get() = requireView().findViewById(R.id.spot_rec_bmx)
val Fragment.spot_rec_add_selected: TextView get() = requireView().findViewById(R.id.spot_rec_add_selected)
/**
 * Unlike the others, this getter goes through the nullable view, so it answers null instead of
 * throwing when read before the view exists or after it is destroyed, and callers must handle
 * null, for example with ?.
 */
val Fragment.spot_rec_add_loading: View? get() = view?.findViewById(R.id.spot_rec_add_loading)
