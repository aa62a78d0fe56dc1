/*
 * Adds a bearer token from the private pdr_session preferences to outgoing OkHttp requests when
 * one is stored, and offers a helper that broadcasts a token-expired signal inside the app.
 */
package com.garrofen.data.api

import android.content.Context
import android.content.Intent
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = getToken()
        // A null, empty or blank token leaves the request as it is, so the call goes out without
        // Authorization; header() replaces any Authorization value already set.
        val request = if (!token.isNullOrBlank()) {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }

    private fun getToken(): String? {
        val prefs = context.getSharedPreferences("pdr_session", Context.MODE_PRIVATE)
        return prefs.getString("api_token", null)
    }

    companion object {
        const val ACTION_TOKEN_EXPIRED = "com.garrofen.TOKEN_EXPIRED"
        const val EXTRA_AUTH_REASON = "auth_reason"

        fun broadcastAuthRequired(context: Context, reason: String) {
            // setPackage limits delivery to receivers in this app's own package, and the reason
            // travels as the auth_reason extra.
            val intent = Intent(ACTION_TOKEN_EXPIRED).setPackage(context.packageName)
            intent.putExtra(EXTRA_AUTH_REASON, reason)
            context.sendBroadcast(intent)
        }
    }
}
