/*
 * Wraps VehiclePickerDialog.buildSearchItems as a no-argument Function0 that returns a list of
 * strings. The caller can then rebuild the search items whenever it needs to without holding all
 * eleven inputs itself. Each invoke re-reads the shared Ref boxes and views, so the list reflects
 * their state at that moment and is returned exactly as buildSearchItems produced it.
 */
package com.garrofen.ui.common

import android.content.Context
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlin.jvm.internal.Ref

class VehiclePickerDialogSearchItems(
    private val makeView: MaterialAutoCompleteTextView,
    private val makeRef: Ref.ObjectRef<*>,
    private val modelRef: Ref.ObjectRef<*>,
    private val countView: TextView,
    private val fragment: Fragment,
    private val repository: VehicleCatalogRepository,
    private val yearRef: Ref.ObjectRef<*>,
    private val modelView: MaterialAutoCompleteTextView,
    private val variantRef: Ref.ObjectRef<*>,
    private val trimRef: Ref.ObjectRef<*>,
    private val context: Context
) : Function0<List<String>> {
    override fun invoke(): List<String> {
        return VehiclePickerDialog.buildSearchItems(
            makeView,
            makeRef,
            modelRef,
            countView,
            fragment,
            repository,
            yearRef,
            modelView,
            variantRef,
            trimRef,
            context
        )
    }
}
