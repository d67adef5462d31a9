/*
 * Gson adapter for Int that turns a JSON null into 0 and consumes the null token.
 */
package com.albera.core.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Int>() {

    override fun write(out: JsonWriter?, value: Int?) {
        out?.value(value)
    }

    override fun read(`in`: JsonReader?): Int {
        if (`in`?.peek() == JsonToken.NULL) {
            `in`?.nextNull()
            return 0
        }
        // nextInt also accepts numeric strings such as "7" but throws for fractional or
        // non-numeric values.
        return `in`?.nextInt() ?: 0
    }
}
