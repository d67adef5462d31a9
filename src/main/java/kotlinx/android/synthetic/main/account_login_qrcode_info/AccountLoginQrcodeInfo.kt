// The views of layout account_login_qrcode_info that its users reach by id, as the Android Extensions
// plugin made them.
package kotlinx.android.synthetic.main.account_login_qrcode_info

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alsavo.bitmarket.R

/**
 * Each read looks the id up in the activity's content view again; before setContentView with this
 * layout, or when the id is absent, the non-null getter fails instead of returning null.
 */
val Activity.qrcode_info_toolbar: Toolbar get() = findViewById(R.id.qrcode_info_toolbar)
/**
 * Typed View, so only View members such as visibility apply without a cast.
 */
val Activity.qrcode_login_loading: View get() = findViewById(R.id.qrcode_login_loading)
val Activity.qrcode_info_tv_cancel: TextView get() = findViewById(R.id.qrcode_info_tv_cancel)
val Activity.qrcode_info_tv_confirm: TextView get() = findViewById(R.id.qrcode_info_tv_confirm)
val Activity.tv_qrcode_info_ip_address_content: TextView get() = findViewById(R.id.tv_qrcode_info_ip_address_content)
val Activity.tv_qrcode_info_address_content: TextView get() = findViewById(R.id.tv_qrcode_info_address_content)
val Activity.tv_qrcode_info_device_content: TextView get() = findViewById(R.id.tv_qrcode_info_device_content)
