/*
 * Lets Retrofit service methods declare StateLiveData return types. Retrofit asks its factories in
 * turn, and this one returns null for any other raw type so that the next factory is tried. It
 * reads the type argument, strips an outer Response, and passes the inner type and a flag to
 * LiveDataCallAdapter.
 */
package com.albera.core.network.http.livedata

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * liveDataAdapter<StateLiveData>工厂类
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (CallAdapter.Factory.getRawType(returnType) != StateLiveData::class.java) {
            return null
        }

        // Needs a parameterized StateLiveData. StateLiveData<Response<User>> is unwrapped to User
        // for the converter, and its observers get the Response.
        var type = CallAdapter.Factory.getParameterUpperBound(0, returnType as ParameterizedType)
        val postsResponse = CallAdapter.Factory.getRawType(type) == Response::class.java

        if (postsResponse) {
            // A raw Response gives the converter no body type to decode into.
            if (type !is ParameterizedType) {
                throw IllegalArgumentException("Response must be parameterized")
            }
            type = CallAdapter.Factory.getParameterUpperBound(0, type)
        }

        return LiveDataCallAdapter<Any>(type, postsResponse)
    }
}
