/*
 * Orders repair requests by draft number ascending; compareValues puts null first.
 */
package com.garrofen.ui.requests

import com.garrofen.data.entity.RepairRequest

class DraftNumberComparator : Comparator<RepairRequest> {
    override fun compare(a: RepairRequest, b: RepairRequest): Int {
        return compareValues(a.draftNumber, b.draftNumber)
    }
}
