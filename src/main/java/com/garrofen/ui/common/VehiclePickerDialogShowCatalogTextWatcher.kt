/*
 * Searches the loaded catalog as the user types and fills the field's dropdown with make and model
 * pairs. Only afterTextChanged does work. It cancels the previous search job kept in the shared
 * catalogSearchJob box. Then it either clears the results or launches a delayed lookup in the
 * fragment's lifecycle scope.
 */
package com.garrofen.ui.common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.garrofen.data.entity.VehicleCatalogMakeModel
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VehiclePickerDialogShowCatalogTextWatcher(
    private val manualMode: Ref.BooleanRef,
    private val suppressSearchCallback: Ref.BooleanRef,
    private val catalogSearchJob: Ref.ObjectRef<Job?>,
    private val searchMatches: Ref.ObjectRef<List<VehicleCatalogMakeModel>>,
    private val searchView: MaterialAutoCompleteTextView,
    private val fragment: Fragment,
    private val context: Context,
    private val catalogRepository: VehicleCatalogRepository
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        // While either flag is set, text changes, including ones made in code, start no lookup and
        // leave the current job and suggestions as they are.
        if (manualMode.element || suppressSearchCallback.element) return

        val term = s?.toString()?.trim().orEmpty()
        catalogSearchJob.element?.cancel()

        // The length is measured after trimming. " a " clears the results, while " ab " becomes
        // "ab" and is searched.
        if (term.length < 2) {
            searchMatches.element = emptyList()
            VehiclePickerDialog.setItems(context, searchView, emptyList())
            return
        }

        // Cancelling first means a job still in its delay never queries. Only the latest
        // keystroke's search gets through.
        catalogSearchJob.element = fragment.lifecycleScope.launch {
            // Debounce typing before querying the catalog
            delay(180)
            val matches = catalogRepository.searchLoadedMakeModels(term)
            // The matches are stored before the labels are shown. map keeps their order, so
            // dropdown row i stands for searchMatches[i].
            searchMatches.element = matches

            val labels = matches.map { "${it.makeName} • ${it.modelName}" }
            VehiclePickerDialog.setItems(context, searchView, labels)
            if (searchView.hasFocus() && matches.isNotEmpty()) {
                searchView.showDropDown()
            }
        }
    }
}
