package com.garrofen.data.api

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

  /** The server address: system property garrofen.server, else the stubs/ server on this machine. */
  val BASE_URL: String get() = System.getProperty("garrofen.server") ?: "http://127.0.0.1:8787/api/"

  @Volatile private var instance: ApiService? = null

  /**
   * Double-checked locking so concurrent callers share one client.
   */
  fun get(context: Context): ApiService =
    instance ?: synchronized(this) {
      instance ?: build(context).also { instance = it }
    }

  private fun build(context: Context): ApiService {
    val logging = HttpLoggingInterceptor().apply {
      level = HttpLoggingInterceptor.Level.NONE
    }

    val client = OkHttpClient.Builder()
      .addInterceptor(AuthInterceptor(context.applicationContext))
      .authenticator(RefreshAuthenticator(context.applicationContext))
      .addInterceptor(logging)
      .connectTimeout(15, TimeUnit.SECONDS)
      .readTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .build()

    return Retrofit.Builder()
      .baseUrl(BASE_URL)
      .client(client)
      .addConverterFactory(GsonConverterFactory.create())
      .build()
      .create(ApiService::class.java)
  }

  /**
   * Only later get() calls rebuild; services already handed out keep the old client. A build
   * under way finishes first, so it can't be stored after the reset.
   */
  @Synchronized fun reset() { instance = null }
}
