/*
 * Maps links with the alsavo scheme to screen launches for the UrlHandler contract. handleUrl
 * parses the string into a Uri and returns false for any other scheme. It then switches on the
 * host and reads query parameters such as page, subpage, symbolId, coinName, transferType and coin
 * to pick an Activity. Several hosts first go through UserSessionManager.requireLogin and read the
 * current user, and deposit and kline look up coins in two different Provider singletons. A listed
 * host counts as handled even when its branch opens nothing.
 */
package com.albera.bitmarket.biz

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.geetest.sdk.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.albera.bitmarket.biz.account.assets.AssetsActivity
import com.albera.bitmarket.biz.account.authentication.email.EmailAuthActivity
import com.albera.bitmarket.biz.account.authentication.google.GoogleAuthActivity
import com.albera.bitmarket.biz.account.authentication.phone.PhoneAuthActivity
import com.albera.bitmarket.biz.account.data.model.AssetCoin
import com.albera.bitmarket.biz.account.invite.InviteActivity
import com.albera.bitmarket.biz.account.kyc.IdentityActivity
import com.albera.bitmarket.biz.account.security.ForbiddenCheck
import com.albera.bitmarket.biz.account.user.LoginActivity
import com.albera.bitmarket.biz.account.user.MessageActivity
import com.albera.bitmarket.biz.earn.EarnProductActivity
import com.albera.bitmarket.biz.market.data.Provider
import com.albera.bitmarket.biz.market.detail.DetailActivity
import com.albera.bitmarket.biz.spot.AddressChooseActivity
import com.albera.bitmarket.biz.trading.contract.TransferActivity
import com.albera.bitmarket.biz.trading.exchange.ExchangeActivity
import com.albera.bitmarket.biz.trading.otc.OTCActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.core.ext.NumberUtil
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.common.UrlHandler
import com.albera.core.ui.common.web.WebInfoActivity
import com.albera.core.util.UserSessionManager

/**
 * Turns alsavo links into screen launches. Returning false lets the caller treat the url another
 * way.
 */
class Router : UrlHandler {


    /**
     * Works in one pass: scheme check, then a host switch in which each branch starts at most one
     * screen. The method then falls through to the final return true, so false only comes from the
     * scheme check or the unlisted-host branch.
     */
    override fun handleUrl(
        context: Context,
        url: String,
    ): Boolean {

        val targetUri = Uri.parse(url)
        // Only the "alsavo" scheme is handled; any other scheme returns false before the host is
        // read.
        when (targetUri.scheme) {
            "alsavo" -> {

            }
            else -> {
                return false
            }
        }

        // Only the "spot" branch assigns this; the "deposit" branch declares its own local of the
        // same name inside its block.
        var symbolId: Int? = null
        when (targetUri.host) {
            "assets", "wallet" -> {
                context.startActivity(Intent(context, AssetsActivity::class.java))
            }
            "account" -> {
                // Only page=kyc and page=auth open anything; a missing or other page value still
                // returns true.
                when (targetUri.getQueryParameter("page")) {
                    "kyc" -> {
                        IdentityActivity.start(context)
                    }
                    "auth" -> {
                        val subPage = targetUri.getQueryParameter("subpage")
                        // Like "transfer" or "deposit", this page asks for a login first; without a
                        // user nothing opens and the link still counts as handled.
                        if (!UserSessionManager.requireLogin(context)) return true
                        // A logged-in session with no stored user stops here and still reports the
                        // link as handled.
                        val auth = UserSessionManager.getUser() ?: return true
                        when (subPage) {
                            "phone" -> {
                                // The user's clickable flag picks the bind flow, which is given
                                // footer and actionText; otherwise the plain phone screen opens.
                                if (auth!!.clickable) {
                                    context.startActivity(
                                        PhoneAuthActivity.createBindIntent(context, auth.footer,
                                            auth.actionText)
                                    )
                                } else {
                                    context.startActivity(
                                        PhoneAuthActivity.createIntent(context))
                                }
                            }
                            "mail" -> {
                                // Same choice for mail, keyed on enabled and passing message to
                                // the bind intent; an unknown subpage opens nothing.
                                if (auth!!.enabled) {
                                    context.startActivity(
                                        EmailAuthActivity.Launcher.createBindIntent(context,
                                            auth.message)
                                    )
                                } else {
                                    context.startActivity(
                                        EmailAuthActivity.Launcher.createIntent(context))
                                }
                            }
                            "google" -> {
                                context.startActivity(
                                    GoogleAuthActivity.Launcher.createIntent(context,
                                        auth!!.visible)
                                )
                            }
                        }
                    }
                }
            }
            "ixrerex" -> {
                // This host opens the same identity screen as account?page=kyc.
                IdentityActivity.start(context)
            }
            "message_center" -> {
                context.startActivity(Intent(context, MessageActivity::class.java))
            }
            "transfer" -> {
                if (UserSessionManager.requireLogin(context)) {
                    val coinName = targetUri.getQueryParameter("coinName")
                    // direction code passed to TransferActivity; 0 means unsupported
                    val type = when (targetUri.getQueryParameter("transferType")) {
                        "spot_to_contract" -> {
                            TransferActivity.FROM_SPOT_TO_FUTURE
                        }
                        "spot_to_fiat" -> {
                            TransferActivity.FROM_SPOT_TO_FIAT
                        }
                        "contract_to_spot" -> {
                            TransferActivity.FROM_FUTURE_TO_SPOT
                        }
                        "fiat_to_spot" -> {
                            TransferActivity.FROM_FIAT_TO_SPOT
                        }
                        else -> {
                            0
                        }
                    }
                    if (null != coinName && 0 != type) {
                        TransferActivity.start(context, coinName, type)
                    }
                }
            }
            "deposit" -> {
                if (UserSessionManager.requireLogin(context)) {
                    val user = UserSessionManager.getUser()
                    if (null != user) {
                        // A spacing of 0 sends the user to the tips screen instead of the deposit
                        // flow. Otherwise the deposit flow needs an Activity context and a country
                        // that ForbiddenCheck does not flag.
                        if (0 == user.spacing) {
                            SecurityTipsActivity.start(context, 1)
                        } else if (context is Activity && !ForbiddenCheck(context).isCountryForbidden()) {
                            // A missing symbolId parameter leaves this null, so no address screen
                            // opens.
                            val symbolId = targetUri.getQueryParameter("symbolId")?.run {
                                NumberUtil.parseInt(this)
                            }
                            if (null != symbolId) {
                                // The account Provider is written out in full because the simple
                                // name Provider is already imported from the market package.
                                val coin: AssetCoin? = com.albera.bitmarket.biz.account.data.Provider.instance
                                    .getAssetCoin(symbolId)
                                if (null != coin) {
                                    // Passes the fixed value 161 and the coin's type, short name,
                                    // full name and icon from the account Provider's record.
                                    AddressChooseActivity.start(context,
                                        161,
                                        coin.coinType,
                                        coin.coinShortName,
                                        coin.coinName, coin.iconUrl)
                                }
                            }
                        }
                    }
                }
            }
            "spot" -> {
                symbolId = targetUri.getQueryParameter("symbolId")?.run {
                    NumberUtil.parseInt(this)
                }
                if (null != symbolId) {
                    ExchangeActivity.start(context, symbolId, true)
                }
            }
            "otc" -> {
                context.startActivity(Intent(context, OTCActivity::class.java))
            }
            "earn" -> {
                if (UserSessionManager.requireLogin(context)) {
                    SensorsTracker.ProductTracker.trackGotoProduct("首页（icon）")
                    context.startActivity(Intent(context, EarnProductActivity::class.java))
                }
            }
            "invite" -> {
                if (UserSessionManager.requireLogin(context)) {
                    context.startActivity(Intent(context, InviteActivity::class.java))
                }
            }
            "kline" -> {
                // Reads the coin name from the url again and looks it up in the market Provider.
                // Nothing opens if the parameter is missing or no mapping matches; otherwise the
                // mapping's symbol and name go to the detail screen.
                val coinName = Uri.parse(url)
                    .getQueryParameter("coin")
                coinName?.run {
                    Provider.instance.findMappingByName(this)?.apply {
                        DetailActivity.Launcher.start(context, symbol, name)
                    }
                }
            }
            "toLogin" -> {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
            "online_service" -> {
                // The listener is set on WebInfoActivity before the page starts, so it is in place
                // when loading finishes. At progress 100 with a live view, it runs the widget-open
                // script through both loadUrl and the tracking helper's loadUrl2.
                WebInfoActivity.progressListener = { view, progress ->
                    if (100 == progress && null != view) {
                        view.loadUrl("javascript:zE('webWidget', 'open')")
                        SensorsDataAutoTrackHelper.loadUrl2(view,
                            "javascript:zE('webWidget', 'open')")
                    }
                }
                // Opens the support page in the in-app web screen, titled with the app_name
                // string.
                WebInfoActivity.start(context,
                    context.getString(R.string.app_name), "https://support.service.example//hc/en-us/categories/360000172733")
            }
            else -> {
                return "https"!=targetUri.scheme||"http"!=targetUri.scheme
            }
        }
        // Reached by every listed host, including branches that were stopped by login or by
        // missing parameters.
        return true
    }

}
