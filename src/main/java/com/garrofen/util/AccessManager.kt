package com.garrofen.util

import android.content.Context

/**
 * Every check reads the current role and subscription state on each call. Nothing is cached, so a
 * change takes effect on the next call.
 */
object AccessManager {

    /**
     * All subscription-gated checks below route through this single call.
     */
    fun hasActiveSubscription(context: Context): Boolean =
        LicenseManager.isProActive(context)

    /**
     * The role comparisons are exact, so any role other than ADMIN or EMPLOYEE fails both checks.
     */
    fun isAdmin(context: Context): Boolean =
        UserSession.getRole(context) == UserSession.Role.ADMIN

    fun isEmployee(context: Context): Boolean =
        UserSession.getRole(context) == UserSession.Role.EMPLOYEE

    /** Администратор в серверном режиме без активной подписки: только просмотр. */
    fun isExpiredAdminReadOnly(context: Context): Boolean =
        isAdmin(context) && UserSession.isServerMode(context) && !hasActiveSubscription(context)

    fun readOnlyMessage(): String =
        "Подписка истекла. Доступен режим только просмотра. Для продолжения работы продлите подписку."

    /** Создание PDF актов — только с активной подпиской. */
    fun canCreatePdfActs(context: Context): Boolean = hasActiveSubscription(context)

    /** Аналитика и графики — с активной подпиской. */
    fun canUseAnalytics(context: Context): Boolean = hasActiveSubscription(context)

    /** График работ — с активной подпиской. */
    fun canUseWorkSchedule(context: Context): Boolean = hasActiveSubscription(context)

    /** Реквизиты СТО — только администратор, с подпиской. */
    fun canEditWorkshopRequisites(context: Context): Boolean =
        isAdmin(context) && hasActiveSubscription(context)

    /** Экспорт/импорт данных — администратор с подпиской. */
    fun canUseDataExport(context: Context): Boolean =
        isAdmin(context) && hasActiveSubscription(context)

    /** Бэкапы — администратор с подпиской. */
    fun canUseBackups(context: Context): Boolean =
        isAdmin(context) && hasActiveSubscription(context)

    /**
     * This message pairs with the checks that need only a subscription.
     */
    fun subscriptionRequiredMessage(): String =
        "Функция доступна при активной подписке или в пробном периоде."

    /**
     * This message pairs with the checks that need both the admin role and a subscription.
     */
    fun adminSubscriptionRequiredMessage(): String =
        "Функция доступна только Администратору при активной подписке или в пробном периоде."
}
