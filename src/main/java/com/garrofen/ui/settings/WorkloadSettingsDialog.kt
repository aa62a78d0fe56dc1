/*
 * Loads the workload settings from the server, edits them in a form built in code, and saves the
 * edited copy. show fetches a snapshot and opens showDialog. The Save button validates every
 * field, builds a new snapshot with copy and passes it to save, which syncs it and toasts the
 * outcome. Nothing is saved until validation passes.
 */
package com.garrofen.ui.settings

import android.text.InputType
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.repository.WorkloadDaySchedule
import com.garrofen.data.repository.WorkloadSaveResult
import com.garrofen.data.repository.WorkloadSettingsSnapshot
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * Workshop hours used by the calendars' load rings and the planning checks: time zone, default
 * request duration, whether the owner counts as a worker, and each weekday's hours and break.
 */
class WorkloadSettingsDialog(private val fragment: SettingsFragment) {

    /**
     * Read on every use, so it requires the fragment to be attached to an activity.
     */
    private val app get() = fragment.requireActivity().application as PDRApplication
    /**
     * Indexed by weekday - 1, so weekday 1 is "Пн" and weekday 7 is "Вс".
     */
    private val weekdays = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")
    /**
     * Matches 24-hour HH:MM with two-digit hours: "09:30" and "23:59" match, while "9:30" and
     * "24:00" do not.
     */
    private val timeRegex = Regex("([01]\\d|2[0-3]):[0-5]\\d")

    fun show() {
        val ctx = fragment.requireContext().applicationContext
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val snapshot = app.workloadSettingsRepository.refreshFromServer(ApiClient.get(ctx), ctx)
            // The fragment may have been detached while the request ran; in that case no dialog
            // opens.
            if (fragment.isAdded) showDialog(snapshot)
        }
    }

    private fun showDialog(snapshot: WorkloadSettingsSnapshot) {
        val ctx = fragment.requireContext()
        fun field(hint: String, value: String?, type: Int = InputType.TYPE_CLASS_TEXT) =
            EditText(ctx).apply { this.hint = hint; setText(value.orEmpty()); inputType = type }
        val form = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        val tz = field("Часовой пояс", snapshot.timezone).also(form::addView)
        val duration = field("Длительность заявки по умолчанию, мин", snapshot.defaultRequestDurationMinutes.toString(),
            InputType.TYPE_CLASS_NUMBER).also(form::addView)
        val owner = CheckBox(ctx).apply { text = "Владелец работает мастером"; isChecked = snapshot.ownerCountsAsWorker }
        form.addView(owner)
        // Builds one row for each weekday 1..7; a weekday missing from the snapshot starts
        // unchecked with empty fields. Each row is kept as its checkbox paired with its four time
        // fields, in the order start, end, break from, break to.
        val rows = (1..7).map { weekday ->
            val day = snapshot.days.firstOrNull { it.weekday == weekday }
            val name = weekdays[weekday - 1]
            val working = CheckBox(ctx).apply { text = name; isChecked = day?.isWorking == true }
            val times = listOf(
                field("$name начало", day?.startTime), field("$name конец", day?.endTime),
                field("$name перерыв с", day?.breakStartTime), field("$name перерыв до", day?.breakEndTime)
            )
            form.addView(working)
            form.addView(LinearLayout(ctx).apply {
                times.forEach { addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)) }
            })
            working to times
        }
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle("Режим работы")
            .setView(ScrollView(ctx).apply { addView(form) })
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        // Buttons exist only after the dialog is shown. Replacing the click listener keeps the
        // dialog open when a field is invalid.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val minutes = duration.text.toString().trim().toIntOrNull()
                // Both bounds are inclusive: 5 and 10080 pass, while 4 or an empty field fail.
                if (minutes == null || minutes !in 5..10080) {
                    duration.error = "От 5 до 10080 минут"; return@setOnClickListener
                }
                val days = rows.mapIndexed { i, (working, times) ->
                    val values = times.map { it.text.toString().trim().ifBlank { null } }
                    // The return inside these inline lambdas leaves the click listener at the
                    // first bad field, so nothing is saved. Fields of unchecked days are not
                    // validated but are still stored. For example, a working day with start
                    // "08:00" and an empty end fails at j = 1.
                    values.forEachIndexed { j, v ->
                        // Начало и конец обязательны для рабочего дня, перерыв — по желанию.
                        if (working.isChecked && ((j < 2 && v == null) || (v != null && !timeRegex.matches(v)))) {
                            times[j].error = "ЧЧ:ММ"; return@setOnClickListener
                        }
                    }
                    // Row index i gives weekday i + 1, matching the order in which the rows were
                    // built; blank fields become null.
                    WorkloadDaySchedule(i + 1, working.isChecked, values[0], values[1], values[2], values[3])
                }
                // A blank time-zone field keeps the previous zone; snapshot fields not listed here
                // are copied unchanged.
                val updated = snapshot.copy(
                    timezone = tz.text.toString().trim().ifBlank { snapshot.timezone },
                    defaultRequestDurationMinutes = minutes,
                    ownerCountsAsWorker = owner.isChecked,
                    days = days
                )
                dialog.dismiss()
                save(updated)
            }
        }
        dialog.show()
    }

    private fun save(snapshot: WorkloadSettingsSnapshot) {
        // Uses the application context so the toast still shows after the dialog is gone; the
        // coroutine is bound to the fragment's view lifecycle.
        val ctx = fragment.requireContext().applicationContext
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // A synced save shows a fixed message; a local-only save shows the message carried by
            // the result.
            val message = when (val result = app.workloadSettingsRepository.saveAndSync(snapshot, ApiClient.get(ctx), ctx)) {
                is WorkloadSaveResult.Synced -> "Режим работы сохранён"
                is WorkloadSaveResult.SavedLocally -> result.message
            }
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
        }
    }
}
