/*
 * Inflates the onboarding layout through view binding and, once the view exists, navigates
 * straight to the login screen with is_admin set to true while popping the whole navigation graph.
 * The binding lives only between onCreateView and onDestroyView.
 */
package com.garrofen.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.garrofen.R
import com.garrofen.databinding.FragmentOnboardingBinding

class OnboardingFragment : Fragment() {

    private var _b: FragmentOnboardingBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView clears _b.
     */
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentOnboardingBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        redirectToLogin()
    }

    private fun redirectToLogin() {
        val navController = findNavController()

        // Защита от двойного клика/срабатывания
        if (navController.currentDestination?.id == R.id.loginFragment) return

        val bundle = Bundle()
        bundle.putBoolean("is_admin", true)

        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.nav_graph, inclusive = true) // Очищаем всю историю навигации
            .build()

        // Popping nav_graph inclusively leaves login as the only back-stack entry, so Back leaves
        // the graph instead of returning here.
        navController.navigate(R.id.loginFragment, bundle, navOptions)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
