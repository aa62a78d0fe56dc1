/*
 * Turns each emitted list of price configs into the fragment's panels, then rebuilds the table,
 * restores existing items and updates the grand total.
 */
package com.garrofen.ui.premium

import com.garrofen.data.entity.MatrixPriceConfig
import kotlinx.coroutines.flow.FlowCollector

class LoadConfigCollector(
    private val fragment: RequestMatrixFragment
) : FlowCollector<List<MatrixPriceConfig>> {
    override suspend fun emit(value: List<MatrixPriceConfig>) {
        // Skips the emission when _b is null or the fragment is not added.
        if (fragment._b == null || !fragment.isAdded) return
        // Empty input falls back to the built-in panel list; otherwise only enabled configs become
        // panels.
        fragment.panels = if (value.isEmpty()) HailMatrixFragment.buildPanelList() else {
            value.filter { it.isEnabled }.map { cfg ->
                HailMatrixFragment.Panel(
                    cfg.panelId,
                    cfg.panelName,
                    cfg.groupName,
                    listOf(cfg.priceS, cfg.priceM, cfg.priceL, cfg.priceXL)
                )
            }
        }
        fragment.buildTable()
        fragment.restoreExistingItemsIfReady()
        fragment.updateGrandTotal()
    }
}
