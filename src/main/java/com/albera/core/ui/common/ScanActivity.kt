/*
 * Barcode scanning screen that reuses the capture activity unchanged.
 */
package com.albera.core.ui.common

import com.journeyapps.barcodescanner.CaptureActivity

class ScanActivity : CaptureActivity()
