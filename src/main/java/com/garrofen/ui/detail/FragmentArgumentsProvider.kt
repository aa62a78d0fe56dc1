/*
 * Returns the fragment's arguments bundle on each call, and throws IllegalStateException when the
 * fragment has no arguments.
 */
package com.garrofen.ui.detail

import android.os.Bundle

import androidx.fragment.app.Fragment

class FragmentArgumentsProvider(private val thisNavArgs: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return thisNavArgs.arguments
            ?: throw IllegalStateException("Fragment $thisNavArgs has null arguments")
    }
}
