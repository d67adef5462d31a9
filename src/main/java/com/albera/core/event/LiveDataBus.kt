/*
 * Keeps one MutableLiveData per string key in a lazily created shared instance, creating each
 * channel on its first request and dropping it on removeChannel.
 */
package com.albera.core.event

import androidx.lifecycle.MutableLiveData
import kotlin.reflect.KClass

class LiveDataBus {

    companion object {
        private var instance: LiveDataBus? = null

        @JvmStatic
        fun getInstance(): LiveDataBus {
            if (instance == null) {
                instance = LiveDataBus()
            }
            return instance!!
        }

        @JvmStatic
        fun peekInstance(): LiveDataBus = getInstance()
    }

    private val channels = HashMap<String, MutableLiveData<Any>>()

    fun getChannel(key: String): MutableLiveData<Any> {
        return get(key, Any::class)
    }

    /**
     * clazz only fixes T: a second request under the same key with another class returns the same
     * object cast to the new type.
     */
    fun <T: Any> get(key: String, clazz: KClass<T>): MutableLiveData<T> {
        if (!channels.containsKey(key)) {
            channels[key] = MutableLiveData()
        }

        @Suppress("UNCHECKED_CAST")
        return channels[key] as MutableLiveData<T>
    }

    fun <T: Any> getTypedChannel(key: String, clazz: KClass<T>): MutableLiveData<T> = get(key, clazz)

    fun removeChannel(key: String) {
        channels.remove(key)
    }

}
