// The views of layout trading_security_dialog that its users reach by id, as the Android Extensions
// plugin made them.
package kotlinx.android.synthetic.main.trading_security_dialog.view

import android.view.View
import android.widget.TextView
import com.alsavo.bitmarket.R

val View.security_dialog_auth: View get() = findViewById(R.id.security_dialog_auth)
val View.security_dialog_auth_title: TextView get() = findViewById(R.id.security_dialog_auth_title)
val View.security_dialog_ga: View get() = findViewById(R.id.security_dialog_ga)
