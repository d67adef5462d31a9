/*
 * Embeds a FlutterBoost cached-engine fragment, opened at the "/future/market" route, in this
 * fragment's container. onCreate finds the Flutter child by its fixed tag or builds a new one.
 * onViewCreated attaches it only when that tag is absent, and onHiddenChanged forwards hide and
 * show to it. The tag check stops a child restored after recreation from being added a second
 * time.
 */
package com.albera.bitmarket.biz.market.pairs

import android.os.Bundle
import android.view.View
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.albera.bitmarket.R
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.ext.ViewUtils
import com.albera.core.ui.BaseFragment
import io.flutter.embedding.android.FlutterFragment

class MarketFuturesFragment : BaseFragment() {

    companion object {

        fun newInstance(): MarketFuturesFragment {
            return MarketFuturesFragment()
        }
    }

    private var flutterFragment: FlutterFragment? = null

    override fun getLayoutId(): Int = R.layout.market_flutter_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The builder runs only when no tagged child exists. The result is held, but not attached,
        // until onViewCreated.
        flutterFragment = (childFragmentManager.findFragmentByTag("tag_flutter_fragment") as? FlutterFragment)
            ?: FlutterBoostFragment.CachedEngineFragmentBuilder().url("/future/market")
            .build()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val current = flutterFragment
        // Skips forwarding when no Flutter child is held.
        if (current != null) {
            if (hidden) {
                childFragmentManager.beginTransaction().hide(current)
                    .commitAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction().show(current)
                    .commitAllowingStateLoss()
                // Runs only when becoming visible, after the show transaction is queued.
                FlutterProjectPlugin.getInstance().resetChannel()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading view is hidden as soon as the view exists, before the Flutter child is
        // added.
        ViewUtils.hide(requireView().findViewById(R.id.market_flutter_loading))
        val current = flutterFragment
        if (current != null && childFragmentManager.findFragmentByTag("tag_flutter_fragment") == null) {
            childFragmentManager.beginTransaction().add(
                R.id.market_flutter_container, current, "tag_flutter_fragment"
            ).commit()
        }
    }
}
