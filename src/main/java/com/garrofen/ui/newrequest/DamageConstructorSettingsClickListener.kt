package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.widget.EditText

/**
 * Passes the EditText views, not their text, so no value is captured when the listener is built.
 * The dialog and the button index reach handleSaveClick unchanged.
 */
class DamageConstructorSettingsClickListener(
    private val ui: DamageConstructorSettingsUi,
    private val et1: EditText, private val et2: EditText, private val et3: EditText,
    private val et4: EditText, private val et5: EditText, private val et6: EditText,
    private val et7: EditText, private val et8: EditText, private val et9: EditText,
    private val etA: EditText, private val etB: EditText, private val etC: EditText,
    private val etD: EditText, private val etE: EditText, private val etF: EditText,
    private val etG: EditText, private val etH: EditText, private val etI: EditText,
    private val baseModifiers: DamageConstructorSettings.PricingModifiers
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ui.handleSaveClick(
            et1, et2, et3, et4, et5, et6, et7, et8, et9,
            etA, etB, etC, etD, etE, etF, etG, etH, etI,
            baseModifiers, dialog, which
        )
    }
}
