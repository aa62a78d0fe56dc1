/*
 * Connects the Save button of the workshop-profile edit dialog to
 * SettingsFragment.onEditWorkshopSave. It captures every input field, the profile, a context, a
 * shared changed flag and the dialog when it is constructed. The listener holds no logic of its
 * own, so any reading of the fields and any handling of the dialog happen in onEditWorkshopSave.
 */
package com.garrofen.ui.settings

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garrofen.util.WorkshopProfile
import kotlin.jvm.internal.Ref

// Click listener that forwards the workshop dialog's inputs to SettingsFragment.
class EditWorkshopSaveClickListener(
    val emailInput: EditText,
    val fragment: SettingsFragment,
    val nameInput: EditText,
    val phoneInput: EditText,
    val addressInput: EditText,
    val innInput: EditText,
    val ogrnInput: EditText,
    val bankDetailsInput: EditText,
    val stampTextInput: EditText,
    val vatInput: EditText,
    val profile: WorkshopProfile,
    val legalNameInput: EditText,
    val context: Context,
    val changed: Ref.BooleanRef,
    val dialog: AlertDialog
) : View.OnClickListener {
    /**
     * Each click passes the same captured objects again, so the fields are read at click time, not
     * at construction.
     */
    override fun onClick(view: View?) {
        // Arguments follow the constructor's field order with the clicked view appended, and this
        // must match onEditWorkshopSave's parameter order. changed is a Ref.BooleanRef box shared
        // with whoever built the listener, so a write to it during this call is visible to that
        // code afterwards.
        SettingsFragment.onEditWorkshopSave(
            emailInput,
            fragment,
            nameInput,
            phoneInput,
            addressInput,
            innInput,
            ogrnInput,
            bankDetailsInput,
            stampTextInput,
            vatInput,
            profile,
            legalNameInput,
            context,
            changed,
            dialog,
            view
        )
    }
}
