/*
 * Returns a ViewModelStoreOwner by calling the given producer anew on every invocation.
 */
package com.garrofen.ui.home

import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
