/*
 * Builds one Retrofit ApiService on the first call and caches it in a static field, so every
 * caller shares one client. The base URL is read only at that moment. A later change to the system
 * property has no effect while the cached service exists, so tests must set the property before
 * anything first asks for the service.
 */
package com.calveren.paisakamao.api;

import android.os.Handler;
import android.os.Looper;

import com.calveren.paisakamao.helper.AppConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service. It talks to AppConstant.BASE_URL unless the system property
 * paisakamao.base_url names another base URL (for example a local stand-in of the backend).
 */
public class ApiPaisaKamao {

    /**
     * Null until the first getApiService call, and never reset afterwards.
     */
    private static ApiService apiService;

    private ApiPaisaKamao() {
    }

    /**
     * Synchronized so that two threads seeing null at once cannot each build a service.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            // Retrofit's baseUrl rejects a URL whose path does not end in a slash. Relative
            // endpoint paths are resolved against this value.
            String baseUrl = System.getProperty("paisakamao.base_url", AppConstant.BASE_URL);
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers reach the main thread, as Retrofit does by itself only on Dalvik.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
