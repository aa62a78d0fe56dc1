/*
 * Clears the database's server account cache; being non-suspending, it runs on the caller's
 * thread.
 */
package com.garrofen.ui.auth

import com.garrofen.PDRApplication

internal fun clearServerAccountCache(app: PDRApplication) {
    app.database.clearServerAccountCache()
}
