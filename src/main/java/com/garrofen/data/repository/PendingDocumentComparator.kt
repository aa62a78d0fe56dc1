package com.garrofen.data.repository

import com.garrofen.data.api.ApiClientDocument

// Sorts documents whose sync key is still pending before the others.
internal class PendingDocumentComparator(
    private val pendingDocumentKeys: Set<String>,
) : Comparator<ApiClientDocument> {
    /**
     * Right is compared before left so pending comes first; ties return 0 and keep input order.
     */
    override fun compare(left: ApiClientDocument, right: ApiClientDocument): Int =
        compareValues(pendingDocumentKeys.contains(right.clientSyncKey), pendingDocumentKeys.contains(left.clientSyncKey))
}
