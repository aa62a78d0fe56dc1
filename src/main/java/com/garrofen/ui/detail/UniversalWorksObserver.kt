/*
 * Collects the work items for the fragment's request and, on each emission, stores the list on the
 * fragment before rebinding the views with it.
 */
package com.garrofen.ui.detail

import com.garrofen.PDRApplication

internal class UniversalWorksObserver(
    private val app: PDRApplication,
    private val fragment: DetailFragment,
) {
    suspend fun observe() {
        app.requestWorkRepository.observe(fragment.args.requestId).collect { works ->
            fragment.latestUniversalWorks = works
            fragment.bindUniversalWorks(works)
        }
    }
}
