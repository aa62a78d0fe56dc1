package com.garrofen.ui.newrequest

import com.garrofen.data.entity.RepairRequest

// Pairs the active requests with the selected value, using "" when none is set.
fun NewRequestViewModel.pdrBusyDates(base: List<RepairRequest>, selected: String?): Pair<List<RepairRequest>, String> =
    base to (selected ?: "")
