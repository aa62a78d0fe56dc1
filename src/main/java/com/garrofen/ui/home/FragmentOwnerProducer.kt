/*
 * Wraps a fixed Fragment as a function that always returns it.
 */
package com.garrofen.ui.home

import androidx.fragment.app.Fragment

private class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
