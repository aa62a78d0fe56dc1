package com.garrofen.ui.analytics

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/** Shares the ViewModelStore with the host activity scope. */
private class ActivityStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {
    /**
     * Runs on each call; requireActivity throws if the fragment is detached.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
