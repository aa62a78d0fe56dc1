/*
 * Holds every value captured for one click handler and, on each click, passes all of them plus the
 * clicked view to LoginFragment.lambdaClick10; it keeps no state beyond its constructor
 * properties.
 */
package com.garrofen.ui.auth

class LoginFragmentLambda10(val emailInput: com.google.android.material.textfield.TextInputEditText, val passwordInput: com.google.android.material.textfield.TextInputEditText, val context: android.content.Context, val loginButton: com.google.android.material.button.MaterialButton, val fragment: com.garrofen.ui.auth.LoginFragment, val statusView: android.widget.TextView, val emailRule: kotlin.Pair<*, *>, val passwordRule: kotlin.Pair<*, *>, val registerButton: com.google.android.material.button.MaterialButton, val nameRule: kotlin.Pair<*, *>, val recoverButton: com.google.android.material.button.MaterialButton, val phoneRule: kotlin.Pair<*, *>, val codeRule: kotlin.Pair<*, *>, val tokenRule: kotlin.Pair<*, *>, val cancelButton: com.google.android.material.button.MaterialButton) : android.view.View.OnClickListener {
    /**
     * Argument order must match lambdaClick10's parameters exactly: several neighbours share a
     * type, so a swap would still compile.
     */
    override fun onClick(view: android.view.View) {
        LoginFragment.lambdaClick10(emailInput, passwordInput, context, loginButton, fragment, statusView, emailRule, passwordRule, registerButton, nameRule, recoverButton, phoneRule, codeRule, tokenRule, cancelButton, view)
    }
}
