package com.garrofen.ui.detail

/**
 * Calls the onDeleted callback once and does nothing else.
 */
private suspend fun deleteRequestCoroutineA(onDeleted: () -> Unit) {
    onDeleted()
}
