// The views of layout account_login_scan_qrcode that its users reach by id, as the Android Extensions
// plugin made them.
package kotlinx.android.synthetic.main.account_login_scan_qrcode

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.albera.core.widget.scanner.ScannerView
import com.alsavo.bitmarket.R

val Activity.scan_qr_scanner_view: ScannerView get() = findViewById(R.id.scan_qr_scanner_view)
val Activity.scan_qr_code_toolbar: Toolbar get() = findViewById(R.id.scan_qr_code_toolbar)
val Activity.btn_gallery: View get() = findViewById(R.id.btn_gallery)
val Activity.qrcode_scan_loading: View get() = findViewById(R.id.qrcode_scan_loading)
