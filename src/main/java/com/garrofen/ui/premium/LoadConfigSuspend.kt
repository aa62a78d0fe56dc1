/*
 * Suspends until the repository flow ends, feeding each config list to the fragment.
 */
package com.garrofen.ui.premium

class LoadConfigSuspend(
    private val fragment: RequestMatrixFragment
) {
    suspend fun run() {
        fragment.repo.getAll().collect(LoadConfigCollector(fragment))
    }
}
