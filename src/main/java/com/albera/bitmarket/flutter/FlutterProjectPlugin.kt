/*
 * Flutter plugin that wraps one ExchangePlugin channel per engine attachment. Incoming calls from
 * Dart pass through the registered CallInterceptors first and reach ExchangePlugin.handleCall only
 * if none consumes them. Init params are pushed to Dart on engine attach, on activity attach and
 * reattach, and on demand through resetChannel. Native code reaches the plugin through
 * getInstance, which looks it up on the FlutterBoost engine.
 */
package com.albera.bitmarket.flutter

import com.idlefish.flutterboost.FlutterBoost
import com.sensorsdata.analytics.android.sdk.util.WeakSet
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterProjectPlugin : FlutterPlugin, ActivityAware {

    /**
     * Assigned in onAttachedToEngine; resetChannel, invokeMethod or any activity callback before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var methodChannel: ExchangePlugin

    /**
     * Interceptors are asked in set order; the first returning true owns the call and must answer
     * result itself, while null entries and false let the loop continue. The set is read when a
     * call arrives, so its declaration below this lambda does not matter.
     */
    private val callHandler = MethodChannel.MethodCallHandler { call, result ->
        for (callInterceptor in interceptors) {
            val intercept = callInterceptor?.intercept(call, result) ?: false
            if (intercept) {
                return@MethodCallHandler
            }
        }
        methodChannel.handleCall(call, result)
    }
    private val interceptors: WeakSet<CallInterceptor> = WeakSet()



    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = ExchangePlugin(binding.binaryMessenger)
        methodChannel.setMethodCallHandler(callHandler)
        methodChannel.sendInitParams()
    }

    fun resetChannel() {
        methodChannel.sendInitParams()
    }

    fun invokeMethod(method: String, arguments: Any?) {
        methodChannel.invokeMethod(method, arguments)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the channel object stays assigned.
        methodChannel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The activity is attached before params are sent, so anything the channel builds from it
        // is available to that send.
        methodChannel.attach(binding.activity)
        methodChannel.sendInitParams()
    }

    override fun onDetachedFromActivity() {
        methodChannel.detach()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        methodChannel.attach(binding.activity)
        methodChannel.sendInitParams()
    }

    /**
     * Nothing happens here; the following reattach call binds the new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }


    companion object {
        /**
         * Throws if no FlutterProjectPlugin was added to the FlutterBoost engine, because the
         * lookup result is cast to a non-null type.
         */
        fun getInstance() = FlutterBoost.instance().engine.plugins
            .get(FlutterProjectPlugin::class.java) as FlutterProjectPlugin

        @JvmStatic
        fun registerWith(flutterEngine: FlutterEngine) {
            // Each call adds a fresh instance.
            flutterEngine.plugins
                .add(FlutterProjectPlugin())
        }
    }

    fun addInterceptor(interceptor: CallInterceptor) {
        interceptors.add(interceptor)
    }
    fun removeInterceptor(interceptor: CallInterceptor) {
        interceptors.remove(interceptor)
    }

    fun interface CallInterceptor {
        /**
         * @sample  当需要拦截这个事件时候，请返回true，
         *          如果需要发送结果给flutter请调用 result.success(data)
         *          如果需要发送错误给flutter请调用 result.error(code, msg, data)
         */
        fun intercept(
            call: MethodCall,
            result: MethodChannel.Result
        ): Boolean
    }

}
