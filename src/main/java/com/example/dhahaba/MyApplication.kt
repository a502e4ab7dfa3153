package com.example.dhahaba

import app.network.api.ApiHolder

import android.app.Application

import com.google.gson.Gson

import network.NetworkInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

/**
 * Custom Application class that builds the shared Retrofit client once for the whole application.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Builds the client only when the holder is empty. Connect, read and write each allow up
        // to 100 s. Retrofit requires the base URL to end with "/", so relative paths resolve
        // under it.
        if (ApiHolder.retrofit != null) return
        // 1. Create the OkHttp client with the app's interceptor.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(NetworkInterceptor(applicationContext))
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .build()

        // 2. Create the Retrofit client with a Gson converter and keep it in the holder.
        ApiHolder.retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: "https://api.app.example/") // Base URL, a setting for runs against another server
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
    }
}
