package com.garrofen.ui.profile

import android.content.Context
import com.garrofen.PDRApplication
import com.garrofen.util.UserSession

/** Полный сброс локальных данных (вызов из фрагмента в IO). */
internal fun clearAllDataIo(garroFen: PDRApplication, appCtx: Context) {
    // Room's clearAllTables must not run on the main thread.
    garroFen.database.clearAllTables()
    UserSession.fullReset(appCtx)
}
