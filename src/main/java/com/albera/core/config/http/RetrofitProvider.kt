/*
 * Lazily builds and caches two Retrofit instances against ApiEndpoints.apiUrl, each with its own
 * OkHttp client from OkHttpClientFactory. One uses plain Gson conversion, and the other also
 * adapts calls to LiveData. The base URL and client are fixed when an instance is built, so reset
 * is how a URL change reaches later service creation. Service objects created before reset keep
 * using the old instance.
 */
package com.albera.core.config.http

import com.google.gson.GsonBuilder
import com.albera.core.config.ApiEndpoints
import com.albera.core.network.http.interceptor.BaseTypeAdapterFactory
import com.albera.core.network.http.livedata.LiveDataCallAdapterFactory
import com.albera.core.util.ListJsonDeserializer
import com.albera.core.util.StringTypeAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit provider with two instances:
 * plain API calls and LiveData call adapter.
 */
class RetrofitProvider {

    companion object {
        private var instance: RetrofitProvider? = null

        fun getInstance(): RetrofitProvider {
            if (instance == null) {
                instance = RetrofitProvider()
            }
            return instance!!
        }

        fun setInstance(instance: RetrofitProvider?) {
            RetrofitProvider.instance = instance
        }

        /**
         * 单例访问
         */
        @JvmStatic
        fun getDefault(): RetrofitProvider = getInstance()
    }

    private var apiRetrofit: Retrofit? = null
    private var liveDataRetrofit: Retrofit? = null

    private fun buildApiRetrofit(baseUrl: String) {
        // Lenient Gson with custom String and List handling plus the shared base type adapter
        // factory; only this instance registers ListJsonDeserializer.
        val gsonConverterFactory = GsonBuilder()
            .setLenient()
            .registerTypeAdapter(String::class.java, StringTypeAdapter())
            .registerTypeAdapter(List::class.java, ListJsonDeserializer())
            .registerTypeAdapterFactory(BaseTypeAdapterFactory())
            .create()

        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        builder.addConverterFactory(GsonConverterFactory.create(gsonConverterFactory))
        val okHttpClient = OkHttpClientFactory.getShared().createClient(true)
        builder.client(okHttpClient)
        builder.build()
        apiRetrofit = builder.build()
    }

    private fun buildLiveDataRetrofit(baseUrl: String) {
        val gsonConverterFactory = GsonBuilder()
            .setLenient()
            .registerTypeAdapter(String::class.java, StringTypeAdapter())
            .registerTypeAdapterFactory(BaseTypeAdapterFactory())
            .create()

        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        builder.addConverterFactory(GsonConverterFactory.create(gsonConverterFactory))
        // The LiveData call adapter is the only addition over the plain instance, which in turn
        // has the List deserializer this one lacks.
        builder.addCallAdapterFactory(LiveDataCallAdapterFactory())
        val okHttpClient = OkHttpClientFactory.getShared().createClient(true)
        builder.client(okHttpClient)
        builder.build()
        liveDataRetrofit = builder.build()
    }

    fun <S> createApi(serviceClass: Class<S>): S {
        // Built on first use with the URL current at that moment, e.g. .com after EndpointChecker
        // has switched to it.
        if (apiRetrofit == null) {
            buildApiRetrofit(ApiEndpoints.apiUrl)
        }
        return apiRetrofit!!.create(serviceClass)
    }

    fun <S> createLiveDataApi(serviceClass: Class<S>): S {
        if (liveDataRetrofit == null) {
            buildLiveDataRetrofit(ApiEndpoints.apiUrl)
        }
        return liveDataRetrofit!!.create(serviceClass)
    }

    /**
     * Only drops the cached instances; the next createApi or createLiveDataApi rebuilds with the
     * current apiUrl and a new client.
     */
    fun reset() {
        apiRetrofit = null
        liveDataRetrofit = null
    }
}
