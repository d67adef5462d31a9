/*
 * Collects a user's name, country and birthday for the level-1 starter application and submits
 * them through IdentifyViewModel. onCreate sets the layout, then initViews wires the fields and
 * buttons, and initViewModel fetches the supported countries and observes the apply result. The
 * country comes back from SelectCountryShortNameActivity through onActivityResult, and the
 * birthday comes from a DatePickerFragment callback. Both are kept in fields that the confirm
 * button checks before sending. onRegistrationResult handles the reply and hands a successful
 * apply to StarterCompleteActivity.
 */
package com.albera.bitmarket.biz.account.kyc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.alsavo.bitmarket.R
import com.albera.bitmarket.R as AlberaR
import com.albera.bitmarket.biz.account.countryselect.SelectCountryShortNameActivity
import com.albera.bitmarket.biz.account.kyc.age.AgeVerifier as AgeChecker
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource
import com.albera.core.ui.BaseActivity
import com.albera.core.util.DebouncedClickListener
import com.albera.core.util.UserSessionManager
import com.albera.core.widget.FontIconDrawableTextView

class StarterActivity : BaseActivity() {

    /**
     * Assigned in initViewModel during onCreate, before any click can reach the confirm listener
     * that uses it.
     */
    private lateinit var mViewModel: IdentifyViewModel
    /**
     * onActivityResult matches this request code so that it accepts only the country picker's
     * result.
     */
    private val selectCountryRequestCode = 161
    /**
     * Both fields hold empty strings until a value is picked; the confirm handler treats empty as
     * not yet chosen.
     */
    private var country = ""
    private var birthday = ""

    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(IdentifyViewModel::class.java)
        mViewModel.requestSupportCountries()
        mViewModel.getStarterApplyState().observe(this) {
            onRegistrationResult(it)
        }
    }

    /**
     * The order matters. The user is tagged with the country and spacing is set to 1. Then the
     * completion screen opens, and RESULT_OK is set before finish() so IdentityStartFragment
     * reloads the user level. A refused apply shows the server's message and keeps the form.
     */
    private fun onRegistrationResult(resource: Resource<*>) {
        // Any status other than SUCCESS is ignored here, so the form stays as it is.
        if (resource.status != DataStatus.SUCCESS)
            return
        val respond = resource.data as? BaseRespondModel<*> ?: return
        if (!respond.success) {
            ErrorResponseHandler.showErrorToast(respond, this)
            return
        }
        // If the session has no user, the safe calls skip both updates, but the completion screen
        // still opens.
        UserSessionManager.user?.tag = country
        UserSessionManager.user?.spacing = 1
        startActivity(Intent(this, StarterCompleteActivity::class.java))
        setResult(RESULT_OK)
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        val toolbar: Toolbar = findViewById(AlberaR.id.identify_starter_toolbar)
        setupToolbar(toolbar)

        findViewById<TextView>(AlberaR.id.identify_starter_title).text = getString(R.string.account_level) + "1 - " + getString(R.string.account_starter)

        val tipSpan = getString(R.string.account_identity_starter_tip)
        // Text after the first '*' is colored as an error. For a tip "ab*cd", indexOf gives 2, so
        // start is 3, the tip becomes "ab cd" and "cd" is colored. With no '*', start is 0 and the
        // whole tip is colored.
        val start = tipSpan.indexOf("*") + 1
        // Replacing with a space keeps the length, so start still points at the same character.
        val tipStr = tipSpan.replace("*", " ")
        val ss = SpannableString(tipStr)
        ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@StarterActivity, R.color.color_error)), start, tipStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(AlberaR.id.identify_starter_tips).text = ss

        findViewById<FontIconDrawableTextView>(AlberaR.id.identify_starter_country).setOnClickListener {
            SelectCountryShortNameActivity.start(this@StarterActivity, false, selectCountryRequestCode)
        }
        findViewById<FontIconDrawableTextView>(AlberaR.id.identify_starter_date).setOnClickListener(DebouncedClickListener({
            val datePicker = DatePickerFragment()
            // The callback keeps the chosen date as the birthday sent on confirm and shows it in
            // the date field.
            datePicker.setDateCallback { date ->
                birthday = date
                findViewById<FontIconDrawableTextView>(AlberaR.id.identify_starter_date).text = date
                findViewById<FontIconDrawableTextView>(AlberaR.id.identify_starter_date).setColor(R.color.color_primary)
            }
            datePicker.show(supportFragmentManager, "datePicker")
        }))

        findViewById<TextView>(AlberaR.id.identify_starter_confirm).setOnClickListener(DebouncedClickListener({
            // This check runs before the age test, so AgeChecker only ever gets a non-empty
            // birthday.
            if (birthday.isEmpty() || country.isEmpty() ) {
                Toast.makeText(this, getText(R.string.input_error),Toast.LENGTH_SHORT).show()
                return@DebouncedClickListener
            }

            if (!AgeChecker.isAdult(birthday)) {
                Toast.makeText(this, getString(R.string.account_kyc_under_18),Toast.LENGTH_SHORT).show()
                return@DebouncedClickListener
            }

            // Names are read from the fields at confirm time; LinkedHashMap keeps the keys in the
            // order they are put.
            val params = LinkedHashMap<String, String>()
            params["firstName"] = findViewById<AppCompatEditText>(AlberaR.id.identify_starter_firstname).text.toString()
            params["lastName"] = findViewById<AppCompatEditText>(AlberaR.id.identify_starter_lastname).text.toString()

            params["birthday"] = birthday
            params["country"] = country

            // The outcome arrives through getStarterApplyState and onRegistrationResult, not here.
            mViewModel.submitStarterApply(params)
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == selectCountryRequestCode && data != null) {
            val country1 = data.getStringExtra("desc")
            // A missing "value" extra leaves country empty, so confirm still refuses even though
            // the "desc" text is shown.
            this.country = data.getStringExtra("value") ?: ""

            findViewById<FontIconDrawableTextView>(AlberaR.id.identify_starter_country).text = country1
            findViewById<FontIconDrawableTextView>(AlberaR.id.identify_starter_country).setColor(R.color.color_primary)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.account_identify_starter)
        initViews()
        initViewModel()
    }

}
