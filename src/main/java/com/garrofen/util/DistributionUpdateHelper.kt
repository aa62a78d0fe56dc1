/*
 * Opens this app's RuStore page. It tries the store's own URI scheme first, then the same page on
 * the web, and shows a toast if neither can be opened.
 */
package com.garrofen.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

object DistributionUpdateHelper {
    private const val CHANNEL_RUSTORE = "rustore"

    fun isRuStoreBuild(): Boolean = "website".equals(CHANNEL_RUSTORE, ignoreCase = true)

    fun openRuStoreAppPage(context: Context) {
        val packageName = context.packageName
        val ruStoreUri = Uri.parse("rustore://apps.rustore.ru/app/$packageName")
        val webUri = Uri.parse("https://www.rustore.ru/catalog/app/$packageName")
        try {
            // ActivityNotFoundException means no installed app handles the rustore scheme.
            context.startActivity(Intent(Intent.ACTION_VIEW, ruStoreUri))
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, webUri))
            } catch (e1: Exception) {
                Toast.makeText(context, "Не удалось открыть страницу приложения в RuStore", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Any other launch failure takes the same web fallback.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, webUri))
            } catch (e1: Exception) {
                // Reached only when the browser launch fails too.
                Toast.makeText(context, "Не удалось открыть страницу приложения в RuStore", Toast.LENGTH_LONG).show()
            }
        }
    }
}
