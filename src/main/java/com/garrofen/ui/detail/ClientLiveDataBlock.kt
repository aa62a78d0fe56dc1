/*
 * Loads the client that owns a request and emits it into the LiveData scope.
 */
package com.garrofen.ui.detail

import androidx.lifecycle.LiveDataScope

import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest

private suspend fun DetailViewModel.clientLiveDataBlock(request: RepairRequest?, scope: LiveDataScope<Client?>) {
    // A null request skips the lookup, so null is emitted.
    val c = request?.let { clientRepo.getById(it.clientId) }
    scope.emit(c)
}
