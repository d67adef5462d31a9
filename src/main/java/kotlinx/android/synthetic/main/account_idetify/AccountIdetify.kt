// The views of layout account_idetify that IdentityActivity reaches by id, as the Android Extensions
// plugin made them.
package kotlinx.android.synthetic.main.account_idetify

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R

val Activity.identify_toolbar: Toolbar get() = findViewById(R.id.identify_toolbar)
val Activity.identity_current_level: TextView get() = findViewById(R.id.identity_current_level)
val Activity.identity_level1: TextView get() = findViewById(R.id.identity_level1)
val Activity.identity_level2: TextView get() = findViewById(R.id.identity_level2)
val Activity.identity_failed_reason: TextView get() = findViewById(R.id.identity_failed_reason)
