/*
 * Adapts a function to an androidx Observer and passes each changed value to it; equality and hash
 * come from the wrapped function, so two adapters around one function compare equal.
 */
package com.garrofen.ui.settings

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class LifecycleObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            // This matches any Observer that is also a FunctionAdapter, not only this class.
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = function

    override fun hashCode(): Int = functionDelegate.hashCode()
}
