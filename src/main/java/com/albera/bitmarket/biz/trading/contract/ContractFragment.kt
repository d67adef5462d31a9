/*
 * Hosts a Flutter Boost screen for the "/future/exchange" route as a tagged child fragment and
 * bridges it to native UI. LiveDataBus events for the contract account and for login are forwarded
 * to Flutter through FlutterProjectPlugin. An interceptor, registered in onCreate and removed in
 * onDestroy, answers Flutter method calls for sharing, full-screen toggling and transfer. The
 * share panel is a second child fragment shown in place of the Flutter view until consumeBack or
 * hideSharePanel restores it, with shareShown tracking it, and activity results are relayed back
 * to Flutter as method invocations.
 */
package com.albera.bitmarket.biz.trading.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.alsavo.bitmarket.R
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.albera.bitmarket.biz.MainActivity
import com.albera.bitmarket.biz.account.data.Provider
import com.albera.bitmarket.flutter.BoostFragment
import com.albera.bitmarket.flutter.FlutterProjectPlugin
import com.albera.core.event.LiveDataBus
import com.albera.core.tracking.SensorsTracker
import com.albera.core.ui.BaseFragment
import com.albera.core.util.KeyboardUtils
import com.albera.core.util.UserSessionManager
import com.albera.core.ext.ViewUtils
import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import java.util.Locale

/**
 * 合约交易Fragment - Flutter容器
 */
class ContractFragment : BaseFragment() {

    private var attached = false

    /**
     * Set in onCreate; the share-panel methods dereference it with !!, so they need onCreate to
     * have run.
     */
    private var flutterFragment: FlutterFragment? = null
    /**
     * True from showSharePanel until hideSharePanel; consumeBack uses it to decide whether back
     * closes the panel.
     */
    private var shareShown = false

    override fun getLayoutId(): Int = R.layout.trading_contract

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attached = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When a user is logged in, sends the flag to Flutter as "info"; the loading view is
        // hidden either way.
        LiveDataBus.getInstance().getTypedChannel("event_key_pre_contract_account", Boolean::class)
            .observe(this) { open ->
                if (UserSessionManager.isLoggedIn() && UserSessionManager.getUser() != null) {
                    // For example, open = true is sent as the string {"open":true}.
                    val `object` = JSONObject()
                    `object`.put("open", open)
                    FlutterProjectPlugin.getInstance().invokeMethod("info", `object`.toString())
                }
                ViewUtils.hide(requireView().findViewById(com.albera.bitmarket.R.id.contract_loading))
            }
        // A successful login reloads the contract account; a failed one sends Flutter an empty
        // "info" payload.
        LiveDataBus.getInstance().getTypedChannel("event_key_login_success", Boolean::class)
            .observe(this) { success ->
                if (success) {
                    Provider.instance.refreshContractAccount(true)
                } else {
                    FlutterProjectPlugin.getInstance().invokeMethod("info", "")
                }
            }
        // Registered here and removed in onDestroy, so Flutter calls keep being handled while the
        // view is destroyed and recreated.
        FlutterProjectPlugin.getInstance().addInterceptor(flutterCallHandler)

        // Reuses the restored child when present, otherwise built for the "/future/exchange" route.
        // It is attached to the container in onViewCreated.
        flutterFragment = (childFragmentManager.findFragmentByTag("tag_flutter_fragment") as? FlutterFragment)
            ?: FlutterBoostFragment.builder(BoostFragment::class.java)
            .url("/future/exchange")
            .build()
    }


    override fun onDestroy() {
        super.onDestroy()
        FlutterProjectPlugin.getInstance().removeInterceptor(flutterCallHandler)
    }

    override fun onDetach() {
        attached = false
        super.onDetach()
    }

    /**
     * Mirrors this fragment's visibility onto the Flutter child; commitAllowingStateLoss lets the
     * transaction run even after state has been saved. Showing it again also resets the plugin
     * channel.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val fragment = childFragmentManager.findFragmentByTag("tag_flutter_fragment")
        if (fragment != null) {
            if (hidden) {
                childFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss()
            } else {
                childFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
                FlutterProjectPlugin.getInstance().resetChannel()
            }
        }
    }

    /**
     * Refreshes the contract account for logged-in users, hides the loading view and attaches the
     * Flutter child if needed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (UserSessionManager.isLoggedIn()) {
            Provider.instance.refreshContractAccount(true)
        }
        ViewUtils.hide(this.requireView().findViewById(com.albera.bitmarket.R.id.contract_loading))

        val flutterFrag = this.flutterFragment
        if (flutterFrag != null) {
            val expectedTag = "tag_flutter_fragment"
            val existingFragment = childFragmentManager.findFragmentByTag(expectedTag)
            // A child restored by the fragment manager already carries the tag; adding it again
            // would put a second copy in the container.
            if (existingFragment == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.contract_view_container, flutterFrag, expectedTag)
                    .commit()
            }
        }

        FlutterProjectPlugin.getInstance().resetChannel()
    }

    /**
     * Built with the fragment instance, so onCreate and onDestroy pass the same object to add and
     * remove.
     */
    private val flutterCallHandler: FlutterProjectPlugin.CallInterceptor =
        object : FlutterProjectPlugin.CallInterceptor {
            override fun intercept(call: MethodCall, result: MethodChannel.Result): Boolean {
                return handleMethodCall(call, result)
            }
        }

    /**
     * Returns true for methods handled here; other methods, and "transfer" with no activity,
     * return false.
     */
    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        when (call.method) {
            "calculator" -> {
                return true
            }

            "share" -> {
                (requireActivity() as MainActivity).setBottomTabsVisible(false)
                // Each argument is read by key and may be null; showSharePanel drops the request
                // if any is missing, and a non-numeric percent string makes toFloat throw.
                val isShort = call.argument<Boolean>("isShort")
                val percent = call.argument<String>("percent")
                val name = call.argument<String>("name")
                val openPrice = call.argument<String>("openPrice")
                val lastPrice = call.argument<String>("lastPrice")
                showSharePanel(isShort, percent?.toFloat(), name, openPrice, lastPrice)
                return true
            }

            "enableFullScreen" -> {
                // Resize mode lets the window shrink for the keyboard, and the bottom tabs are
                // hidden for the full-screen view.
                activity?.let { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    (it as MainActivity).setBottomTabsVisible(false)}
                return true
            }

            "disableFullScreen" -> {
                // Restores pan mode and the bottom tabs, and hides the keyboard.
                activity?.let { activity ->
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    (activity as MainActivity).setBottomTabsVisible(true)
                    KeyboardUtils.hideKeyboard(activity)
                }
                return true
            }

            "transfer" -> {
                val activity = getActivity()
                if (activity != null) {
                    // Request code 193 brings control back to onActivityResult, which tells
                    // Flutter the assets changed.
                    SensorsTracker.AssetTracker.trackTransferClick("合约交易")
                    val intent = Intent(activity, TransferActivity::class.java)
                    startActivityForResult(intent, 193)
                    return true
                }
            }

            else -> {}
        }
        return false
    }

    private fun showSharePanel(
        isShort: Boolean?, percent: Float?, name: String?, openPrice: String?, latestPrice: String?
    ) {
        // The panel opens only when all five values are present.
        if (isShort == null || percent == null || name == null || openPrice == null || latestPrice == null) {
            return
        }
        // Rounds to two decimals; for example, 12.3456 becomes "12.35" and then 12.35f. Locale.US
        // keeps a dot separator, which toFloat needs.
        val pctStr: String = "%.2f".format(Locale.US, percent)
        val shareFragment = PositionShareFragment.Companion.newInstance(
            isShort, pctStr.toFloat(), name, openPrice, latestPrice
        )

        // Hides the Flutter child and adds the panel under the tag that hideSharePanel looks up.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            .hide(flutterFragment!!).add(R.id.contract_share_container, shareFragment, "PositionShareFragment")
            .commit()
        shareShown = true
    }

    /**
     * Returns true when back closed the share panel, and false when it should be handled
     * elsewhere.
     */
    fun consumeBack(): Boolean {
        if (shareShown) {
            hideSharePanel()
            (requireActivity() as MainActivity).setBottomTabsVisible(true)
            return true
        }
        return false
    }

    /**
     * Brings back the Flutter child and removes the panel when one is found; the tabs and the flag
     * are reset in every case.
     */
    fun hideSharePanel() {
        val frag = childFragmentManager.findFragmentByTag("PositionShareFragment")
        if (frag != null) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .show(flutterFragment!!).remove(frag).commit()
        }
        (requireActivity() as MainActivity).setBottomTabsVisible(true)
        shareShown = false
    }

    fun notifyAssetUpdate() {
        FlutterProjectPlugin.getInstance().invokeMethod("assetUpdate", "")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK results are relayed: 193 triggers an asset update, and 194 needs an
        // intent carrying TYPE.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 193) {
                notifyAssetUpdate()
            } else if (requestCode == 194 && data != null) {
                // TYPE 10 invokes "long" and 11 invokes "short"; any other value, including the
                // default 0, is ignored.
                val type: Int = data.getIntExtra("TYPE", 0)
                when (type) {
                    10 -> FlutterProjectPlugin.getInstance().invokeMethod("long", "")
                    11 -> FlutterProjectPlugin.getInstance().invokeMethod("short", "")
                }
            }
        }
    }
}
