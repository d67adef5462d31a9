/*
 * Shows the user's identity verification level and a confirm button whose state depends on a KYC
 * status code. The first render uses the status from the "arg_kyc_status" intent extra. After
 * that, each successful result from KycViewModel's userKycInfoLiveData renders again through
 * updateUi. The confirm button opens KycGuideStepsActivity with request code 1002. When that
 * returns RESULT_OK, this screen reloads the info through the view model and reports RESULT_OK to
 * its own caller. For status 3, the comma-separated audit codes become localized lines, and K_413
 * gets an underlined clickable tail.
 */
package com.alsavo.kyc_ixrerex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.alsavo.kyc_ixrerex.bean.UserKycInfo
import com.albera.core.util2.setAntiShakeClickListener as onSingleClick
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseActivity

class KycGuideActivity : BaseActivity() {

    private lateinit var mToolBar: Toolbar

    private lateinit var mLevelTv: TextView
    private lateinit var mErrorTv: TextView
    private lateinit var mConfirmTv: TextView
    private lateinit var mLevel1Txt: TextView
    private lateinit var mLevel1Icon: TextView

    /**
     * Read once in onCreate. It is 0 when the extra is absent, which renders the level-0 screen
     * with an enabled verify button.
     */
    private var kycStatus: Int = 0
    /**
     * Assigned in initViewModel before anything else uses it.
     */
    private var viewModel: KycViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kycj_act_identity_verification_guide)

        kycStatus = intent.getIntExtra("arg_kyc_status",0)

        // LiveData only delivers to an observer once the activity reaches STARTED. So the observer
        // cannot call updateUi before initViews, below, has assigned the lateinit views.
        this.initViewModel()

        this.initViews()

        // Only the status comes from the intent here; the other fields are blank. With status 3,
        // the error view becomes visible but its text stays empty until the view model delivers
        // real feedback.
        updateUi(UserKycInfo(0,kycStatus,"","","",""))
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(KycViewModel::class.java)

        // Failed results are ignored, so the screen keeps its last state. The cast throws if data
        // is null or of another type.
        viewModel?.userKycInfoLiveData?.observe(this) {
            if (it.success) {
                updateUi(it.data as UserKycInfo)
            }
        }
    }

    private fun initViews() {
        mToolBar = findViewById(R.id.kycj_id_verf_toolbar)
        setupToolbar(mToolBar)

        mLevelTv = findViewById(R.id.kycj_id_verf_tv_level)
        val formatString = getString(R.string.kycj_level_format)
        // A level-0 placeholder that updateUi overwrites immediately in onCreate.
        mLevelTv.text = String.format(formatString, 0)

        mErrorTv = findViewById(R.id.kycj_id_verf_tv_level1_error)

        mConfirmTv = findViewById(R.id.kycj_id_verf_tv_confirm)
        mConfirmTv.onSingleClick {
            // Request code 1002 must match the check in onActivityResult, or the reload never
            // happens.
            startActivityForResult(Intent(this, KycGuideStepsActivity::class.java), 1002)
            SensorsTracker.PageTracker.trackIdVerificationClick()
        }

        mLevel1Txt = findViewById(R.id.kycj_id_verf_tv_level1_verified)
        mLevel1Icon = findViewById(R.id.kycj_id_verf_tv_level1_verified_icon)

    }

    /**
     * Handles statuses 0, 1, 2, 3 and 5. Any other value matches no branch and leaves every view
     * as it was. For example, status 4 keeps whatever the previous call showed.
     */
    private fun updateUi(bean: UserKycInfo) {
        when (bean.kycStatus) {
            0 -> {
                mLevelTv.text = String.format(getString(R.string.kycj_level_format), 0)

                // INVISIBLE keeps the layout space of the verified row, while the error line uses
                // GONE and collapses.
                mLevel1Txt.visibility = View.INVISIBLE
                mLevel1Icon.visibility = View.INVISIBLE
                mErrorTv.visibility = View.GONE

                mConfirmTv.visibility = View.VISIBLE
                // Re-enabled explicitly because an earlier call with status 2 or 5 may have
                // disabled the same button.
                mConfirmTv.isEnabled = true
                mConfirmTv.text = getString(R.string.kycj_verify_now)
            }
            1 -> {
                mLevelTv.text = String.format(getString(R.string.kycj_level_format), 1)

                mLevel1Txt.visibility = View.VISIBLE
                mLevel1Icon.visibility = View.VISIBLE
                mErrorTv.visibility = View.GONE

                // Only hidden. isEnabled is left at whatever an earlier branch set.
                mConfirmTv.visibility = View.INVISIBLE
            }
            2, 5 -> {
                mLevelTv.text = String.format(getString(R.string.kycj_level_format), 0)

                mLevel1Txt.visibility = View.INVISIBLE
                mLevel1Icon.visibility = View.INVISIBLE
                mErrorTv.visibility = View.GONE

                mConfirmTv.visibility = View.VISIBLE
                mConfirmTv.isEnabled = false
                mConfirmTv.text = getString(R.string.kycj_kyc_verifying)
            }
            3 -> {
                mLevelTv.text = String.format(getString(R.string.kycj_level_format), 0)

                mLevel1Txt.visibility = View.INVISIBLE
                mLevel1Icon.visibility = View.INVISIBLE
                mErrorTv.visibility = View.VISIBLE
                mErrorTv.text = buildFeedbackMessage(bean.auditFeedbackMessage, bean.auditFeedbackMessageDetail)
                // Without LinkMovementMethod, the ClickableSpan in the K_413 text would not
                // receive taps.
                mErrorTv.movementMethod = LinkMovementMethod.getInstance()

                mConfirmTv.visibility = View.VISIBLE
                mConfirmTv.isEnabled = true
                mConfirmTv.text = getString(R.string.kycj_verify_now)
            }
        }
    }

    /**
     * Splits on commas without trimming, so " K_402" matches no code and takes the fallback
     * branch. For example, "K_401,K_413" gives the K_401 string, a newline, then the K_413 text
     * with its link. A null or empty message returns an empty builder.
     */
    private fun buildFeedbackMessage(auditFeedbackMessage: String?, auditFeedbackMessageDetail: String?): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        val errorList: List<String>? = if (auditFeedbackMessage.isNullOrEmpty()) {
            null
        } else {
            auditFeedbackMessage.split(",")
        }
        if (errorList == null || errorList.isEmpty()) {
            return sb
        }
        for (i in errorList.indices) {
            sb.append(buildFeedbackText(errorList[i], auditFeedbackMessageDetail))
            // The newline goes only between entries, so the text never ends with a blank line.
            if (i != errorList.size - 1) {
                sb.append("\n")
            }
        }
        return sb
    }

    /**
     * Most codes map to a fixed string resource. K_409, any unknown code and a blank code all show
     * the detail text instead. The same detail is passed for every code in the list, so
     * "K_999,K_409" shows it twice.
     */
    private fun buildFeedbackText(auditFeedbackMessage: String?, auditFeedbackMessageDetail: String?): SpannableString {
        if (auditFeedbackMessage.isNullOrEmpty()) {
            return SpannableString(auditFeedbackMessageDetail ?: "")
        }
        return when (auditFeedbackMessage) {
            "K_401" -> {
                SpannableString(getString(R.string.kycj_K_401))
            }
            "K_402" -> {
                SpannableString(getString(R.string.kycj_K_402))
            }
            "K_403" -> {
                SpannableString(getString(R.string.kycj_K_403))
            }
            "K_404" -> {
                SpannableString(getString(R.string.kycj_K_404))
            }
            "K_405" -> {
                SpannableString(getString(R.string.kycj_K_405))
            }
            "K_406" -> {
                SpannableString(getString(R.string.kycj_K_406))
            }
            "K_407" -> {
                SpannableString(getString(R.string.kycj_K_407))
            }
            "K_408" -> {
                SpannableString(getString(R.string.kycj_K_408))
            }
            "K_409" -> {
                SpannableString(auditFeedbackMessageDetail ?: "")
            }
            "K_410" -> {
                SpannableString(getString(R.string.kycj_K_410))
            }
            "K_411" -> {
                SpannableString(getString(R.string.kycj_K_411))
            }
            "K_412" -> {
                SpannableString(getString(R.string.kycj_K_412))
            }
            "K_413" -> {
                // The only code that produces styled, clickable text.
                buildLearnMoreText()
            }
            "K_414" -> {
                SpannableString(getString(R.string.kycj_K_414))
            }
            "K_415" -> {
                SpannableString(getString(R.string.kycj_K_415))
            }
            "K_416" -> {
                SpannableString(getString(R.string.kycj_K_416))
            }
            "K_417" -> {
                SpannableString(getString(R.string.kycj_K_417))
            }
            "K_4011" -> {
                SpannableString(getString(R.string.kycj_K_4011))
            }
            "K_4012" -> {
                SpannableString(getString(R.string.kycj_K_4012))
            }
            "K_4013" -> {
                SpannableString(getString(R.string.kycj_K_4013))
            }
            "K_4021" -> {
                SpannableString(getString(R.string.kycj_K_4021))
            }
            "K_4022" -> {
                SpannableString(getString(R.string.kycj_K_4022))
            }
            "K_4023" -> {
                SpannableString(getString(R.string.kycj_K_4023))
            }
            "K_4091" -> {
                SpannableString(getString(R.string.kycj_K_4091))
            }
            "K_4111" -> {
                SpannableString(getString(R.string.kycj_K_4111))
            }
            "K_4112" -> {
                SpannableString(getString(R.string.kycj_K_4112))
            }
            "K_4113" -> {
                SpannableString(getString(R.string.kycj_K_4113))
            }
            else -> {
                SpannableString(auditFeedbackMessageDetail ?: "")
            }
        }
    }

    /**
     * Both spans cover only the appended part, from base.length to the end. For example, with a
     * 10-character base and a 5-character tail, they cover indices 10 to 15.
     */
    private fun buildLearnMoreText(): SpannableString {
        val base = getString(R.string.kycj_K_413)
        val more = getString(R.string.kycj_K_413_more)
        val spannable = SpannableString(base + more)
        spannable.setSpan(MoreSpan(), base.length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The override does not call super, so this span adds only the primary colour and no
        // underline of its own. MoreSpan, as a ClickableSpan, applies its default link drawing to
        // the same range.
        spannable.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.color_primary)
            }
        }, base.length, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * It exists so that LinkMovementMethod treats the tail as a link. As a nested, non-inner
     * class, it holds no reference to the activity.
     */
    private class MoreSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // Intentionally does nothing
        }
    }

    /**
     * Results other than RESULT_OK are dropped for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1002) {
            // The reloaded info reaches the screen through the observer set up in initViewModel.
            // Setting RESULT_OK lets this activity's own caller know that the verification steps
            // finished.
            viewModel?.loadUserKycInfo()
            setResult(Activity.RESULT_OK)
        }
    }

    companion object
}
