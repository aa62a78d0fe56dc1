/*
 * Forwards a dialog button click to the settings UI's save handler, along with every price and
 * percent input the dialog holds. The listener stores eighteen EditText fields and the base
 * pricing modifiers. On click it passes all of them to DamageConstructorSettingsUi.handleSaveClick
 * in a fixed order, together with the dialog and the button id.
 */
package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.widget.EditText

class DamageConstructorSettingsClickListener(
    private val ui: DamageConstructorSettingsUi,
    private val hailSmallPriceInput: EditText,
    private val hailMediumPriceInput: EditText,
    private val hailLargePriceInput: EditText,
    private val aluminumPercentInput: EditText,
    private val mattePercentInput: EditText,
    private val filmPercentInput: EditText,
    private val mediumComplexityPercentInput: EditText,
    private val highComplexityPercentInput: EditText,
    private val veryHighComplexityPercentInput: EditText,
    private val urgentPercentInput: EditText,
    private val newCarPercentInput: EditText,
    private val premiumCarPercentInput: EditText,
    private val otherPercentInput: EditText,
    private val stripElongationPercentPerUnitInput: EditText,
    private val stripElongationMaximumPercentInput: EditText,
    private val minimumParkingPriceInput: EditText,
    private val maximumParkingPriceInput: EditText,
    private val fixedParkingSurchargeInput: EditText,
    private val baseModifiers: DamageConstructorSettings.PricingModifiers
) : DialogInterface.OnClickListener {
    /**
     * which is the button id the dialog reports; it is passed on unchanged and not checked here.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Arguments are positional and almost all EditText, so swapping two still compiles but
        // sends one field's text into another setting; keep this order in step with
        // handleSaveClick's parameters.
        ui.handleSaveClick(
            hailSmallPriceInput,
            hailMediumPriceInput,
            hailLargePriceInput,
            aluminumPercentInput,
            mattePercentInput,
            filmPercentInput,
            mediumComplexityPercentInput,
            highComplexityPercentInput,
            veryHighComplexityPercentInput,
            urgentPercentInput,
            newCarPercentInput,
            premiumCarPercentInput,
            otherPercentInput,
            stripElongationPercentPerUnitInput,
            stripElongationMaximumPercentInput,
            minimumParkingPriceInput,
            maximumParkingPriceInput,
            fixedParkingSurchargeInput,
            baseModifiers, dialog, which
        )
    }
}
