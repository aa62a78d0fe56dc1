/*
 * Returns the same captured fragment on every call, as a function value.
 */
package com.garrofen.ui.detail

import androidx.fragment.app.Fragment

class ViewModelFragmentProvider(private val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
