/*
 * Wraps every Gson adapter so parsed JSON passes envelope checks first. Objects holding both code
 * and data are checked for session-expiry and error codes, and a null data becomes an empty object
 * before the delegate parses the tree. Writing goes straight to the delegate.
 */
package com.albera.core.network.http.interceptor

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.albera.core.BaseApplication
import com.albera.core.config.http.ErrorHandler
import com.albera.core.event.LiveDataBus
import java.io.IOException

class BaseTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson?, type: TypeToken<T>?): TypeAdapter<T> {
        // Skips this factory when looking up the delegate, so the wrapper never wraps itself.
        val delegate: TypeAdapter<T>? = gson?.getDelegateAdapter(this, type)
        val elementAdapter: TypeAdapter<JsonElement>? = gson?.getAdapter(JsonElement::class.java)
        val adapter: TypeAdapter<T> = object : TypeAdapter<T>() {
            @Throws(IOException::class)
            override fun write(out: JsonWriter, value: T) {
                delegate?.write(out, value)
            }

            @Throws(IOException::class)
            override fun read(reader: JsonReader): T? {
                val element: JsonElement? = elementAdapter?.read(reader)
                if (element != null) {
                    if (element.isJsonObject) {
                        val jsonObject: JsonObject = element.asJsonObject
                        if (jsonObject.has("code") && jsonObject.has("data")) {
                            // toString keeps JSON quoting, so a numeric code -6 gives "-6" and
                            // matches below, while the string "-6" gives "\"-6\"" and matches
                            // nothing.
                            val code: String = jsonObject.get("code").toString()
                            // Session-expiry codes post false on the login channel, restart
                            // services and parse to null instead of a value.
                            if ("-6" == code || "-36" == code) {
                                LiveDataBus.getInstance().getChannel("event_key_login_success").postValue(false)
                                BaseApplication.getApplication().initServices()
                                return null
                            }
                            // Data that is not an object reaches the handler as an empty object; a
                            // true result throws EmptyException so BaseCallback stays silent.
                            if ("0" != code
                                && ErrorHandler.getInstance()
                                    .handleError(code, jsonObject.get("data").let { if (it.isJsonObject) it.asJsonObject else JsonObject() })
                            ) {
                                // custom error handler consumed the error
                                throw EmptyException()
                            }
                            // jsonObject is part of element, so the replaced data is what the
                            // delegate parses.
                            if (jsonObject.has("data") && jsonObject.get("data").toString() == "null") {
                                // handle null data
                                jsonObject.add("data", JsonObject())
                                return delegate?.fromJsonTree(element)
                            }
                        }
                    }
                }
                return delegate?.fromJsonTree(element)
            }
        }.nullSafe()
        return adapter
    }

    companion object
}
