/*
 * Brings an open vehicle picker up to date after a catalog refresh by reloading its cascading
 * lists in order: makes, then models for the chosen make, then years for the make and model, then
 * bodies once a year is also set. Selections and the dialog are passed as Ref holders shared with
 * the caller, so each check reads the holder's current element rather than a copy taken at the
 * start.
 */
package com.garrofen.ui.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.garrofen.PDRApplication
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlin.jvm.internal.Ref

/**
 * Refreshes the vehicle catalog if needed, then re-loads makes/models/years/bodies while the
 * picker is still open and not in manual mode.
 */
internal suspend fun refreshVehiclePicker(
    fragment: Fragment,
    dialog: Ref.ObjectRef<AlertDialog?>,
    manualMode: Ref.BooleanRef,
    selectedMake: Ref.ObjectRef<String>,
    selectedModel: Ref.ObjectRef<String>,
    selectedYear: Ref.ObjectRef<Int?>,
    catalogRepository: VehicleCatalogRepository,
    app: PDRApplication,
    makeView: MaterialAutoCompleteTextView,
    context: Context,
    modelView: MaterialAutoCompleteTextView,
    yearView: MaterialAutoCompleteTextView,
    bodyEntryIds: Ref.ObjectRef<Map<String, Long>>,
    bodyView: MaterialAutoCompleteTextView,
    selectedBody: Ref.ObjectRef<String?>,
    selectedCatalogEntryId: Ref.ObjectRef<Long?>
) {
        // Any failure is swallowed, so the reload below still runs after a failed refresh.
        try {
            catalogRepository.refreshIfNeeded(app.apiService)
        } catch (e: Throwable) {
            // Refresh failures are ignored
        }
        // The refresh suspends, so the fragment may have been detached meanwhile; stop before
        // touching its views.
        if (!fragment.isAdded) return
        // A null holder throws UninitializedPropertyAccessException instead of returning quietly.
        val shownDialog = dialog.element
            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
        // Skip reloading if the picker was closed or switched to manual entry.
        if (!shownDialog.isShowing || manualMode.element) return
        VehiclePickerDialog.loadMakes(fragment, catalogRepository, makeView, selectedMake, context)
        if (selectedMake.element.isNotBlank()) {
            VehiclePickerDialog.loadModels(fragment, catalogRepository, modelView, selectedModel, context, selectedMake.element)
        }
        // Each level needs every level above it chosen: with a make but a blank model, models
        // load, but years and bodies don't.
        if (selectedMake.element.isNotBlank() && selectedModel.element.isNotBlank()) {
            VehiclePickerDialog.loadYears(fragment, catalogRepository, yearView, selectedYear, context, selectedMake.element, selectedModel.element)
        }
        // The year is copied to a local so the null check smart-casts it to Int for loadBodies.
        val year = selectedYear.element
        if (year != null && selectedMake.element.isNotBlank() && selectedModel.element.isNotBlank()) {
            VehiclePickerDialog.loadBodies(
                fragment, catalogRepository, bodyEntryIds, bodyView, selectedBody,
                selectedCatalogEntryId, context, selectedMake.element, selectedModel.element, year
            )
        }
}
