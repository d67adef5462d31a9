/*
 * Gson adapter for Boolean that reads with nextBoolean, returning false only when the reader
 * itself is null.
 */
package com.albera.core.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class BoolTypeAdapter : TypeAdapter<Boolean>() {

    override fun read(`in`: JsonReader?): Boolean {

        return `in`?.nextBoolean() ?: false
    }

    override fun write(out: JsonWriter?, value: Boolean?) {
        out?.value(value)
    }
}
