package com.garrofen.ui.settings

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garrofen.util.WorkshopProfile
import kotlin.jvm.internal.Ref

// Click listener that forwards the workshop dialog's inputs to SettingsFragment.
class EditWorkshopSaveClickListener(
    val input0: EditText,
    val fragment: SettingsFragment,
    val input1: EditText,
    val input2: EditText,
    val input3: EditText,
    val input4: EditText,
    val input5: EditText,
    val input6: EditText,
    val input7: EditText,
    val input8: EditText,
    val profile: WorkshopProfile,
    val input9: EditText,
    val context: Context,
    val changed: Ref.BooleanRef,
    val dialog: AlertDialog
) : View.OnClickListener {
    /**
     * view may be null; it is handed on unchanged to the handler.
     */
    override fun onClick(view: View?) {
        // All ten EditText arguments share one type, so a swapped position compiles; keep this
        // order matching the handler's parameters. changed is passed as the same holder, so writes
        // to it stay visible here.
        SettingsFragment.onEditWorkshopSave(
            input0,
            fragment,
            input1,
            input2,
            input3,
            input4,
            input5,
            input6,
            input7,
            input8,
            profile,
            input9,
            context,
            changed,
            dialog,
            view
        )
    }
}
