package com.garrofen.ui.clientprofile

import androidx.fragment.app.Fragment

/**
 * Supplies the given [Fragment] itself as the owner of its view models.
 */
class ClientProfileViewModelsFragmentLambda(private val thisViewModels: Fragment) : (() -> Fragment) {
    /**
     * The fragment itself is the owner, so its view models live as long as it does.
     */
    override fun invoke(): Fragment = thisViewModels
}
