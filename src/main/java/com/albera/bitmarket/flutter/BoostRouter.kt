/*
 * Handles Flutter Boost navigation requests coming from Dart. Every Flutter route opens a new
 * BoostActivity on the cached engine, started from FlutterBoost's current activity and carrying
 * the page name and its arguments. The two futures routes are named explicitly, but they build the
 * same intent as the fallback branch. Native routes act on a single page name and pick the screen
 * from the session user's spacing value.
 */
package com.albera.bitmarket.flutter

import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.albera.bitmarket.biz.account.kyc.IdentityActivity
import com.albera.bitmarket.biz.trading.withdraw.SecurityTipsActivity
import com.albera.core.util.UserSessionManager

class BoostRouter : FlutterBoostDelegate {
    override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
        if (options.pageName() == "/future/kline") {//合约k线
            FlutterBoost.instance().currentActivity().startActivity(FlutterBoostActivity.CachedEngineIntentBuilder(BoostActivity::class.java).url("/future/kline").urlParams(options.arguments()).build(FlutterBoost.instance().currentActivity()))
        } else if (options.pageName() == "/future/exchange") {//合约交易
            FlutterBoost.instance().currentActivity().startActivity(FlutterBoostActivity.CachedEngineIntentBuilder(BoostActivity::class.java).url("/future/exchange").urlParams(options.arguments()).build(FlutterBoost.instance().currentActivity()))
        } else {
            FlutterBoost.instance().currentActivity().startActivity(FlutterBoostActivity.CachedEngineIntentBuilder(BoostActivity::class.java).url(options.pageName()).urlParams(options.arguments()).build(FlutterBoost.instance().currentActivity()))
        }
    }

    override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
        // Any other native page name is ignored. With no user in the session, nothing opens.
        // Spacing 0 opens SecurityTipsActivity with 1, spacing 1 opens it with 2, and any other
        // value opens IdentityActivity.
        if (options.pageName() == "/future/security") {//合约安全风险
            UserSessionManager.user?.let {
                when (it.spacing) {
                    0 -> {
                        SecurityTipsActivity.start(FlutterBoost.instance().currentActivity(), 1)
                    }
                    1 -> {
                        SecurityTipsActivity.start(FlutterBoost.instance().currentActivity(), 2)
                    }
                    else -> {//合约kyc
                        IdentityActivity.start(FlutterBoost.instance().currentActivity())
                    }
                }
            }

        }
    }


}
