/*
 * Captures three text inputs, a context, a submit button, the fragment and a dialog, and forwards
 * them with the clicked view to LoginFragment.lambdaClick9 on each click.
 */
package com.garrofen.ui.auth

class LoginFragmentLambda9(val emailInput: com.google.android.material.textfield.TextInputEditText, val passwordInput: com.google.android.material.textfield.TextInputEditText, val confirmInput: com.google.android.material.textfield.TextInputEditText, val context: android.content.Context, val submitButton: com.google.android.material.button.MaterialButton, val fragment: com.garrofen.ui.auth.LoginFragment, val dialog: androidx.appcompat.app.AlertDialog) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        LoginFragment.lambdaClick9(emailInput, passwordInput, confirmInput, context, submitButton, fragment, dialog, view)
    }
}
