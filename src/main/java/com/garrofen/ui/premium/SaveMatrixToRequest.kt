/*
 * Applies a computed hail matrix total to a stored request and then shows the new total in the
 * fragment. It recalculates the request's estimated cost and saves the request, the matrix lines
 * and a history entry locally. In server mode it then sends the matrix state and the line items to
 * the server. If the direct upload fails, it falls back to the matrix repository's own sync.
 * Server failures are only logged, so the local save always stands, and the fragment refresh on
 * the main thread runs even when the request is not found.
 */
package com.garrofen.ui.premium

import android.util.Log
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiMatrixLineItem
import com.garrofen.data.api.HailMatrixRequestStateBody
import com.garrofen.data.api.MatrixItemsBulkRequest
import com.garrofen.data.api.UpdateRequestBody
import com.garrofen.data.entity.MatrixLineItem
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveMatrixToRequest(
    fragment: RequestMatrixFragment,
    total: Int,
    lineItems: List<MatrixLineItem>,
    apiLineItems: List<ApiMatrixLineItem>
) {
    val app = fragment.requireActivity().application as PDRApplication
    val req = app.requestRepository.getById(fragment.requestId)
    if (req != null) {
        // Hourly requests take the matrix total as is; otherwise the previously applied matrix total is replaced.
        val hailTotal = if (req.pricingMode == "hourly") {
            total.toDouble().coerceAtLeast(0.0)
        } else {
            val applied = req.hailMatrixAppliedTotal.coerceAtLeast(0.0)
            // Worked example: estimatedCost 1000, applied 300 and total 500 give (1000 - 300) +
            // 500 = 1200; a result below zero is clamped to 0.
            val recomputed = (req.estimatedCost - applied) + total
            recomputed.coerceAtLeast(0.0)
        }
        val updated = req.copy(
            hailMatrixEstimatedTotal = total,
            estimatedCost = hailTotal
        )
        app.requestRepository.update(updated)
        // Lines are stored under the local request id after the request row is updated, and the
        // history entry records the line count.
        app.matrixRepository.saveLines(fragment.requestId, lineItems)
        app.historyRepository.logMatrixAdded(fragment.requestId, total, lineItems.size)

        if (UserSession.isServerMode(fragment.requireContext())) {
            val context = fragment.requireContext().applicationContext
            val api = ApiClient.get(context)
            app.requestRepository.syncPendingById(
                fragment.requestId,
                api,
                context,
                app.clientRepository
            )
            // The request is read again after the pending sync rather than reusing req, so a
            // serverId or requestNumber written by that sync is used here.
            val current = app.requestRepository.getById(fragment.requestId)
            // A nonzero serverId wins, then a positive requestNumber; for example, serverId null
            // and requestNumber 42 give 42. A value of 0 means there is no server target, and both
            // direct calls below are skipped.
            val directServerRequestId = when {
                current?.serverId != null && current.serverId != 0L -> current.serverId
                current?.requestNumber != null && current.requestNumber > 0 -> current.requestNumber.toLong()
                else -> 0L
            }
            if (directServerRequestId != 0L) {
                // A failure in the state update is only logged and does not stop the item upload
                // that follows.
                try {
                    val specCounts = fragment.buildMatrixStateCounts()
                    val specCoeffs = fragment.buildMatrixStateCoeffs()
                    api.updateRequest(
                        directServerRequestId,
                        UpdateRequestBody(
                            hail_matrix_total = total.toDouble(),
                            estimated_cost = hailTotal,
                            hail_matrix_state = HailMatrixRequestStateBody(
                                spec_counts = specCounts,
                                spec_coeffs = specCoeffs,
                                estimate_total = total.toDouble(),
                                matrix_items = apiLineItems
                            )
                        )
                    )
                } catch (e: Throwable) {
                    Log.w("PDR_MATRIX", "Failed to save hail_matrix_state: ${e.message}")
                }
            }

            // Only a successful HTTP response counts; an exception or a non-successful status both
            // give false.
            val directPutOk = if (directServerRequestId != 0L) {
                try {
                    val response = api.putMatrixItems(
                        directServerRequestId,
                        MatrixItemsBulkRequest(items = apiLineItems)
                    )
                    response.isSuccessful
                } catch (e: Throwable) {
                    Log.w("PDR_MATRIX", "Direct PUT /api/matrix failed: ${e.message}")
                    false
                }
            } else {
                false
            }

            // The repository sync runs only when the direct PUT did not succeed. Its lambda keeps
            // the repository's server id when it is nonzero and otherwise uses
            // directServerRequestId, or 0 if neither is set.
            val syncOk = if (directPutOk) {
                true
            } else {
                app.matrixRepository.syncLinesWithServer(
                    requestId = fragment.requestId,
                    api = api,
                    context = context
                ) { serverRequestId: Long ->
                    if (serverRequestId != 0L) {
                        serverRequestId
                    } else if (directServerRequestId != 0L) {
                        directServerRequestId
                    } else {
                        0L
                    }
                }
            }
            // Local lines remain saved whatever the upload result; this only records that the
            // server copy may be stale.
            if (!syncOk) {
                Log.w(
                    "PDR_MATRIX",
                    "Matrix items were saved locally but not uploaded to /api/matrix for local requestId=${fragment.requestId} serverRequestId=$directServerRequestId items=${apiLineItems.size}"
                )
            }
        }
    }
    // The refresh is switched to the main thread because it updates the fragment. It runs whether
    // or not the request was found.
    withContext(Dispatchers.Main) {
        fragment.refreshMatrixTotal(total)
    }
}
