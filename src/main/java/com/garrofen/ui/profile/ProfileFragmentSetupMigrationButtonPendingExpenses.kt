/*
 * Reads the pending expense count from the app database's analytics DAO.
 */
package com.garrofen.ui.profile

import com.garrofen.PDRApplication

internal suspend fun setupMigrationButtonPendingExpenses(app: PDRApplication): Int =
    app.database.analyticsDao().getPendingExpensesCount()
