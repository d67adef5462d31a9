/*
 * A Flutter Boost fragment that always renders its Flutter content in surface mode.
 */
package com.albera.bitmarket.flutter

import com.idlefish.flutterboost.containers.FlutterBoostFragment
import io.flutter.embedding.android.RenderMode

class BoostFragment : FlutterBoostFragment() {
    override fun getRenderMode(): RenderMode {
        return RenderMode.surface
    }
}
