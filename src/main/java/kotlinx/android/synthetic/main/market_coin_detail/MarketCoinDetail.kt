// The views of layout market_coin_detail that CoinInfoFragment reaches by id, as the Android Extensions plugin
// made them.
package kotlinx.android.synthetic.main.market_coin_detail

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R

/**
 * Each getter goes through requireView(), so it throws IllegalStateException whenever the fragment
 * has no view, that is, before onCreateView has returned one or after onDestroyView. Callbacks
 * that may arrive later, such as answers from the network, must read these only while the view
 * exists.
 */
val Fragment.market_coin_image: ImageView get() = requireView().findViewById(R.id.market_coin_image)
val Fragment.market_coin_name: TextView get() = requireView().findViewById(R.id.market_coin_name)
/**
 * Every read searches the fragment's view again instead of returning a stored reference, and a
 * view of another class under the id fails the cast to the declared type.
 */
val Fragment.market_coin_detailName: TextView get() = requireView().findViewById(R.id.market_coin_detailName)
val Fragment.market_coin_issuedDate: TextView get() = requireView().findViewById(R.id.market_coin_issuedDate)
val Fragment.market_coin_issuedPrice: TextView get() = requireView().findViewById(R.id.market_coin_issuedPrice)
val Fragment.market_coin_circulating: TextView get() = requireView().findViewById(R.id.market_coin_circulating)
val Fragment.market_coin_total: TextView get() = requireView().findViewById(R.id.market_coin_total)
/**
 * Website, white paper and the rating fields are plain TextViews like the rest, so callers set
 * their text and click listeners directly.
 */
val Fragment.market_coin_website: TextView get() = requireView().findViewById(R.id.market_coin_website)
val Fragment.market_coin_whitePaper: TextView get() = requireView().findViewById(R.id.market_coin_whitePaper)
val Fragment.market_project_desc: TextView get() = requireView().findViewById(R.id.market_project_desc)
val Fragment.market_level_rating: TextView get() = requireView().findViewById(R.id.market_level_rating)
val Fragment.market_project_rating: TextView get() = requireView().findViewById(R.id.market_project_rating)
val Fragment.market_level_rating_desc: TextView get() = requireView().findViewById(R.id.market_level_rating_desc)
val Fragment.market_coin_warning: TextView get() = requireView().findViewById(R.id.market_coin_warning)
val Fragment.market_tv_rating: TextView get() = requireView().findViewById(R.id.market_tv_rating)
