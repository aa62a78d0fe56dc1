/*
 * Turns a click into a call to VehiclePickerDialog.onSaveClick with the whole form. That covers
 * the make, model, year, variant and fuel fields with their layouts, the odometer input and
 * layout, a message view, the save button, the given ClientVehicle, and the shared state boxes.
 * Three BooleanRef boxes and eight ObjectRef boxes hold the dialog's current flags and choices.
 * Because they are shared cells, onSaveClick reads their values at click time, not as they were
 * when the listener was constructed.
 */
package com.garrofen.ui.common

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlin.jvm.internal.Ref

class VehiclePickerDialogSaveClick(
    private val suppressSearch: Ref.BooleanRef,
    private val manualMode: Ref.BooleanRef,
    private val saveButton: MaterialButton,
    private val makeRef: Ref.ObjectRef<*>,
    private val modelRef: Ref.ObjectRef<*>,
    private val yearRef: Ref.ObjectRef<*>,
    private val variantRef: Ref.ObjectRef<*>,
    private val rawRef: Ref.ObjectRef<*>,
    private val pickedRef: Ref.ObjectRef<*>,
    private val chosenRef: Ref.ObjectRef<*>,
    private val trimRef: Ref.ObjectRef<*>,
    private val confirmedFlag: Ref.BooleanRef,
    private val makeView: MaterialAutoCompleteTextView,
    private val modelView: MaterialAutoCompleteTextView,
    private val yearView: MaterialAutoCompleteTextView,
    private val variantView: MaterialAutoCompleteTextView,
    private val fuelView: MaterialAutoCompleteTextView,
    private val makeLayout: TextInputLayout,
    private val modelLayout: TextInputLayout,
    private val yearLayout: TextInputLayout,
    private val variantLayout: TextInputLayout,
    private val fuelLayout: TextInputLayout,
    private val context: Context,
    private val odometerLayout: TextInputLayout,
    private val odometerInput: TextInputEditText,
    private val messageView: TextView,
    private val vehicle: ClientVehicle,
    private val fragment: Fragment,
    private val repository: VehicleCatalogRepository
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Unlike the other picker listeners, context sits between fuelLayout and odometerLayout
        // here, and repository follows fragment. All that counts is that the order agrees with
        // onSaveClick's own parameter list. Many arguments share a type, so a misordered pair
        // would compile silently.
        VehiclePickerDialog.onSaveClick(
            suppressSearch,
            manualMode,
            saveButton,
            makeRef,
            modelRef,
            yearRef,
            variantRef,
            rawRef,
            pickedRef,
            chosenRef,
            trimRef,
            confirmedFlag,
            makeView,
            modelView,
            yearView,
            variantView,
            fuelView,
            makeLayout,
            modelLayout,
            yearLayout,
            variantLayout,
            fuelLayout,
            context,
            odometerLayout,
            odometerInput,
            messageView,
            vehicle,
            fragment,
            repository,
            view
        )
    }
}
