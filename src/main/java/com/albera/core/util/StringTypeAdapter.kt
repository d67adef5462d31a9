/*
 * Gson adapter for String that never hands back a JSON null.
 */
package com.albera.core.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class StringTypeAdapter : TypeAdapter<String>() {

    override fun write(out: JsonWriter?, value: String?) {
        out?.value(value)
    }

    /**
     * A null token is consumed and becomes "". nextString also returns numbers as text. Objects,
     * arrays and booleans make it throw IllegalStateException; that value is then skipped and ""
     * is returned.
     */
    override fun read(`in`: JsonReader?): String? {

        try {
            if (`in`?.peek() === JsonToken.NULL) {
                `in`?.nextNull()
                return ""
            }
            return `in`?.nextString()
        } catch (throwable: IllegalStateException) {
            `in`?.skipValue()
        }
        return ""
    }
}
