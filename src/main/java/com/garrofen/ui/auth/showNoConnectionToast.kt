/*
 * Shows a long toast that the account was created but its email was not saved because there is no
 * connection.
 */
package com.garrofen.ui.auth

import android.content.Context
import android.widget.Toast

internal fun showNoConnectionToast(ctx: Context) {
    Toast.makeText(ctx, "Аккаунт создан, но email не сохранён: нет соединения", Toast.LENGTH_LONG).show()
}
