package com.albera.core.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class IntTypeAdapter : TypeAdapter<Int>() {

    override fun write(out: JsonWriter?, value: Int?) {
        out?.value(value)
    }

    override fun read(`in`: JsonReader?): Int {

        return `in`?.nextInt() ?: 0
    }
}
