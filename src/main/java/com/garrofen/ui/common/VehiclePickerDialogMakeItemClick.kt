/*
 * Forwards dropdown item clicks to VehiclePickerDialog.onMakeItemClick. It passes the captured
 * layouts, views, Ref boxes, fragment, repository and context, then the four AdapterView arguments
 * unchanged. The Ref boxes are shared mutable cells. Whatever the handler stores in them is
 * visible to any other listener built with the same boxes.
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

class VehiclePickerDialogMakeItemClick(
    private val makeLayout: TextInputLayout,
    private val modelLayout: TextInputLayout,
    private val yearLayout: TextInputLayout,
    private val makeMatches: Ref.ObjectRef<*>,
    private val makeView: MaterialAutoCompleteTextView,
    private val modelMatches: Ref.ObjectRef<*>,
    private val yearMatches: Ref.ObjectRef<*>,
    private val selectedMake: Ref.ObjectRef<*>,
    private val selectedModel: Ref.ObjectRef<*>,
    private val modelView: MaterialAutoCompleteTextView,
    private val yearView: MaterialAutoCompleteTextView,
    private val selectedYear: Ref.ObjectRef<*>,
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
        // position is the row index the AdapterView reports and is passed on untouched. parent and
        // view are nullable in this signature and are handed over without a check, so
        // onMakeItemClick must deal with null itself.
        VehiclePickerDialog.onMakeItemClick(
            makeLayout,
            modelLayout,
            yearLayout,
            makeMatches,
            makeView,
            modelMatches,
            yearMatches,
            selectedMake,
            selectedModel,
            modelView,
            yearView,
            selectedYear,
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
