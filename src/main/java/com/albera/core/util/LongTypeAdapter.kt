/*
 * Gson adapter for Long that reads with nextLong, returning 0 only when the reader itself is null.
 */
package com.albera.core.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class LongTypeAdapter : TypeAdapter<Long>() {

    override fun read(`in`: JsonReader?): Long {

        return `in`?.nextLong() ?: 0
    }

    override fun write(out: JsonWriter?, value: Long?) {
        out?.value(value)
    }
}
