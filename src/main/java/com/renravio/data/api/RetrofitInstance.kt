package com.renravio.data.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton that holds the configured Retrofit [ApiService] instance.
 *
 * Uses lazy initialisation so the instance is only created when first accessed.
 * Attaches an [HttpLoggingInterceptor] at BASIC level for debugging network traffic.
 */
object RetrofitInstance {
    // Base URL for the API; the system property renravio.baseUrl points it at another server
    private val BASE_URL = System.getProperty("renravio.baseUrl") ?: "https://school-portal.example/"

    /**
     * by lazy is synchronized by default, so concurrent first calls still build a single client
     * that every request shares.
     */
    private val client: OkHttpClient by lazy {
        // Request and response bodies are not logged since they carry credentials
        val logging = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        // Each 30-second limit covers one phase, not the whole call, and exceeding it throws an
        // IOException from the suspend call.
        OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    val api: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
