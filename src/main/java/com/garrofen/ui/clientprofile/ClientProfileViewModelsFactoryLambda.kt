/*
 * Resolves a ViewModelProvider.Factory on every invocation, reading the lazy owner first.
 */
package com.garrofen.ui.clientprofile

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the owner's default [ViewModelProvider.Factory], falling back to the
 * fragment's default factory.
 */
class ClientProfileViewModelsFactoryLambda(private val thisViewModels: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : (() -> ViewModelProvider.Factory) {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value forces the owner's lazy initialization on the first call.
        val owner = ownerDelegate.value
        // An owner without a default factory, such as a plain ViewModelStoreOwner, falls back to
        // the fragment's own factory.
        return (owner as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
