/*
 * Looks up a request's server id, returning 0L when none is stored.
 */
package com.garrofen.ui.detail

private suspend fun DetailViewModel.addPhotosServerIdLookup(localId: Long): Long {
    return requestRepo.getServerIdByLocalId(localId) ?: 0L
}
