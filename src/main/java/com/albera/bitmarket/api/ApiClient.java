/*
 * Builds one Retrofit instance that the presenters use to create typed service interfaces. The
 * OkHttp client comes from a shared factory, and the base URL is the configured API endpoint after
 * normalization. Responses can be read as plain scalars or as JSON through Gson, and service
 * methods can return RxJava Observables. The nested Holder creates the single instance when Holder
 * is first loaded.
 */
package com.albera.bitmarket.api;

import com.albera.core.config.ApiEndpoints;
import com.albera.core.config.http.OkHttpClientFactory;
import com.albera.core.config.http.UrlUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * Converter order matters: Retrofit tries the scalars converter first, so String and primitive
     * return types skip Gson.
     */
    private Retrofit service = new Retrofit.Builder()
            .client(OkHttpClientFactory.getShared().createClient(true))
            .baseUrl(UrlUtils.normalizeUrl(ApiEndpoints.apiUrl))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();


    /**
     * Each call makes a new proxy for the given interface, and every proxy shares the same client
     * and base URL.
     */
    public <T> T createService(Class<T> serviceClass) {
        return service.create(serviceClass);
    }

    private ApiClient() {

    }


    public static class Holder {
        private static ApiClient instance = new ApiClient();

        public static ApiClient getInstance() {
            return instance;
        }
    }

}
