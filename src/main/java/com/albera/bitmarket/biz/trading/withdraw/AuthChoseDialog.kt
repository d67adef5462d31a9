/*
 * Shows a bottom sheet that offers Google authentication or a second method, and starts the
 * matching auth activity. The choice comes from the cached session user. onCreate sets the frame
 * style, onCreateView sizes and places the window, and onViewCreated labels the second option and
 * wires both click handlers from that same user object. Each handler starts an activity and then
 * finishes the host activity, so the screen that showed the dialog closes too.
 */
package com.albera.bitmarket.biz.trading.withdraw

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.alsavo.bitmarket.R
import com.albera.bitmarket.biz.account.authentication.email.EmailAuthActivity
import com.albera.bitmarket.biz.account.authentication.google.GoogleAuthActivity
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.core.model.DialogConfig
import com.albera.core.util.UserSessionManager
import kotlinx.android.synthetic.main.trading_security_dialog.view.*

class AuthChoseDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before the dialog is built, so the BottomDialog style applies to it.
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Full width, wrapped height and bottom gravity make the dialog sit as a sheet along the
        // bottom edge. When there is no dialog, this whole block is skipped.
        dialog?.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.color.color_background)
            attributes?.windowAnimations = android.R.style.Animation_Dialog
        }
        dialog?.setCanceledOnTouchOutside(true)
        return inflater.inflate(R.layout.trading_security_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no cached user neither listener is set, so both options do nothing when tapped.
        UserSessionManager.getUser()?.let { user ->
            if (user.label == "EMAIL") {
                // phone auth
                view.security_dialog_auth_title.text = getString(R.string.phone_auth)
            } else {
                // email auth
                view.security_dialog_auth_title.text = getString(R.string.mail_auth)
            }
            view.security_dialog_ga.setOnClickListener { onGoogleAuthClick(user) }
            view.security_dialog_auth.setOnClickListener { onPhoneOrEmailAuthClick(user) }
        }
    }

    private fun onPhoneOrEmailAuthClick(user: DialogConfig) {
        // Example: label "EMAIL" with clickable true opens the phone bind flow with footer and
        // actionText, while clickable false opens plain phone verification. Any other label
        // switches on enabled between the email bind flow (given message) and email verification.
        if (user.label == "EMAIL") {
            // phone auth
            if (user.clickable) {
                // bind auth
                activity?.startActivity(PhoneAuthActivity.createBindIntent(activity, user.footer, user.actionText))
            } else {
                // verify auth
                activity?.startActivity(PhoneAuthActivity.createIntent(activity))
            }
        } else {
            // mail auth
            if (user.enabled) {
                // bind auth
                activity?.startActivity(EmailAuthActivity.createBindIntent(activity, user.message))
            } else {
                // verify auth
                activity?.startActivity(EmailAuthActivity.createIntent(activity))
            }
        }
        activity?.finish()
    }

    private fun onGoogleAuthClick(user: DialogConfig) {
        // The visible flag goes straight into the Google auth intent.
        activity?.startActivity(GoogleAuthActivity.createIntent(activity, user.visible))
        activity?.finish()
    }
}
