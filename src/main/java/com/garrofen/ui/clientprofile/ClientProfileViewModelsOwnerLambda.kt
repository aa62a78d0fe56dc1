/*
 * Adapts an owner-producing function into a function object that calls that function again on
 * every invocation.
 */
package com.garrofen.ui.clientprofile

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the [ViewModelStoreOwner] returned by [ownerProducer].
 */
class ClientProfileViewModelsOwnerLambda(private val ownerProducer: (() -> ViewModelStoreOwner)) : (() -> ViewModelStoreOwner) {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
