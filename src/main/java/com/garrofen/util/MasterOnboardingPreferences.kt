/*
 * Tracks a master's onboarding progress in the "master_onboarding" preferences. start marks
 * onboarding pending for a user id and resets both workshop flags, markWorkshopStepCompleted
 * records the workshop step, and complete clears pending. isPendingForCurrentUser reads that state
 * against UserSession's role and last known server id. Every write uses apply, so it is stored
 * asynchronously.
 */
package com.garrofen.util

import android.content.Context

/**
 * Локальное runtime-состояние онбординга мастера.
 */
object MasterOnboardingPreferences {
    private const val PREFS = "master_onboarding"
    private const val KEY_PENDING = "pending"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_WORKSHOP_DONE = "workshop_done"
    private const val KEY_WORKSHOP_SAVED = "workshop_saved"

    fun start(context: Context, userId: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PENDING, true)
            .putString(KEY_USER_ID, userId)
            .putBoolean(KEY_WORKSHOP_DONE, false)
            .putBoolean(KEY_WORKSHOP_SAVED, false)
            .apply()
    }

    fun isPendingForCurrentUser(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!sp.getBoolean(KEY_PENDING, false)) return false
        if (UserSession.getRole(context) != UserSession.Role.ADMIN) return false
        val ownerId = sp.getString(KEY_USER_ID, "").orEmpty()
        val currentServerId = UserSession.getLastKnownServerId(context)
        // A missing or blank owner id returns false, even when the server id is also empty.
        return ownerId.isNotBlank() && ownerId == currentServerId
    }

    fun isWorkshopStepCompleted(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_WORKSHOP_DONE, false)

    fun isWorkshopProfileSaved(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_WORKSHOP_SAVED, false)

    /**
     * The step counts as done even when profileSaved is false; the saved flag records that outcome
     * separately.
     */
    fun markWorkshopStepCompleted(context: Context, profileSaved: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_WORKSHOP_DONE, true)
            .putBoolean(KEY_WORKSHOP_SAVED, profileSaved)
            .apply()
    }

    /**
     * The user id and the saved flag are kept as they are.
     */
    fun complete(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PENDING, false)
            .putBoolean(KEY_WORKSHOP_DONE, true)
            .apply()
    }
}
