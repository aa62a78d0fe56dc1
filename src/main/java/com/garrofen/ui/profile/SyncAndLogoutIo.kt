package com.garrofen.ui.profile

import android.content.Context
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.LogoutSessionRequest
import com.garrofen.util.FcmHelper
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession

/** Подготовка к выходу: пуш и локальная очистка. */
internal suspend fun syncAndLogoutIo(appCtx: Context, garroFen: PDRApplication) {
    // A failed push is ignored so that logout still goes ahead.
    runCatching { ServerDataSyncHelper.pushPendingExpenses(appCtx, garroFen) }

    // Отписываемся от push-уведомлений до локальной очистки сессии.
    FcmHelper.unregisterToken(appCtx)

    // Закрываем сессию на сервере до локальной очистки.
    val refreshToken = UserSession.getRefreshToken(appCtx)
    // Without a refresh token there is no server session to close. A failed logout request is
    // ignored.
    if (!refreshToken.isNullOrBlank()) {
        runCatching {
            ApiClient.get(appCtx).logoutSession(LogoutSessionRequest(refreshToken))
        }
    }

    // Сначала чистим локальную сессию, потом сбрасываем ApiClient.
    UserSession.logout(appCtx)
    ApiClient.reset()
}
