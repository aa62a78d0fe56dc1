/*
 * Turns a click into a call to VehiclePickerDialog.onConfirmClick. It passes every captured field
 * in a fixed order and then the clicked view. The Ref boxes are shared cells, not copies, so
 * onConfirmClick sees whatever was last written to their element fields when the click happens,
 * not their values when the listener was built. The class keeps no state of its own and does
 * nothing but forward.
 */
package com.garrofen.ui.common

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlin.jvm.internal.Ref

class VehiclePickerDialogConfirmClick(
    private val suppressSearch: Ref.BooleanRef,
    private val nameInput: TextInputEditText,
    private val nameLayout: TextInputLayout,
    private val makeRef: Ref.ObjectRef<*>,
    private val onResult: Function1<*, *>,
    private val modelRef: Ref.ObjectRef<*>,
    private val makeView: MaterialAutoCompleteTextView,
    private val trimRef: Ref.ObjectRef<*>,
    private val modelView: MaterialAutoCompleteTextView,
    private val variantRef: Ref.ObjectRef<*>,
    private val variantView: MaterialAutoCompleteTextView,
    private val yearRef: Ref.ObjectRef<*>,
    private val yearView: MaterialAutoCompleteTextView,
    private val makeLayout: TextInputLayout,
    private val modelLayout: TextInputLayout,
    private val variantLayout: TextInputLayout,
    private val yearLayout: TextInputLayout,
    private val messageView: TextView,
    private val pickedRef: Ref.ObjectRef<*>,
    private val chosenRef: Ref.ObjectRef<*>,
    private val fragment: Fragment,
    private val repository: VehicleCatalogRepository,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Arguments go by position, and many share a type: the Ref.ObjectRef boxes, the
        // MaterialAutoCompleteTextView fields and the TextInputLayout fields. Two of them swapped
        // would still compile but would hand the wrong field to the handler, so this order has to
        // match onConfirmClick's parameter list by hand.
        VehiclePickerDialog.onConfirmClick(
            suppressSearch,
            nameInput,
            nameLayout,
            makeRef,
            onResult,
            modelRef,
            makeView,
            trimRef,
            modelView,
            variantRef,
            variantView,
            yearRef,
            yearView,
            makeLayout,
            modelLayout,
            variantLayout,
            yearLayout,
            messageView,
            pickedRef,
            chosenRef,
            fragment,
            repository,
            context,
            view
        )
    }
}
