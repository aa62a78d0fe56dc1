/*
 * Wraps a lambda as a LiveData Observer. The wrapper's identity comes from the wrapped function,
 * so separate wrappers of one lambda match.
 */
package com.garrofen.ui.analytics

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/** Adapts a callback lambda into a LiveData [Observer]. */
private class FunctionObserver<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) = function(value)

    /**
     * Equality depends only on the delegate function, and hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
