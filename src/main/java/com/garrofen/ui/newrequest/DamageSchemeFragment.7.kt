package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class DamageSchemeFragment : Fragment() {

    /**
     * Builds an editable numeric input with a right-aligned label on top.
     */
    private fun addNumberField(
        fragment: DamageSchemeFragment,
        layout: LinearLayout,
        label: String,
        value: Int
    ): EditText {
        // Converts dp to pixels; at density 2.0 the 10 dp padding becomes 20 px.
        val density = fragment.resources.displayMetrics.density
        val horizontalPadding = (10f * density).toInt()
        val editText = EditText(fragment.requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(value.toString())
            val extraLabelShift = (205f * density).toInt()
            // Reserves room on the right so typed digits never run under the label overlaid at the
            // end of the field; at density 2.0 this is 410 px.
            setPadding(paddingLeft, paddingTop, extraLabelShift, paddingBottom)
        }
        val labelView = TextView(fragment.requireContext()).apply {
            text = label
            textSize = 12f
            // Hint colors make the label read as secondary text.
            setTextColor(editText.hintTextColors)
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            // A non-clickable, non-focusable label lets taps fall through to the EditText beneath.
            isClickable = false
            isFocusable = false
        }
        val container = FrameLayout(fragment.requireContext())
        container.addView(
            editText,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Added after the EditText so the label draws on top of it.
        container.addView(
            labelView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END
            )
        )
        layout.addView(container)
        return editText
    }

    /**
     * Saves the pricing fields (invalid input counts as 0, negatives are raised to 0)
     * and redraws the selected parts.
     */
    private fun savePricingFromFields(
        fragment: DamageSchemeFragment,
        coverieLeft: EditText,
        coverieRight: EditText,
        coverieHood: EditText,
        skoseLeft: EditText,
        skoseRight: EditText,
        skoseHood: EditText,
        coverieTrunk: EditText,
        cutLeft: EditText,
        cutRight: EditText,
        cutTrunk: EditText,
        buildUpLeft: EditText,
        buildUpRight: EditText,
        buildUpHood: EditText,
        buildUpTrunk: EditText,
        hiddenPdrDamage: EditText,
        largePdrDamage: EditText,
        extraLargePdrDamage: EditText,
        skoseTrunk: EditText,
        modifiers: DamageConstructorSettings.PricingModifiers,
        di: DialogInterface,
        i: Int
    ) {
        // Empty, non-numeric or Int-overflowing text makes toIntOrNull return null and saves 0;
        // "-5" saves 0 and "12" saves 12.
        DamageConstructorSettings.savePricingModifiers(
            fragment.requireContext(),
            modifiers.copy(
                coverieLeft.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                coverieRight.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                coverieHood.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                coverieTrunk.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                cutTrunk.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                buildUpLeft.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                skoseLeft.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                skoseRight.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                skoseHood.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                buildUpRight.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                cutLeft.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                cutRight.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                buildUpHood.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                buildUpTrunk.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                hiddenPdrDamage.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                largePdrDamage.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                extraLargePdrDamage.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0,
                skoseTrunk.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
            )
        )
        // Redraws after saving so the new values show at once.
        fragment.renderSelectedParts()
    }

}
