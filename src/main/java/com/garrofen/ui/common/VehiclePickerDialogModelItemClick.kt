/*
 * Forwards dropdown item clicks to VehiclePickerDialog.onModelItemClick, the same way the make
 * listener forwards to its handler. Beyond that listener's set, it also carries the variant layout
 * and view and the trim and picked boxes. Values the handler writes into the shared Ref boxes are
 * read later by any listener holding the same boxes, for example at confirm or save time.
 */
package com.garrofen.ui.common

import android.content.Context
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlin.jvm.internal.Ref

class VehiclePickerDialogModelItemClick(
    private val makeLayout: TextInputLayout,
    private val modelLayout: TextInputLayout,
    private val yearLayout: TextInputLayout,
    private val variantLayout: TextInputLayout,
    private val makeRef: Ref.ObjectRef<*>,
    private val makeView: MaterialAutoCompleteTextView,
    private val modelRef: Ref.ObjectRef<*>,
    private val yearRef: Ref.ObjectRef<*>,
    private val variantRef: Ref.ObjectRef<*>,
    private val trimRef: Ref.ObjectRef<*>,
    private val pickedRef: Ref.ObjectRef<*>,
    private val modelView: MaterialAutoCompleteTextView,
    private val yearView: MaterialAutoCompleteTextView,
    private val variantView: MaterialAutoCompleteTextView,
    private val fragment: Fragment,
    private val repository: VehicleCatalogRepository,
    private val context: Context
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The six Ref.ObjectRef parameters look alike to the type checker. Their order against
        // onModelItemClick's parameter list is kept only by this positional call, and the
        // AdapterView arguments come last.
        VehiclePickerDialog.onModelItemClick(
            makeLayout,
            modelLayout,
            yearLayout,
            variantLayout,
            makeRef,
            makeView,
            modelRef,
            yearRef,
            variantRef,
            trimRef,
            pickedRef,
            modelView,
            yearView,
            variantView,
            fragment,
            repository,
            context,
            parent,
            view,
            position,
            id
        )
    }
}
