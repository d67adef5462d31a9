// The views of layout account_idetify_advanced that IdentityAdvancedFragment reaches by id, as the
// Android Extensions plugin made them.
package kotlinx.android.synthetic.main.account_idetify_advanced

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alsavo.bitmarket.R

val Fragment.identify_advanced_verify: TextView get() = requireView().findViewById(R.id.identify_advanced_verify)
val Fragment.identify_advanced_verify_review: TextView get() = requireView().findViewById(R.id.identify_advanced_verify_review)
val Fragment.identify_advanced_verified: TextView get() = requireView().findViewById(R.id.identify_advanced_verified)
val Fragment.identify_advanced_btc: TextView get() = requireView().findViewById(R.id.identify_advanced_btc)
val Fragment.identify_advanced_level: TextView get() = requireView().findViewById(R.id.identify_advanced_level)
