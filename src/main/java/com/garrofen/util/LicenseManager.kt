package com.garrofen.util

import android.content.Context

/**
 * Доступ к функциям через тариф PRO / TEAM.
 *
 * Ключи фич ([FEATURE_*]) — стабильные идентификаторы для ветвления UI.
 * Проверка платного доступа делегируется в [UserSession.hasActiveAccess]
 * и [UserSession.hasTeamAccess].
 */
object LicenseManager {

    // ── Коды функций ──────────────────────────────────────────────────────────
    /** Матрица града. */
    const val FEATURE_HAIL_MATRIX = "MATRIX"

    /** Синхронизация клиентов. */
    const val FEATURE_CLIENTS_SYNC = "SYNC"

    /** PDF-акты. */
    const val FEATURE_REPORTS_PDF = "REPORTS"

    /**
     * Доступ к фиче определяется только активным тарифом, независимо от [feature].
     */
    fun isFeatureUnlocked(context: Context, feature: String): Boolean = hasActiveAccess(context)

    /** Истинно при активном платном доступе. */
    fun isProActive(context: Context): Boolean = hasActiveAccess(context)

    /** Истинно при активном платном доступе. */
    fun hasActiveAccess(context: Context): Boolean = UserSession.hasActiveAccess(context)

    /** Истинно при доступе TEAM-уровня. */
    fun isTeamActive(context: Context): Boolean = UserSession.hasTeamAccess(context)

    /** Локально деактивировать конкретную фичу не предусмотрено; метод ничего не делает. */
    fun deactivateFeature(context: Context, feature: String) {
    }

    /** Отображаемое имя фичи для UI. */
    fun featureDisplayName(feature: String): String = when (feature) {
        // Labels match on the FEATURE_* string values. Any code not listed falls through and is
        // shown as the raw code itself. For example, "XYZ" displays as "XYZ".
        FEATURE_HAIL_MATRIX -> "Матрица града"
        FEATURE_CLIENTS_SYNC -> "Синхронизация клиентов"
        FEATURE_REPORTS_PDF -> "PDF-акты"
        else -> feature
    }
}
