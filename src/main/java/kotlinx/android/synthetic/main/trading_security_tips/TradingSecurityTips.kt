// The views of layout trading_security_tips that its users reach by id, as the Android Extensions
// plugin made them.
package kotlinx.android.synthetic.main.trading_security_tips

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.albera.core.widget.FontIconDrawableTextView
import com.alsavo.bitmarket.R

/**
 * Each getter searches the activity's content view on every read. It works only after this layout
 * is set as the content view and fails when the id is missing.
 */
val Activity.security_tips_close: View get() = findViewById(R.id.security_tips_close)
val Activity.security_tips_title: TextView get() = findViewById(R.id.security_tips_title)
val Activity.security_tips_sub_title: TextView get() = findViewById(R.id.security_tips_sub_title)
val Activity.security_tips_identify: View get() = findViewById(R.id.security_tips_identify)
val Activity.security_tips_identify_level: TextView get() = findViewById(R.id.security_tips_identify_level)
/**
 * Both status fields are FontIconDrawableTextViews. The identify and safe rows are plain Views, so
 * only View members such as clicks apply to them.
 */
val Activity.security_tips_identify_status: FontIconDrawableTextView get() = findViewById(R.id.security_tips_identify_status)
val Activity.security_tips_safe: View get() = findViewById(R.id.security_tips_safe)
val Activity.security_tips_safe_status: FontIconDrawableTextView get() = findViewById(R.id.security_tips_safe_status)
