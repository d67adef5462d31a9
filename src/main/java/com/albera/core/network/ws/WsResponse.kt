/*
 * Carries one WebSocket message as a code and a body string, with helpers that read the body as
 * JSON. Instances come from a pool linked through next and guarded by one lock. obtain pops the
 * most recently recycled object or makes a new one. recycle pushes back up to 20 and clears
 * neither field, so NotifyHandler overwrites both after obtain.
 */
package com.albera.core.network.ws

import com.albera.core.util.JsonUtil
import org.json.JSONException
import org.json.JSONObject

class WsResponse {

    private var next: WsResponse? = null
    var code : Int = 200
    var body : String = ""

    fun <T> parse(clazz: Class<T>): T? {
        try {
            return JsonUtil.fromJson(body, clazz)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Returns "" for an empty body, invalid JSON or a missing key. Non-string values come back as
     * text, for example {"n":1} with key n gives "1".
     */
    fun getString(key: String): String {
        try {
            if (body.isEmpty())
                return ""
            val jsonObject = JSONObject(body)
            if (jsonObject.has(key)) {
                return jsonObject.getString(key)
            }
        } catch (e: JSONException) {
        }

        return ""
    }

    fun recycle() {
        synchronized(poolLock) {
            if (poolSize < 20) {
                // After recycle the caller must stop using the object, because obtain can hand it
                // out again.
                next = pool
                pool = this
                poolSize++
            }
        }
    }

    companion object {

        private var poolSize = 0
        private var pool: WsResponse? = null
        private val poolLock = Object()

        fun obtain() : WsResponse {
            synchronized(poolLock) {
                if (pool != null) {
                    val item = pool as WsResponse
                    pool = item.next
                    item.next = null
                    poolSize--
                    return item
                }
            }
            return WsResponse()
        }
    }

}
