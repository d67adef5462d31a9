/*
 * Embeds a Flutter page at the "/future/search" route as a search result tab and forwards keywords
 * to it through FlutterProjectPlugin. The Flutter fragment is built in onCreate and attached in
 * onViewCreated. An interceptor is registered with the plugin from onCreate until onDestroy.
 */
package com.albera.bitmarket.biz.market.search

import android.os.Bundle
import android.view.View
import com.alsavo.bitmarket.R
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.ext.ViewUtils
import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ResultFuturesFragment : OnSearchFragment() {

    private var flutterFragment: FlutterFragment? = null;
    /**
     * Does nothing; only search sends anything to Flutter.
     */
    override fun refresh() {
    }

    override fun search(keyword: String) {
        FlutterProjectPlugin.getInstance().invokeMethod("search",keyword)
    }

    /**
     * Kept in a field so that removeInterceptor receives the same instance that addInterceptor
     * registered.
     */
    private val flutterListener =
        FlutterProjectPlugin.CallInterceptor { call, result -> handleMethodCall(call, result) }
    companion object Factory {
        fun newInstance(): ResultFuturesFragment {
            return ResultFuturesFragment()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.market_flutter_container
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FlutterProjectPlugin.getInstance().addInterceptor(flutterListener)
        flutterFragment = FlutterBoostFragment.builder().url("/future/search").build();
    }
    override fun onDestroy() {
        super.onDestroy()
        FlutterProjectPlugin.getInstance().removeInterceptor(flutterListener)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's loading indicator is hidden straight away.
        ViewUtils.gone(requireView().findViewById(R.id.market_flutter_loading))
        if (flutterFragment != null) {
            // After recreation the child fragment manager restores the tagged fragment itself, so
            // adding again would put a second copy in the container; in that case the instance
            // built in this onCreate stays unattached.
            if (childFragmentManager.findFragmentByTag("tag_flutter_fragment") == null) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(
                    R.id.market_flutter_container,
                    flutterFragment!!,
                    "tag_flutter_fragment"
                )
                transaction.commit()
            }
        }
    }

    /**
     * Returns false for every call from Flutter.
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        return false
    }

}
