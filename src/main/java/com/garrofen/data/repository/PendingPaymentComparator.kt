package com.garrofen.data.repository

import com.garrofen.data.api.ApiFinancePayment

// Sorts payments whose sync key is still pending before the others.
internal class PendingPaymentComparator(
    private val pendingPaymentKeys: Set<String>,
) : Comparator<ApiFinancePayment> {
    /**
     * Operands are reversed so pending sorts first; equal flags give 0, so stable sorts keep input
     * order.
     */
    override fun compare(left: ApiFinancePayment, right: ApiFinancePayment): Int =
        compareValues(pendingPaymentKeys.contains(right.clientSyncKey), pendingPaymentKeys.contains(left.clientSyncKey))
}
