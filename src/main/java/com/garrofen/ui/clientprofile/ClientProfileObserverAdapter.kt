/*
 * Wraps a function as a LiveData Observer that forwards each value to it; equality and hash use
 * the wrapped function, so adapters around one function compare equal.
 */
package com.garrofen.ui.clientprofile

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class ClientProfileObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
