package com.garrofen.ui.clientprofile

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * Supplies the arguments of the given [Fragment].
 *
 * @throws IllegalStateException if the fragment has no arguments
 */
class ClientProfileNavArgsLambda(private val thisNavArgs: Fragment) : (() -> Bundle) {
    /**
     * Arguments are read at each call, so this fails only if they are still null at that moment.
     */
    override fun invoke(): Bundle = thisNavArgs.arguments ?: throw IllegalStateException("Fragment $thisNavArgs has null arguments")
}
