/*
 * Groups a curve row's view with its diameter and price inputs.
 */
package com.garrofen.ui.newrequest

import android.widget.EditText
import android.widget.LinearLayout

data class CurveEditor(
    val rowView: LinearLayout,
    val diameter: EditText,
    val price: EditText
)
