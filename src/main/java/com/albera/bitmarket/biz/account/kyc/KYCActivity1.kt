/*
 * Hosts the two KYC steps in one container: OCRFragment comes first, then FaceFragment is added on
 * top while the OCR fragment is hidden. step records which one is showing, survives recreation
 * through the saved state and decides whether back returns to OCR or leaves the activity.
 */
package com.albera.bitmarket.biz.account.kyc

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.alsavo.bitmarket.R
import com.albera.bitmarket.R.id as ViewIds
import com.albera.core.ui.BaseActivity

class KYCActivity1 : BaseActivity() {
    /**1证件识别 2人脸识别 */
    private var step = 0
    private val ocrFragment: OCRFragment by lazy {
        // Looking up the tag first reuses the fragment the manager restored after recreation
        // instead of creating a second one.
        supportFragmentManager.findFragmentByTag("ocr") as? OCRFragment ?: OCRFragment()
    }
    /**
     * Only read by showOcrFragment, which runs only when step is 2, after startFaceFragment or
     * onCreate has assigned it.
     */
    private lateinit var mFaceFragment: FaceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_kyc1)

        val toolbar = findViewById<Toolbar>(ViewIds.kyc1_toolbar)
        setupToolbar(toolbar)

        // Only a fresh start adds the OCR fragment, because on restore the fragment manager has
        // already re-added its fragments.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.kyc1_container, ocrFragment, "ocr")
                .commit()
            step = 1
        } else {
            // A missing key falls back to the OCR step.
            step = savedInstanceState.getInt("step", 1)
            if (step == 2) mFaceFragment = supportFragmentManager.findFragmentByTag("face") as FaceFragment
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("step", step)
    }

    private fun showOcrFragment() {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            .show(ocrFragment)
            .remove(mFaceFragment)
            .commit()
        step = 1
    }

    /**
     * Hides rather than removes the OCR fragment, so that going back shows it with its existing
     * state.
     */
    fun startFaceFragment(ocrOrderNo: String) {
        mFaceFragment = FaceFragment.newInstance(ocrOrderNo)
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .hide(ocrFragment)
            .add(R.id.kyc1_container, mFaceFragment, "face")
            .commit()
        step = 2
    }

    override fun onBackPressed() {
        if (step == 2) {
            showOcrFragment()
        } else {
            super.onBackPressed()
        }
    }


}
