/*
 * Hosts the two identity-verification tabs by keeping a start fragment and an advanced fragment in
 * one container and showing one at a time. onCreate runs setupViews first, so the start fragment
 * exists (new or restored) before setupViewModel registers its observers and requests the user
 * level. The level response updates the header and, at level 1 or above, clicks the second tab.
 * The KYC-info response rebuilds failureReason from comma-separated feedback codes. kycLevel,
 * kycStatus, currentTab and failureReason are shared state read by updateFailureReason and by
 * switchTab, which creates the advanced fragment lazily from whatever values are known at that
 * moment.
 */
package com.albera.bitmarket.biz.account.kyc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alsavo.bitmarket.R
import com.albera.core.util2.gone as hide
import com.albera.core.util2.visible as show
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.ui.BaseActivity
import com.albera.core.util.DebouncedClickListener

import kotlinx.android.synthetic.main.account_idetify.*

class IdentityActivity : BaseActivity() {
    companion object {

        /**
         * Uses a plain explicit intent with no extras; the activity reads nothing from its intent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, IdentityActivity::class.java))
        }
    }

    // Assigned in setupViews before any tab switch can run, either to a new instance or to the one
    // the fragment manager restored.
    private lateinit var mStarIdentifyFragment: IdentityStartFragment
    // Null until the second tab is first selected, unless setupViews finds a restored instance;
    // switchTab creates it on demand.
    private var advancedFragment: IdentityAdvancedFragment? = null
    private lateinit var mViewModel: IdentifyViewModel
    // Both start at 0 and are overwritten by the observers; kycStatus is written by both the
    // KYC-info and the user-level responses, so the one that arrives last wins.
    private var kycLevel = 0
    private var kycStatus = 0
    // Reused across responses: it is cleared and refilled in place only when a status-3 KYC-info
    // response arrives.
    private var failureReason = SpannableStringBuilder()
    // 193: level 1 tab, 194: level 2 tab
    private var currentTab = 193

    // Null or empty input yields an empty builder; otherwise each comma-separated code becomes one
    // line with no trailing newline, e.g. "K_401,K_409" gives the kycj_K_401 text, "\n", then the
    // detail text. Codes are matched exactly as split, without trimming, so "K_401, K_402" sends "
    // K_402" to the default branch.
    private fun buildFeedbackText(
            auditFeedbackMessage: String?,
            auditFeedbackMessageDetail: String?
    ): SpannableStringBuilder {
        if (auditFeedbackMessage.isNullOrEmpty()) {
            return SpannableStringBuilder("")
        }
        val splits = auditFeedbackMessage.split(",")
        if (splits.isEmpty()) {
            return SpannableStringBuilder("")
        }
        val temp = SpannableStringBuilder()
        splits.forEachIndexed { index, s ->
            temp.append(buildFeedbackSpan(s, auditFeedbackMessageDetail))
            if (index != splits.lastIndex) {
                temp.append("\n")
            }
        }
        return temp
    }

    // Maps one code to its localized string; K_409, an empty code and any unmatched code all show
    // the server-supplied detail (or empty), and K_413 gets the appeal-link span. Because a single
    // detail string is shared by all codes, two unmatched codes repeat the same detail on two
    // lines.
    private fun buildFeedbackSpan(
            auditFeedbackMessage: String?,
            auditFeedbackMessageDetail: String?
    ): SpannableString {
        if (auditFeedbackMessage.isNullOrEmpty()) {
            return SpannableString(auditFeedbackMessageDetail ?: "")
        }
        return when (auditFeedbackMessage) {
            "K_4011" -> SpannableString(getString(R.string.kycj_K_4011))
            "K_4012" -> SpannableString(getString(R.string.kycj_K_4012))
            "K_4013" -> SpannableString(
                    getString(
                            R.string.kycj_K_4013
                    )
            )
            "K_4021" -> SpannableString(
                    getString(
                            R.string.kycj_K_4021
                    )
            )
            "K_4022" -> SpannableString(
                    getString(
                            R.string.kycj_K_4022
                    )
            )
            "K_4023" -> SpannableString(
                    getString(
                            R.string.kycj_K_4023
                    )
            )
            "K_4091" -> SpannableString(getString(R.string.kycj_K_4091))
            "K_4111" -> SpannableString(
                    getString(
                            R.string.kycj_K_4111
                    )
            )
            "K_4112" -> SpannableString(
                    getString(
                            R.string.kycj_K_4112
                    )
            )
            "K_4113" -> SpannableString(getString(R.string.kycj_K_4113))

            "K_401" -> SpannableString(getString(R.string.kycj_K_401))
            "K_402" -> SpannableString(getString(R.string.kycj_K_402))
            "K_403" -> SpannableString(getString(R.string.kycj_K_403))
            "K_404" -> SpannableString(getString(R.string.kycj_K_404))
            "K_405" -> SpannableString(getString(R.string.kycj_K_405))
            "K_406" -> SpannableString(getString(R.string.kycj_K_406))
            "K_407" -> SpannableString(getString(R.string.kycj_K_407))
            "K_408" -> SpannableString(getString(R.string.kycj_K_408))
            "K_409" -> SpannableString(
                    auditFeedbackMessageDetail
                            ?: ""
            )
            "K_410" -> SpannableString(getString(R.string.kycj_K_410))
            "K_411" -> SpannableString(getString(R.string.kycj_K_411))
            "K_412" -> SpannableString(getString(R.string.kycj_K_412))
            "K_413" -> buildAppealLink()
            "K_414" -> SpannableString(getString(R.string.kycj_K_414))
            "K_415" -> SpannableString(
                    getString(
                            R.string.kycj_K_415
                    )
            )
            "K_416" -> SpannableString(getString(R.string.kycj_K_416))
            "K_417" -> SpannableString(
                    getString(
                            R.string.kycj_K_417
                    )
            )
            else -> {
                // Unmatched codes show the detail text rather than the raw code.
                SpannableString(auditFeedbackMessageDetail ?: "")
            }
        }
    }

    // The whole text1+text2 string is set to 12dp (the true flag makes the size
    // density-independent), while only the text2 part gets the link and the recolor; e.g. if text1
    // has 10 characters, those spans cover offset 10 to the end.
    private fun buildAppealLink(): SpannableString {
        val text1 = getString(R.string.kycj_K_413)
        val text2 = getString(R.string.kycj_K_413_more)
        val ss = SpannableString(text1 + text2)
        ss.setSpan(AbsoluteSizeSpan(12, true), 0, ss.length, 33)
        ss.setSpan(
                URLSpan("https://www.youtube.com/watch?v=xKtUeMyG8NI"),
                text1.length,
                ss.length,
                33
        )
        // Overrides updateDrawState without calling super, so this span only sets the paint color
        // to color_primary over the linked range.
        ss.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.color_primary)
            }
        }, text1.length, ss.length, 33)
        return ss
    }

    // Both observers are registered before requestUserLevel, so its response has a listener; only
    // the user level is requested here, and the KYC-info observer reacts whenever that LiveData
    // emits.
    private fun setupViewModel() {
        mViewModel = ViewModelProvider(this).get(IdentifyViewModel::class.java)
        mViewModel.getKycInfoLiveData().observe(this, Observer {
            // Unsuccessful responses change nothing, leaving the earlier state and visibility in
            // place.
            if (it.success) {
                kycStatus = it.data.kycStatus
                // Status 3 carries audit feedback to show
                if (it.data.kycStatus == 3) {
                    failureReason.clear()

                    val text = buildFeedbackText(
                            it.data.auditFeedbackMessage,
                            it.data.auditFeedbackMessageDetail
                    )

                    failureReason.append(text)
                }
                // Runs on every successful response, so the reason view is re-evaluated even when
                // the status is not 3.
                updateFailureReason()
            }
        })
        mViewModel.getUserLevelState().observe(this, Observer {
            if (it.status == DataStatus.SUCCESS) {
                // Both payload layers may be null; a success without data changes nothing.
                it?.data?.data?.let {
                    kycLevel = it.kycLevel
                    kycStatus = it.kycStatus
                    identity_current_level.text =
                            getString(
                                    R.string.account_current_level,
                                    kycLevel.toString()
                            )
                    // performClick runs the listener set in setupViews, i.e. switchTab(194), which
                    // builds the advanced fragment from the kycStatus and kycLevel just stored; an
                    // advanced fragment that already exists keeps the arguments it was created
                    // with.
                    if (kycLevel >= 1) {
                        identity_level2.performClick()
                    }

                    updateFailureReason()
                }
            }
        })
        mViewModel.requestUserLevel()
    }

    @SuppressLint("SetTextI18n", "StringFormatMatches")
    private fun setupViews() {
        setupToolbar(identify_toolbar)
        identify_toolbar.title = " "
        identity_current_level.text = getString(R.string.account_current_level, kycLevel.toString())
        identity_level1.text = getString(R.string.account_level) + " - 1"
        identity_level2.text = getString(R.string.account_level) + " - 2"
        // After recreation the fragment manager already holds both fragments, so reusing them
        // avoids adding duplicates to the container; currentTab is back at 193, hence start is
        // shown and advanced hidden.
        val restoredStart = supportFragmentManager.fragments
                .filterIsInstance<IdentityStartFragment>().firstOrNull()
        advancedFragment = supportFragmentManager.fragments
                .filterIsInstance<IdentityAdvancedFragment>().firstOrNull()
        if (restoredStart == null) {
            // kycLevel is still 0 here because setupViewModel has not run yet.
            mStarIdentifyFragment = IdentityStartFragment.newInstance(kycLevel)
            supportFragmentManager.beginTransaction()
                    .add(R.id.identity_container, mStarIdentifyFragment)
                    .commit()
        } else {
            mStarIdentifyFragment = restoredStart
            val transaction = supportFragmentManager.beginTransaction().show(restoredStart)
            advancedFragment?.let { transaction.hide(it) }
            transaction.commit()
        }

        // switchTab itself ignores taps on the tab that is already current.
        identity_level1.setOnClickListener(DebouncedClickListener({
            switchTab(193)
        }))

        identity_level2.setOnClickListener(DebouncedClickListener({
            switchTab(194)
        }))
    }

    // Shown only on tab 194 with non-empty text; LinkMovementMethod is needed for the URLSpan from
    // K_413 to react to taps.
    private fun updateFailureReason() {
        if (currentTab == 194 && failureReason.isNotEmpty()) {
            identity_failed_reason.show()
            identity_failed_reason.text = failureReason
            identity_failed_reason.movementMethod = LinkMovementMethod.getInstance()
        } else {
            identity_failed_reason.hide()
        }
    }

    // Any value other than 193 or 194 leaves both tabs unselected.
    private fun updateTabs() {
        when (currentTab) {
            193 -> {
                identity_level1.setBackgroundResource(R.drawable.account_kyc_bg_tab_selected)
                identity_level2.setBackgroundResource(R.drawable.account_kyc_bg_tab_unselect)
            }
            194 -> {
                identity_level1.setBackgroundResource(R.drawable.account_kyc_bg_tab_unselect)
                identity_level2.setBackgroundResource(R.drawable.account_kyc_bg_tab_selected)
            }
            else -> {
                identity_level1.setBackgroundResource(R.drawable.account_kyc_bg_tab_unselect)
                identity_level2.setBackgroundResource(R.drawable.account_kyc_bg_tab_unselect)
            }
        }
    }

    // Updates state, then the reason view and backgrounds, then the fragments in a single
    // transaction; e.g. the first switch to 194 adds the advanced fragment, hides start and shows
    // advanced in one commit.
    private fun switchTab(tab: Int) {
        if (currentTab != tab) {
            currentTab = tab
            updateFailureReason()
            updateTabs()

            // The add comes before setCustomAnimations, so only the hide/show steps after it are
            // animated.
            supportFragmentManager.beginTransaction().apply {
                if (advancedFragment == null) {
                    advancedFragment =
                            IdentityAdvancedFragment.newInstance(kycStatus, kycLevel)
                    add(R.id.identity_container, advancedFragment!!)
                }
                when (tab) {

                    193 -> {
                        setCustomAnimations(
                                R.anim.slide_in_left,
                                R.anim.slide_out_right
                        )
                                .hide(advancedFragment!!)
                                .show(mStarIdentifyFragment)
                                .commit()
                    }
                    194 -> {
                        setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                        )
                                .hide(mStarIdentifyFragment)
                                .show(advancedFragment!!)
                                .commit()
                    }
                    else -> {
                        // Other tab values commit only the lazy add, if one was queued.
                        commit()
                    }
                }
            }
        }
    }

    // setupViews must come first because the observers started in setupViewModel touch views and
    // mStarIdentifyFragment through switchTab.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_idetify)
        setupViews()
        setupViewModel()
    }
}
