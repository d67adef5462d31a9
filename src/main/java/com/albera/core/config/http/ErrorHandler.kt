/*
 * Turns server error codes into either a registered per-code callback or a localized toast, both
 * posted to the main thread. A registered callback always takes precedence over the toast.
 * Messages are read lazily from a language-specific asset on the first handleError and cached
 * until clearErrorMessages drops them. The single shared instance comes from double-checked
 * locking in the companion.
 */
package com.albera.core.config.http

import android.os.Handler
import android.util.SparseArray
import android.widget.Toast
import com.google.gson.JsonObject
import com.albera.core.BaseApplication
import com.albera.core.util.DisplayUtil
import com.albera.core.util.JsonUtil

/**
 * 统一错误处理器
 * 支持 Toast 提示 + Callback 回调两种错误处理方式
 *
 */
class ErrorHandler {

    private val mainHandler = Handler(BaseApplication.getApplication().mainLooper)
    /**
     * Keyed by numeric error code; registering the same code again replaces its callback.
     */
    private val callbacks = SparseArray<(String) -> Unit>()
    private var errorMessages: MutableMap<String, String>? = null

    companion object {
        @Volatile
        private var instance: ErrorHandler? = null

        fun getInstance(): ErrorHandler {
            if (instance == null) {
                synchronized(ErrorHandler::class.java) {
                    if (instance == null) {
                        instance = ErrorHandler()
                    }
                }
            }
            return instance!!
        }

        fun setInstance(instance: ErrorHandler?) {
            this.instance = instance
        }
    }

    /**
     * 清除缓存的错误消息
     */
    fun clearErrorMessages() {
        errorMessages?.clear()
        // Setting null makes the next handleError reload the messages for the language current at
        // that time.
        errorMessages = null
    }

    /**
     * 处理错误
     * @param code 错误码
     * @param data 错误数据
     * @return true=已处理, false=未处理(需外部处理)
     */
    fun handleError(code: String, data: JsonObject): Boolean {
        // 懒加载错误消息（按语言加载对应资源）
        if (errorMessages == null) {
            val lang = BaseApplication.getApplication().mLocalConfig.language
            val path = if (lang == "zh") "error/zh.json" else "error/en.json"
            val json = DisplayUtil.readAssetFirstLine(path)
            errorMessages = JsonUtil.parseMap<String>(json).toMutableMap()
        }

        // The code must be numeric; a non-numeric string makes toInt throw NumberFormatException.
        val codeInt = code.toInt()
        val dataStr = data.toString()

        // 检查是否有注册的 callback
        if (dispatchCallback(codeInt, dataStr)) {
            return true
        }

        // Toast 兜底
        val message = errorMessages?.get(code)
        if (message != null) {
            var msgText: String = message
            if (msgText.contains("%s")) {
                // Each errReplace entry fills the next remaining %s in order, e.g. 'Min %s max %s'
                // with ["1","5"] gives 'Min 1 max 5'; extra entries do nothing and unfilled %s
                // stay in the text.
                val params = JsonUtil.parseList<String>(data["errReplace"].toString())
                for (param in params) {
                    msgText = msgText.replaceFirst("%s", param)
                }
            }
            val finalMessage = msgText
            mainHandler.post { showToast(finalMessage, code) }
            return true
        }

        // False means neither a callback nor a message exists for this code.
        return false
    }

    private fun showToast(message: String?, code: String) {
        // Shown as the message followed by the code in brackets, e.g. 'Balance low[1001]'.
        Toast.makeText(BaseApplication.getApplication().applicationContext, "$message[$code]", Toast.LENGTH_SHORT).show()
    }

    private fun dispatchCallback(code: Int, data: String): Boolean {
        val callback = callbacks.get(code)
        if (callback != null) {
            mainHandler.post { invokeCallback(callback, data) }
            return true
        }
        return false
    }

    private fun invokeCallback(callback: (String) -> Unit, data: String) {
        callback(data)
    }

    /**
     * 注册错误码回调
     */
    fun registerCallback(code: Int, callback: (String) -> Unit) {
        callbacks.put(code, callback)
    }

    /**
     * 移除错误码回调
     */
    fun unregisterCallback(code: Int) {
        callbacks.delete(code)
    }
}
