package com.garrofen.ui.premium

/**
 * Holds one server id, fixed at construction, for every run call.
 */
class MatrixSynced(
    private val serverRequestIdForMatrix: Long
) {
    // The passed id is ignored; the captured server request id is always returned.
    suspend fun run(requestId: Long): Long = serverRequestIdForMatrix
}
