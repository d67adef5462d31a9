/*
 * Shows a dialog at the bottom of the screen for sharing an invite link. Each of five buttons
 * passes a type code to shareInvite. shareInvite builds a URL from the web locale, the invite code
 * and the encoded user name, and hands it to ShareDispatcher. setInviteInfo should be called
 * before a button is tapped. onCreateDialog sets up the window, the view from onCreateView
 * replaces v_share_dialog as the dialog content, and onViewCreated wires the buttons.
 */
package com.albera.bitmarket.ui.share

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.alsavo.bitmarket.R
import com.albera.bitmarket.antishake.setAntiShakeClickListener
import com.albera.bitmarket.share.ShareDispatcher
import com.albera.core.BaseApplication
import java.util.Objects

class InviteShareDialog : DialogFragment() {
    private var inviteCode: String? = null
    private var userName: String? = null

    companion object {
        fun newInstance(): InviteShareDialog {
            return InviteShareDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment has no activity at this point.
        val dialog = Dialog(Objects.requireNonNull(activity)!!, R.style.BottomDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.v_share_dialog)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window

        // With BOTTOM gravity and wrap_content width and height, the dialog sits at the bottom
        // edge at the size of its content; if there is no window, the style's defaults stay.
        if (window != null) {
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_share_invite, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * requireView cannot fail here because initViews is only called from onViewCreated, after the
     * view exists.
     */
    private fun initViews() {
        requireView().findViewById<View>(R.id.invite_weixin).setAntiShakeClickListener {
            shareInvite(0)
        }
        requireView().findViewById<View>(R.id.invite_moments).setAntiShakeClickListener {
            shareInvite(1)
        }
        requireView().findViewById<View>(R.id.invite_telegram).setAntiShakeClickListener {
            shareInvite(4)
        }
        requireView().findViewById<View>(R.id.invite_facebook).setAntiShakeClickListener {
            shareInvite(3)
        }
        requireView().findViewById<View>(R.id.invite_twitter).setAntiShakeClickListener {
            shareInvite(5)
        }
    }

    /** Click target of InviteShareDialog_ViewBinding; the same type codes as initViews. */
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.invite_weixin -> shareInvite(0)
            R.id.invite_moments -> shareInvite(1)
            R.id.invite_telegram -> shareInvite(4)
            R.id.invite_facebook -> shareInvite(3)
            R.id.invite_twitter -> shareInvite(5)
        }
    }

    /**
     * A new ShareBuilder is built on every tap, bound to the current activity.
     */
    private fun shareInvite(type: Int) {
        val builder = ShareDispatcher.ShareBuilder(activity)
        builder.setType(type)
        val pattern = "https://h5.exchange.example/invite-gift/%s?r=%s&u=%s"
        // For example, locale en, code AB12 and name "Li Na" give
        // .../invite-gift/en?r=AB12&u=Li%20Na. A null inviteCode is formatted as the text null.
        val URL = String.format(
            pattern,
            BaseApplication.getInstance().localeConfig.webLocale,
            inviteCode,
            Uri.encode(userName)
        )
        builder.setUrl(URL)
        builder.build().dispatch()
    }

    /**
     * These are plain fields and are not saved to the arguments or instance state, so they hold
     * only for this fragment instance.
     */
    fun setInviteInfo(inviteCode: String?, userName: String?) {
        this.inviteCode = inviteCode
        this.userName = userName
    }

}
