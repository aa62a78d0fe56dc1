/*
 * Pairs a source shape price row with its row view and its min, max and strip inputs.
 */
package com.garrofen.ui.newrequest

import android.widget.EditText
import android.widget.LinearLayout

data class StripRowEditor(
    val source: DamageConstructorSettings.AreaShapePriceRow,
    val rowView: LinearLayout,
    val min: EditText,
    val max: EditText,
    val strip: EditText
)
