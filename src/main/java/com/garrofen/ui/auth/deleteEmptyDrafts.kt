/*
 * Suspends while the repair-request DAO deletes fully empty pending drafts, returning its Int
 * result.
 */
package com.garrofen.ui.auth

import com.garrofen.PDRApplication

internal suspend fun deleteEmptyDrafts(app: PDRApplication): Int =
    app.database.repairRequestDao().deleteCompletelyEmptyPendingDrafts()
