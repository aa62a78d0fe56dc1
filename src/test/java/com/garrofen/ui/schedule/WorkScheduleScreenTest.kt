/*
 * Walks the work-schedule flow under Robolectric for an owner whose team plan is saved by the test
 * itself, checking results against the stub server and the local database. The test first
 * generates a 2x2 pattern for one month from the next Monday. It then turns one day into a night
 * shift and checks that the home calendar marks these days. Next it clears the schedule
 * everywhere. Finally it flips Sunday in the workshop's working hours and checks that the planning
 * check follows. The stub starts when the instance is built and is closed after each test.
 */
package com.garrofen.ui.schedule

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.databinding.FragmentWorkScheduleBinding
import com.garrofen.jobs.Stub
import com.garrofen.jobs.app
import com.garrofen.jobs.freshApp
import com.garrofen.jobs.idle
import com.garrofen.ui.ScreenKit
import com.garrofen.ui.ScreenKit.descendants
import com.garrofen.ui.ScreenKit.idleUntil
import com.garrofen.ui.ScreenKit.nav
import com.garrofen.ui.ScreenKit.shown
import com.garrofen.ui.ScreenKit.confirm
import com.garrofen.ui.ScreenKit.tap
import com.garrofen.ui.home.HomeFragment
import com.garrofen.ui.settings.SettingsFragment
import com.garrofen.util.UserSession
import com.google.android.material.datepicker.MaterialDatePicker
import com.prolificinteractive.materialcalendarview.CalendarDay
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** График работы (W1) и режим работы мастерской: владелец с командным тарифом, поставленным только тестом. */
@RunWith(RobolectricTestRunner::class)
class WorkScheduleScreenTest {
    /**
     * Runs at instance construction, before the test method: the database wipe runs on its own
     * thread and is joined, so it finishes before the stub starts.
     */
    private val server = run { freshApp(); Thread { app.database.clearAllTables() }.apply { start(); join() }; Stub().apply { owner() } }
    /**
     * `next` never returns today, so this is always a future Monday and the day before it is the
     * nearest Sunday from today on.
     */
    private val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))

    @After fun tearDown() = server.close()

    /**
     * Idles after the click so the effects queued on the main looper have run.
     */
    private fun click(v: View) { v.performClick(); idle() }
    private fun dialog() = ScreenKit.dialog()
    private fun views(v: View) = descendants(v)
    private fun serverDays() = runBlocking { ApiClient.get(app).getWorkSchedule().body()!!.days.filter { it.date >= "2000" }.associate { it.date to it.dayType } }
    /**
     * Soft-deleted rows are dropped so the local map can be compared directly with the server's.
     */
    private fun localDays() = runBlocking { app.database.workScheduleDao().getAllOnce().filter { !it.isDeleted && it.date >= "2000" }.associate { it.date to it.dayType } }

    @Test fun patternDayEditHomeMarkersClearAndWorkloadSettings() {
        // The plan is saved before the screen opens so settings shows the schedule entry for a
        // team owner.
        UserSession.savePlan(app, "team", active = true, maxEmployees = 3, teamActive = true)
        val activity = ScreenKit.open(R.id.settingsFragment)
        val nav = activity.nav
        idleUntil { activity.shown is SettingsFragment }
        click(FragmentSettingsBinding.bind(activity.shown!!.requireView()).btnOpenSchedule)
        idleUntil { activity.shown is WorkScheduleFragment }
        val f = activity.shown as WorkScheduleFragment
        val b = FragmentWorkScheduleBinding.bind(f.requireView())

        // 2x2 с выбранного понедельника на один месяц
        click(b.chip2x2)
        b.etMonthsCount.setText("1")
        click(b.btnPickStartDate)
        @Suppress("UNCHECKED_CAST")
        (f.parentFragmentManager.findFragmentByTag("start_date") as MaterialDatePicker<Long>).confirm(monday)
        click(b.btnGenerate)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        val end = monday.plusMonths(1)
        // The end date is included; index modulo 4 gives work, work, off, off, so Monday and
        // Tuesday work, Wednesday and Thursday are off, Friday works again.
        val expected = generateSequence(monday) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }
            .mapIndexed { i, d -> d.toString() to if (i % 4 < 2) "work_default" else "off" }.toMap()
        idleUntil { serverDays() == expected }
        assertEquals(expected, localDays())

        // Один день (среда, выходной по 2x2) становится ночью и сохраняется
        val wednesday = monday.plusDays(2)
        b.scheduleCalendar.tap(wednesday)
        idle()
        // Chooses the fourth entry of the day-type list, which the check below expects to be
        // stored as "night".
        dialog().listView.performItemClick(View(activity), 3, 3L)
        idle()
        click(b.btnSaveSchedule)
        idleUntil { serverDays()[wednesday.toString()] == "night" }

        // Домашний календарь показывает эти отметки смен
        nav.navigate(R.id.homeFragment)
        // The decorators are filled asynchronously, so the wait is for them to become non-empty.
        idleUntil { (activity.shown as? HomeFragment)?.currentScheduleDecorators?.isNotEmpty() == true }
        val home = activity.shown as HomeFragment
        // The month is passed zero-based, hence the minus one.
        fun marked(d: LocalDate) = home.currentScheduleDecorators.any { it.shouldDecorate(CalendarDay.from(d.year, d.monthValue - 1, d.dayOfMonth)) }
        assertTrue(marked(monday) && marked(wednesday))

        // Очистка убирает всё локально и на сервере
        nav.navigate(R.id.workScheduleFragment)
        idleUntil { activity.shown is WorkScheduleFragment }
        // The schedule fragment is a new instance after navigating back, so its view is bound
        // again.
        click(FragmentWorkScheduleBinding.bind(activity.shown!!.requireView()).btnClearAll)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        idleUntil { serverDays().isEmpty() && localDays().isEmpty() }

        // Режим работы: воскресенье рабочее, затем выходное — проверка планирования отвечает по нему
        val sunday = monday.minusDays(1).toString()
        // The dialog's views are found by checkbox text and field hint, so the wait also covers
        // its content being built.
        fun editWorkload(sundayWorking: Boolean) {
            nav.navigate(R.id.settingsFragment)
            idleUntil { activity.shown is SettingsFragment }
            click(FragmentSettingsBinding.bind(activity.shown!!.requireView()).btnWorkloadSettings)
            idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true && views(dialog().window!!.decorView).any { it is CheckBox && it.text == "Вс" } }
            val all = views(dialog().window!!.decorView)
            all.filterIsInstance<CheckBox>().single { it.text == "Вс" }.isChecked = sundayWorking
            all.filterIsInstance<EditText>().single { it.hint == "Вс начало" }.setText(if (sundayWorking) "10:00" else "")
            all.filterIsInstance<EditText>().single { it.hint == "Вс конец" }.setText(if (sundayWorking) "16:00" else "")
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
            // Weekday 7 is Sunday, as in `DayOfWeek` numbering; the wait ends once the server
            // holds the new flag.
            idleUntil { runBlocking { ApiClient.get(app).getWorkloadSettings().body()!!.settings.days.single { it.weekday == 7 }.isWorking } == sundayWorking }
        }
        editWorkload(true)
        // With Sunday working 10:00 to 16:00, an 11:00 start gets no error.
        assertNull(runBlocking { app.workloadPlanningRepository.planningStartError(sunday, "11:00") })
        editWorkload(false)
        assertEquals("Выбранная дата — выходной по графику мастерской. Выберите рабочий день.",
            runBlocking { app.workloadPlanningRepository.planningStartError(sunday, "11:00") })
    }
}
