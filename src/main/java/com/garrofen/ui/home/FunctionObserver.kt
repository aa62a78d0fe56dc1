/*
 * Adapts a function to an Observer; equality and hashing follow the wrapped function, so two
 * wrappers of one function are equal.
 */
package com.garrofen.ui.home

import androidx.lifecycle.Observer

private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) { function(value) }
    override fun equals(other: Any?): Boolean = other is FunctionObserver && function == other.function
    override fun hashCode(): Int = function.hashCode()
}
