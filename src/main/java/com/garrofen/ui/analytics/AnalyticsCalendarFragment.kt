/*
 * Shows a calendar where each day is decorated with one of three per-day metrics from the
 * activity-shared AnalyticsViewModel, plus a footer of period totals and the list of requests for
 * a tapped day. Day values come from revenueByDay and are turned into decorators by
 * updateCalendarDecorators, which runs again whenever either the data or the chip-selected filter
 * changes. Tapping a day sends the date to the ViewModel, and the day list is then filtered here
 * from requestsInPeriod. The binding exists only between onCreateView and onDestroyView.
 */
package com.garrofen.ui.analytics

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrofen.PDRApplication
import com.garrofen.data.dao.DayRevenue
import com.garrofen.databinding.FragmentAnalyticsCalendarBinding
import com.garrofen.ui.home.TodayDecorator
import com.garrofen.ui.schedule.OtherMonthDecorator
import com.garrofen.util.ViewModelFactory
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Вкладка «Календарь» аналитики.
 * Декорированный календарь с тремя режимами (Загрузка / Доходы / Клиенты).
 * Footer показывает статистику выбранного периода.
 * При тапе на день — дополнительный список заявок в footer.
 */
class AnalyticsCalendarFragment : Fragment() {

    private var _b: FragmentAnalyticsCalendarBinding? = null
    /**
     * Throws if used after onDestroyView has cleared the binding.
     */
    private val b get() = _b!!

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance; the
     * factory lambda runs only when the ViewModel is first created.
     */
    private val viewModel: AnalyticsViewModel by activityViewModels {
        ViewModelFactory {
            val app = requireActivity().application as PDRApplication
            AnalyticsViewModel(
                repo        = app.analyticsRepository,
                requestRepo = app.requestRepository,
                clientRepo  = app.clientRepository,
                app         = requireActivity().application
            )
        }
    }

    /**
     * Used to parse DayRevenue dates and to build strings compared by equality with request
     * scheduledDate, so stored dates must be exactly in this form.
     */
    private val isoFmt  = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val dispFmt = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale("ru"))

    /**
     * The day-list observers call this adapter, so setupDayRequestsList must run before
     * observeViewModel.
     */
    private lateinit var dayRequestsAdapter: DayRequestsAdapter

    // Decorators
    private val analyticsDecorators = mutableListOf<DayViewDecorator>()
    /**
     * Kept so the month listener can update this same instance instead of adding a new decorator
     * on every swipe.
     */
    private var otherMonthDecorator: OtherMonthDecorator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentAnalyticsCalendarBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendar()
        setupFilterChips()
        setupDayRequestsList()
        observeViewModel()
    }

    private fun calendarDateTextColor(): Int {
        val tv = TypedValue()
        requireContext().theme.resolveAttribute(com.google.android.material.R.attr.colorOnSurface, tv, true)
        return tv.data
    }

    // ── Calendar setup ────────────────────────────────────────────────────────

    private fun setupCalendar() {
        // Not stored in analyticsDecorators, so it survives the removal pass in
        // updateCalendarDecorators.
        b.analyticsCalendar.addDecorator(TodayDecorator(CalendarDay.today(),
            textColor = calendarDateTextColor()))
        val tv = TypedValue()
        requireContext().theme.resolveAttribute(com.google.android.material.R.attr.colorOutline, tv, true)
        // CalendarDay months are treated as zero-based here, the reverse of the +1 and -1
        // conversions below.
        val decorator = OtherMonthDecorator(b.analyticsCalendar.currentDate.month, tv.data)
        b.analyticsCalendar.addDecorator(decorator)
        otherMonthDecorator = decorator

        // Points the existing decorator at the newly shown month; invalidateDecorators makes the
        // calendar re-run shouldDecorate.
        b.analyticsCalendar.setOnMonthChangedListener { _, calDay ->
            otherMonthDecorator?.let { d ->
                d.updateMonth(calDay.month)
                b.analyticsCalendar.invalidateDecorators()
            }
        }

        // Deselection events are ignored, so the ViewModel keeps the last selected date.
        b.analyticsCalendar.setOnDateChangedListener { _, date, selected ->
            if (selected) {
                // Example: CalendarDay month 2 of 2024, day 5 becomes LocalDate 2024-03-05.
                viewModel.selectCalendarDate(LocalDate.of(date.year, date.month + 1, date.day))
            }
        }
    }

    private fun setupFilterChips() {
        b.cgCalFilter.setOnCheckedStateChangeListener { _, _ ->
            val filter = when (b.cgCalFilter.checkedChipId) {
                b.chipFilterRevenue.id -> CalendarFilter.REVENUE
                b.chipFilterClients.id -> CalendarFilter.CLIENTS
                else                   -> CalendarFilter.LOAD
            }
            viewModel.setCalendarFilter(filter)
        }
    }

    private fun setupDayRequestsList() {
        dayRequestsAdapter = DayRequestsAdapter()
        b.rvDayRequests.apply {
            adapter = dayRequestsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    // ── Observers ─────────────────────────────────────────────────────────────

    private fun observeViewModel() {
        // 1. Daily revenue → update calendar decorators
        viewModel.revenueByDay.observe(viewLifecycleOwner) { dayData ->
            updateCalendarDecorators(dayData)
        }

        // 2. Calendar filter change → re-render decorators
        viewModel.calendarFilter.observe(viewLifecycleOwner) {
            // If data has not arrived yet there is nothing to draw; observer 1 draws it later and
            // reads the current filter then.
            val dayData = viewModel.revenueByDay.value ?: return@observe
            updateCalendarDecorators(dayData)
        }

        // 3. Day selection → filter requests in that day
        viewModel.selectedCalendarDate.observe(viewLifecycleOwner) { date ->
            if (date == null) return@observe
            // Before requests load the day list is cleared; observer 4 fills it once they arrive.
            val requests = viewModel.requestsInPeriod.value ?: emptyList()
            val dateStr  = date.format(isoFmt)
            // Plain string equality, so a scheduledDate of "2024-03-05" matches but one with a
            // time part would not.
            dayRequestsAdapter.updateData(requests.filter { it.scheduledDate == dateStr })
        }

        // 4. Requests in period → update day list if a day is selected
        viewModel.requestsInPeriod.observe(viewLifecycleOwner) { requests ->
            val date = viewModel.selectedCalendarDate.value ?: return@observe
            val dateStr = date.format(isoFmt)
            dayRequestsAdapter.updateData(requests.filter { it.scheduledDate == dateStr })
        }

        // 5. Period stats → footer metrics
        viewModel.periodStats.observe(viewLifecycleOwner) { stats ->
            if (stats == null) return@observe
            b.calMetricRevenue.tvMetricLabel.text = "Доход"
            b.calMetricRevenue.tvMetricValue.text = fmtMoney(stats.revenue)
            b.calMetricCount.tvMetricLabel.text   = "Записей"
            b.calMetricCount.tvMetricValue.text   = "${stats.doneCount}"
            b.calMetricWorkdays.tvMetricLabel.text = "Раб. дней"
            b.calMetricWorkdays.tvMetricValue.text = "${stats.workDays}"
            b.calMetricAvg.tvMetricLabel.text = "Ср. цена"
            b.calMetricAvg.tvMetricValue.text = fmtMoney(stats.avgPrice)
        }
    }

    // ── Decorator management ──────────────────────────────────────────────────

    private fun updateCalendarDecorators(dayData: List<DayRevenue>) {
        // Before any chip event sets the filter, LOAD is used.
        val filter  = viewModel.calendarFilter.value ?: CalendarFilter.LOAD
        // Days whose date cannot be parsed are skipped
        val calDay  = dayData.mapNotNull { dr ->
            val date = runCatching { LocalDate.parse(dr.scheduledDate, isoFmt) }.getOrNull()
                ?: return@mapNotNull null
            val value = when (filter) {
                CalendarFilter.REVENUE -> dr.dayRevenue
                CalendarFilter.LOAD    -> dr.dayCount.toDouble()
                CalendarFilter.CLIENTS -> dr.dayCount.toDouble()
            }
            // Example: "2024-03-05" becomes CalendarDay(2024, 2, 5); if two entries share a date,
            // toMap keeps the later one.
            CalendarDay.from(date.year, date.monthValue - 1, date.dayOfMonth) to value
        }.toMap()

        // Remove old analytics decorators
        analyticsDecorators.forEach { b.analyticsCalendar.removeDecorator(it) }
        analyticsDecorators.clear()

        if (calDay.isNotEmpty()) {
            val decoratorColor = when (filter) {
                CalendarFilter.REVENUE -> Color.parseColor("#2E7D32")
                CalendarFilter.LOAD    -> Color.parseColor("#FF5722")
                CalendarFilter.CLIENTS -> Color.parseColor("#E65100")
            }
            val decoratorData = buildAnalyticsDecoratorData(calDay)
            decoratorData.forEach { (day, labelAndValue) ->
                val (label, value) = labelAndValue
                // Zero-valued days get an empty label and therefore no decorator.
                if (label.isNotEmpty()) {
                    val dec = DayAnalyticsDecorator(day, label, value, decoratorColor)
                    analyticsDecorators.add(dec)
                    b.analyticsCalendar.addDecorator(dec)
                }
            }
        }
        // Needed even when nothing was added, so removed decorators disappear from the screen.
        b.analyticsCalendar.invalidateDecorators()
    }

    /**
     * Example: 2_500_000 gives "2.5" with the million suffix; 12_345.9 is truncated to 12345 and
     * grouped, with any comma separators the default locale produces swapped for non-breaking
     * spaces.
     */
    private fun fmtMoney(v: Double): String = when {
        v >= 1_000_000 -> "${String.format("%.1f", v / 1_000_000)} \u041c \u20bd"
        else           -> "${String.format("%,d \u20bd", v.toLong()).replace(",", "\u00a0")}"
    }

    private fun fmtShort(d: LocalDate): String {
        // The empty first entry lets monthValue 1 to 12 index the array directly.
        val months = arrayOf("", "янв","фев","мар","апр","май","июн","июл","авг","сен","окт","ноя","дек")
        return "${d.dayOfMonth} ${months[d.monthValue]}"
    }

    /**
     * Dropping the binding here releases the destroyed view hierarchy while the fragment itself
     * may live on.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
