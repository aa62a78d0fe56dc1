/*
 * Holds two Long navigation arguments for the finance documents screen and converts them to and
 * from a Bundle or a SavedStateHandle under the keys "finance_request_id" and "finance_client_id".
 * Both readers use 0 when a key is absent, so a missing argument and an explicit 0 give equal
 * objects. Only the SavedStateHandle reader also rejects a key that is present but holds null.
 */
package com.garrofen.ui.finance

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Both defaults are 0, so FinanceDocumentsFragmentArgs() with no arguments is a valid value.
 */
data class FinanceDocumentsFragmentArgs(
    val financeRequestId: Long = 0,
    val financeClientId: Long = 0
) : NavArgs {

    /**
     * Always writes both keys, so fromBundle(toBundle()) returns an object equal to this one.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putLong("finance_request_id", financeRequestId)
        putLong("finance_client_id", financeClientId)
    }

    /**
     * Uses the same key strings as toBundle, so fromSavedStateHandle reads these entries back
     * unchanged.
     */
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("finance_request_id", financeRequestId)
        set("finance_client_id", financeClientId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FinanceDocumentsFragmentArgs {
            bundle.classLoader = FinanceDocumentsFragmentArgs::class.java.classLoader
            val financeRequestId = if (bundle.containsKey("finance_request_id")) {
                bundle.getLong("finance_request_id")
            } else {
                0L
            }
            val financeClientId = if (bundle.containsKey("finance_client_id")) {
                bundle.getLong("finance_client_id")
            } else {
                0L
            }
            return FinanceDocumentsFragmentArgs(
                financeRequestId = financeRequestId,
                financeClientId = financeClientId
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FinanceDocumentsFragmentArgs {
            val financeRequestId = if (savedStateHandle.contains("finance_request_id")) {
                // contains() is true for a key stored with a null value, so a handle holding
                // finance_request_id = null reaches this throw instead of defaulting to 0.
                savedStateHandle.get<Long>("finance_request_id")
                    ?: throw IllegalArgumentException("Argument \"finance_request_id\" of type long does not support null values")
            } else {
                0L
            }
            val financeClientId = if (savedStateHandle.contains("finance_client_id")) {
                // A key present with null throws here as well, while an absent key falls back to
                // 0.
                savedStateHandle.get<Long>("finance_client_id")
                    ?: throw IllegalArgumentException("Argument \"finance_client_id\" of type long does not support null values")
            } else {
                0L
            }
            return FinanceDocumentsFragmentArgs(
                financeRequestId = financeRequestId,
                financeClientId = financeClientId
            )
        }
    }
}
