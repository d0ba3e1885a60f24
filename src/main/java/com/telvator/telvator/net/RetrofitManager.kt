/*
 * Builds one Retrofit ApiService on first access to service, with Gson reading the bodies, RxJava2
 * call adapters, and an OkHttp client whose connect, read and write timeouts are 20 seconds each.
 */
package com.telvator.telvator.net

import com.telvator.telvator.api.ApiService
import com.telvator.telvator.api.UriConstant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitManager {

    /**
     * Built on first use, then shared by every model.
     */
    val service: ApiService by lazy {
        // Kotlin's default lazy is synchronized, so callers racing on first access still get one
        // instance.
        Retrofit.Builder()
            .baseUrl(UriConstant.BASE_URL)
            .client(okHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    private fun okHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }
}
