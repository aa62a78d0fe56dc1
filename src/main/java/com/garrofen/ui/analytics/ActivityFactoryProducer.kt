/*
 * A factory-producer lambda that hands ViewModel creation to the fragment's host activity.
 */
package com.garrofen.ui.analytics

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** Uses the host activity's default ViewModelProvider factory. */
private class ActivityFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    /**
     * Read at each invoke, and requireActivity throws when the fragment is detached.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
