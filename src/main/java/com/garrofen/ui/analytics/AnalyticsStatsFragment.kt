/*
 * Renders the analytics screen: a period selector, local metric cards, payment and draft counters,
 * expense, source and employee lists, a load chart, and a server-backed extended analytics block.
 * All displayed data comes from the activity-scoped AnalyticsViewModel through LiveData observers.
 * User actions such as period chips, the custom range picker, adding or deleting an expense and
 * the refresh button are sent back to that view model, which then publishes new state. Each
 * currentDateRange emission updates the period label and triggers a non-forced loadProAnalytics
 * call. The load chart is redrawn whenever either the range or the period's requests change, using
 * two cached fields. setupRecyclers must run before any observer fires, because the expense and
 * source adapters are lateinit.
 */
package com.garrofen.ui.analytics

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ProAnalyticsResponse
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.AnalyticsRepository
import com.garrofen.databinding.FragmentAnalyticsStatsBinding
import com.garrofen.ui.analytics.charts.AnalyticsPalette
import com.garrofen.ui.analytics.charts.DonutSlice
import com.garrofen.ui.analytics.charts.HorizontalValue
import com.garrofen.ui.analytics.charts.LineValue
import com.garrofen.ui.analytics.charts.SourceRevenueValue
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Rebuilds its views from view-model LiveData on each emission. Beyond the binding, it keeps only
 * small caches (repeat client rows, the latest requests and the latest range), so click handlers
 * and charts can reuse the last delivered values.
 */
class AnalyticsStatsFragment : Fragment() {

    /**
     * Backing field for the view binding. It is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentAnalyticsStatsBinding? = null
    /**
     * Throws if read outside that window, for example from a callback that runs after the view is
     * destroyed.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so fragments of the same activity that ask for this type share one
     * instance. The factory only builds a new AnalyticsViewModel when the activity does not
     * already hold one.
     */
    private val viewModel: AnalyticsViewModel by activityViewModels {
        // The cast fails with ClassCastException if the application object is of any other class.
        val app = requireActivity().application as PDRApplication
        ViewModelFactory {
            AnalyticsViewModel(
                app.analyticsRepository,
                app.requestRepository,
                app.clientRepository,
                app)
        }
    }
    /**
     * Both lateinit adapters are created in setupRecyclers and used by observers, so that setup
     * has to happen before any list is delivered.
     */
    private lateinit var expenseAdapter: ExpenseAdapter
    private lateinit var sourceAdapter: SourceStatAdapter
    /**
     * Nullable because it is created only for roles that see the employee card. The employeeStats
     * observer skips updates while it is null.
     */
    private var employeeAdapter: EmployeeStatAdapter? = null
    /**
     * Date pattern used for parsing and storing dates. The separate fmt(Double) function below
     * formats money, and Kotlin picks between the two by how they are called: fmt(x) calls the
     * function, format(fmt) passes this formatter.
     */
    private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    /**
     * Repeat-client rows last drawn in the dashboard chart. The show-all dialog reuses them.
     */
    private var repeatClientRows: List<HorizontalValue> = emptyList()
    /**
     * Requests from the last allRequestsInPeriod emission. They are cached so a range change can
     * redraw the load chart without waiting for a new request list.
     */
    private var latestLoadRequests: List<RepairRequest> = emptyList()
    /**
     * Last range from currentDateRange as yyyy-MM-dd strings: first is the start, second the end.
     */
    private var latestLoadRange: Pair<String, String>? = null

    override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View {
        // Inflated without attaching to the container, because the fragment manager adds the root
        // view itself.
        _binding = FragmentAnalyticsStatsBinding.inflate(i, c, false); return binding.root
    }

    /**
     * Setup runs before observers are registered, so the adapters and click handlers exist by the
     * time the first LiveData values arrive.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPeriodChips()
        setupRecyclers()
        setupExpenseButton()
        setupRepeatClientsButton()
        setupProAnalytics()
        observeViewModel()
    }

    private fun setupPeriodChips() {
        // Only the checked chip id decides the period; the listener's own arguments are ignored.
        // Week, quarter and year map directly. Custom is skipped because its range comes from the
        // picker. Any other id, including no checked chip, falls back to month.
        binding.cgPeriod.setOnCheckedStateChangeListener { _, _ ->
            when (binding.cgPeriod.checkedChipId) {
                binding.chipWeek.id -> viewModel.setPeriodType(PeriodType.WEEK)
                binding.chipQuarter.id -> viewModel.setPeriodType(PeriodType.QUARTER)
                binding.chipYear.id -> viewModel.setPeriodType(PeriodType.YEAR)
                binding.chipCustom.id -> {}
                else -> viewModel.setPeriodType(PeriodType.MONTH)
            }
        }
        // Opens the range picker on every tap of the custom chip, even when that chip is already
        // checked.
        binding.chipCustom.setOnClickListener { showCustomRangePicker() }
    }

    private fun showCustomRangePicker() {
        val picker = com.google.android.material.datepicker.MaterialDatePicker.Builder.dateRangePicker()
            .setTitleText("Выберите период")
            .build()
        // The selection is a pair of epoch milliseconds. If either end is null, nothing changes.
        picker.addOnPositiveButtonClickListener { sel ->
            if (sel.first != null && sel.second != null) {
                // The picker reports chosen days as midnight UTC, so converting in UTC keeps the
                // same calendar day. Converting in a zone with a negative offset would land on the
                // previous day.
                val from = java.time.Instant.ofEpochMilli(sel.first).atZone(java.time.ZoneOffset.UTC).toLocalDate()
                val to = java.time.Instant.ofEpochMilli(sel.second).atZone(java.time.ZoneOffset.UTC).toLocalDate()
                // Cancelling the picker never reaches this call, so the previous range stays in
                // effect.
                viewModel.setCustomRange(from, to)
            }
        }
        picker.show(parentFragmentManager, "custom_range")
    }

    private fun setupRecyclers() {
        val role = UserSession.getRole(requireContext())
        if (role == UserSession.Role.ADMIN || role == UserSession.Role.NONE) {
            // Для ADMIN (и без роли) видна статистика сотрудников
            binding.cardEmployees.visibility = View.VISIBLE
            employeeAdapter = EmployeeStatAdapter(requireContext())
            binding.rvEmployees.adapter = employeeAdapter
            binding.rvEmployees.layoutManager = LinearLayoutManager(requireContext())
        } else {
            // Для остальных ролей блок сотрудников скрыт
            runCatching { binding.cardEmployees.visibility = View.GONE }
        }
        sourceAdapter = SourceStatAdapter()
        binding.rvSources.adapter = sourceAdapter
        binding.rvSources.layoutManager = LinearLayoutManager(requireContext())

        // Row action handed to the adapter; the expense is deleted only after the user confirms.
        // The message truncates the amount, so 1500.75 is shown as 1500.
        expenseAdapter = ExpenseAdapter { e ->
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Удалить расход?")
                .setMessage("${e.category}: −${e.amount.toLong()} ₽")
                .setPositiveButton("Удалить") { _, _ -> viewModel.deleteExpense(e) }
                .setNegativeButton("Отмена", null).show()
        }
        binding.rvExpenses.adapter = expenseAdapter
        binding.rvExpenses.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun setupRepeatClientsButton() {
        binding.rowRepeatShowAll.setOnClickListener { showRepeatClientsDialog() }
    }

    private fun showRepeatClientsDialog() {
        // Does nothing while no rows exist, that is, before the extended analytics have rendered
        // or when every row was filtered out.
        if (repeatClientRows.isEmpty()) return
        // Float values are truncated to Int for the plural form, so 3.0 becomes "3 заявки" and
        // 21.0 becomes "21 заявка".
        val text = repeatClientRows.joinToString("\n") { row ->
            "${row.label}: ${plural(row.value.toInt(), "заявка", "заявки", "заявок")}"
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Повторные клиенты")
            .setMessage(text)
            .setPositiveButton("Закрыть", null)
            .show()
    }

    private fun setupExpenseButton() {
        binding.btnAddExpense.setOnClickListener { showAddExpenseDialog() }
    }

    /**
     * Builds the add-expense dialog from a layout. Validation runs in a custom positive-button
     * handler, so invalid input keeps the dialog open. The chosen date lives in a local variable
     * shared by the picker callback and the Add handler.
     */
    private fun showAddExpenseDialog() {
        val v = layoutInflater.inflate(R.layout.dialog_add_expense, null)
        val etAmount = v.findViewById<TextInputEditText>(R.id.et_expense_amount)
        val etCat = v.findViewById<TextInputEditText>(R.id.et_expense_category)
        val etNote = v.findViewById<TextInputEditText>(R.id.et_expense_note)
        val etDate = v.findViewById<TextInputEditText>(R.id.et_expense_date)
        val tilDate = v.findViewById<TextInputLayout>(R.id.til_expense_date)
        // Starts at today by the device clock. The nested picker callback reassigns it, and the
        // Add handler reads it.
        var selectedExpenseDate: LocalDate = LocalDate.now()

        fun showExpenseDatePicker() {
            val picker = com.google.android.material.datepicker.MaterialDatePicker.Builder.datePicker()
                .setTitleText("Дата расхода")
                .setSelection(selectedExpenseDate.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli())
                .build()
            picker.addOnPositiveButtonClickListener { ms ->
                selectedExpenseDate = java.time.Instant.ofEpochMilli(ms)
                    .atZone(java.time.ZoneOffset.UTC)
                    .toLocalDate()
                // The field shows dd.MM.yyyy, while selectedExpenseDate keeps the LocalDate that
                // is later saved.
                etDate.setText(formatExpenseDateDisplay(selectedExpenseDate))
            }
            picker.show(parentFragmentManager, "expense_date")
        }

        // Показываем дату как dd.MM.yyyy, а сохраняем как yyyy-MM-dd.
        etDate.setText(formatExpenseDateDisplay(selectedExpenseDate))
        // Both a tap on the field and its end icon open the same picker.
        etDate.setOnClickListener { showExpenseDatePicker() }
        tilDate.setEndIconOnClickListener { showExpenseDatePicker() }

        // The positive button gets a null listener here so its default dismiss-on-click can be
        // replaced once the dialog is shown.
        val d = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Добавить расход")
            .setView(v)
            .setPositiveButton("Добавить", null)
            .setNegativeButton("Отмена", null)
            .create()
        // Dialog buttons exist only after show, so the real handler is attached in the show
        // listener. The handler dismisses manually, which lets a validation error leave the dialog
        // open.
        d.setOnShowListener {
            d.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Normalises the input: "1 250,50" has its spaces removed and the comma turned
                // into a dot, giving "1250.50" and then 1250.5. Text that still does not parse
                // yields null.
                val amt = etAmount.text?.toString()
                    ?.replace(" ", "")
                    ?.replace(',', '.')
                    ?.trim()
                    ?.toDoubleOrNull()
                // Rejects null, zero and negative amounts with an inline error; the dialog stays
                // open.
                if (amt == null || amt <= 0) {
                    etAmount.error = "Укажите сумму"; return@setOnClickListener
                }
                // Blank or missing category and note are sent as empty strings, with no further
                // checks.
                val cat = etCat.text?.toString()?.trim() ?: ""
                val note = etNote.text?.toString()?.trim() ?: ""
                // Stored as yyyy-MM-dd using the fmt formatter field.
                val dateToSave = selectedExpenseDate.format(fmt)
                viewModel.addExpense(amt, cat, dateToSave, note)
                // The toast text is built locally from the entered values and does not wait for
                // any result from addExpense.
                Toast.makeText(
                    requireContext(),
                    "Расход добавлен: −${amt.toLong()} ₽ · ${formatExpenseDateDisplay(selectedExpenseDate)}",
                    Toast.LENGTH_SHORT
                ).show()
                d.dismiss()
            }
        }
        d.show()
    }

    /**
     * Display format only. Storage goes through fmt.
     */
    private fun formatExpenseDateDisplay(date: LocalDate): String =
        date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

    private fun setupProAnalytics() {
        // Reuses the range currently held by the view model. Before any range has been published,
        // both bounds are sent as null.
        binding.btnRefreshProAnalytics.setOnClickListener {
            // The refresh button passes force; a range change below loads without it.
            val range = viewModel.currentDateRange.value
            viewModel.loadProAnalytics(
                from = range?.first,
                to = range?.second,
                force = true
            )
        }

        // При смене периода обновляем подпись, график загрузки и расширенную аналитику.
        viewModel.currentDateRange.observe(viewLifecycleOwner) { range ->
            if (range == null) return@observe
            // Both ends go through formatDateRu, so unparsable range strings are shown as they
            // are.
            binding.tvPeriodRange.text = "${formatDateRu(range.first)} — ${formatDateRu(range.second)}"
            // Cached before the render call, so renderSelectedPeriodLoadChart works from this
            // range rather than an older one.
            latestLoadRange = range
            renderSelectedPeriodLoadChart()
            // Called without force on every range emission, including the value re-delivered when
            // the view is recreated.
            viewModel.loadProAnalytics(
                from = range.first,
                to = range.second
            )
        }
    }

    /**
     * Fills every extended-analytics view from one Success payload. The "updated" time is the
     * device clock at render time, not a field of the response.
     */
    private fun renderProAnalytics(data: ProAnalyticsResponse) {
        binding.tvProAnalyticsStatus.text = buildPeriodText(data)
        binding.tvProAnalyticsKpi.text = buildKpiText(data)
        binding.tvDirectionRevenue.text = buildDirectionRevenueText(data)
        binding.tvProAnalyticsDetails.text = buildDetailsText(data)
        renderDashboardCharts(data)
        binding.tvDashboardUpdated.text =
            "Данные обновлены сегодня в " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
    }

    private fun renderDashboardCharts(data: ProAnalyticsResponse) {
        // Display order for donut slices. A label missing from this list, such as Приостановлено
        // or an untranslated raw status, gets index -1 and sorts ahead of every listed label.
        val categoryOrder = listOf("Запланировано", "В работе", "Готово", "Закрыто", "Отменено", "Черновик")
        // Each status is translated first, so a code and its Russian name end up with the same
        // label and, through statusColor, the same colour.
        val statusSlices = data.byStatus
            .map { status ->
                val label = statusRu(status.status)
                DonutSlice(
                    label = label,
                    value = status.count.toFloat(),
                    color = statusColor(label)
                )
            }
            .filter { it.value > 0f }
            .sortedBy { slice -> categoryOrder.indexOf(slice.label) }
        // The centre text totals only the non-zero slices. For example, counts 3, 0 and 5 give two
        // slices and "8\nвсего".
        val statusTotal = statusSlices.sumOf { it.value.toDouble() }.toInt()
        binding.chartStatuses.setData(
            statusSlices,
            "$statusTotal\nвсего"
        )

        // Kept for the show-all dialog. A row is dropped only when its trimmed name matches the
        // placeholder case-insensitively and its phone is blank. Rows with a zero count are also
        // dropped, and rows without a name get a fallback label.
        repeatClientRows = data.repeatClients
            .asSequence()
            .filterNot { it.fullName.trim().equals("Без клиента", ignoreCase = true) && it.phone.isBlank() }
            .filter { it.requestsCount > 0 }
            .map { row ->
                HorizontalValue(
                    label = row.fullName.ifBlank { "Без имени" },
                    value = row.requestsCount.toFloat()
                )
            }
            .toList()

        binding.chartRepeatClients.setData(repeatClientRows)
        // The show-all row appears only for more than five rows; with exactly five it stays
        // hidden.
        binding.rowRepeatShowAll.visibility = if (repeatClientRows.size > 5) View.VISIBLE else View.GONE
    }


    /**
     * The first line is the current range. The second line shows the previous range only when both
     * of its ends are non-blank; otherwise it shows a generic comparison phrase.
     */
    private fun buildPeriodText(data: ProAnalyticsResponse): String =
        buildString {
            append("Период: ")
            append(formatDateRu(data.period.dateFrom))
            append(" — ")
            append(formatDateRu(data.period.dateTo))
            append("\n")
            if (data.period.previousDateFrom.isNotBlank() && data.period.previousDateTo.isNotBlank()) {
                append("Сравнение с: ")
                append(formatDateRu(data.period.previousDateFrom))
                append(" — ")
                append(formatDateRu(data.period.previousDateTo))
            }
            else append("Сравнение с прошлым периодом")
        }

    /**
     * Four metric blocks under one heading. Only the average check has no trend line; instead it
     * shows the closed count as a muted extra line.
     */
    private fun buildKpiText(data: ProAnalyticsResponse) = SpannableStringBuilder().apply {
        val summary = data.summary
        appendSectionTitle(this, "Основные показатели")
        appendMetricBlock(
            builder = this,
            value = plural(summary.requestsCount, "заявка", "заявки", "заявок"),
            label = "Всего заявок за выбранный период",
            trendPct = summary.requestsChangePct
        )
        appendMetricBlock(
            builder = this,
            value = fmt(summary.revenue),
            label = "Выручка по заявкам",
            trendPct = summary.revenueChangePct
        )
        appendMetricBlock(
            builder = this,
            value = fmt(summary.profit),
            label = "Прибыль после учтённых расходов",
            trendPct = summary.profitChangePct
        )
        appendMetricBlock(
            builder = this,
            value = fmt(summary.avgCheck),
            label = "Средний чек",
            trendPct = null,
            extraText = "Закрыто заявок: ${summary.closedCount}"
        )
    }

    /**
     * Three sections separated by blank lines: status counts, repeat clients and the 30-day
     * forecast. Each section shows a muted placeholder line when its list is empty.
     */
    private fun buildDetailsText(data: ProAnalyticsResponse) = SpannableStringBuilder().apply {
        appendSectionTitle(this, "Статусы заявок")
        if (data.byStatus.isEmpty()) {
            appendMutedLine(this, "За выбранный период данных по статусам нет")
        } else {
            data.byStatus.forEach { row ->
                appendRegularLine(this, "• ${statusRu(row.status)} — ${plural(row.count, "заявка", "заявки", "заявок")}")
            }
        }

        appendLine("")
        appendSectionTitle(this, "Повторные клиенты")
        // Unlike repeatClientRows, this list keeps rows whose requestsCount is zero. Only the
        // placeholder client is removed.
        val repeatClients = data.repeatClients
            .asSequence()
            .filterNot { it.fullName.trim().equals("Без клиента", ignoreCase = true) && it.phone.isBlank() }
            .toList()
        if (repeatClients.isEmpty()) {
            appendMutedLine(this, "За выбранный период повторных клиентов не было")
        } else {
            repeatClients.forEach { row ->
                val fullName = row.fullName.ifBlank { "Без имени" }
                // The phone is added in parentheses only when it is non-blank.
                appendRegularLine(this, "• ${fullName}${if (row.phone.isBlank()) "" else " (${row.phone})"} — ${plural(row.requestsCount, "заявка", "заявки", "заявок")}, выручка ${fmt(row.revenue)}")
            }
        }

        appendLine("")
        appendSectionTitle(this, "Загрузка на ближайшие 30 дней")
        if (data.loadForecast30d.isEmpty()) {
            appendMutedLine(this, "Запланированных заявок нет")
        } else {
            data.loadForecast30d.forEach { row ->
                appendRegularLine(
                    this,
                    "• ${formatDateRu(row.scheduledDate)} — ${plural(row.requestsCount, "заявка", "заявки", "заявок")}, плановая выручка ${fmt(row.plannedRevenue)}"
                )
            }
        }
    }

    /**
     * One block per direction: a bold name, an amounts line and a count/average line. An empty
     * list shows a single muted explanation instead.
     */
    private fun buildDirectionRevenueText(data: ProAnalyticsResponse) = SpannableStringBuilder().apply {
        if (data.byDirection.isEmpty()) {
            appendMutedLine(
                this,
                "Нет завершённых заявок по направлениям за выбранный период. Данные появятся после перевода заявки в статус «Готово» или «Закрыто»."
            )
        } else {
            data.byDirection.forEach { row ->
                // Жирным выделяется только название направления
                val blockStart = length
                // A blank display name falls back to the direction code.
                val dirName = row.directionName.ifBlank { row.directionCode }
                append(dirName)
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    blockStart,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                append("\nРаботы: ${fmt(row.workAmount)} · Получено: ${fmt(row.receivedPayments)} · Долг: ${fmt(row.debt)}")
                // Each block ends with a blank line that separates it from the next block.
                append("\n${plural(row.requestsCount, "заявка", "заявки", "заявок")} · Средний чек: ${fmt(row.avgCheck)}\n\n")
            }
            // После последнего блока оставляем один перевод строки
            if (endsWith("\n\n")) {
                delete(length - 1, length)
            }
        }
    }

    /**
     * Titles are bold and slightly enlarged. The trailing newline is inside the styled range.
     */
    private fun appendSectionTitle(builder: SpannableStringBuilder, title: String) {
        appendStyled(builder, "$title\n", StyleSpan(Typeface.BOLD), RelativeSizeSpan(1.08f))
    }

    /**
     * Appends the value, the label, an optional muted extra line and an optional coloured trend,
     * then a blank line. The trend is left out only when trendPct is null; a value of zero is
     * still shown, in grey.
     */
    private fun appendMetricBlock(
        builder: SpannableStringBuilder,
        value: String,
        label: String,
        trendPct: Double?,
        extraText: String? = null
    ) {
        appendStyled(builder, "$value\n", StyleSpan(Typeface.BOLD), RelativeSizeSpan(1.22f))
        appendStyled(builder, "$label\n", StyleSpan(Typeface.BOLD))
        if (!extraText.isNullOrBlank()) {
            appendMutedLine(builder, extraText)
        }
        if (trendPct != null) {
            appendStyled(
                builder,
                "${formatPct(trendPct)} к прошлому периоду\n",
                ForegroundColorSpan(trendColor(trendPct)),
                RelativeSizeSpan(0.92f)
            )
        }
        // The blank separator line between blocks is unstyled.
        builder.append("\n")
    }

    private fun appendRegularLine(builder: SpannableStringBuilder, text: String) {
        builder.append("$text\n")
    }

    /**
     * The colour is resolved through requireContext, so this must only run while the fragment is
     * attached.
     */
    private fun appendMutedLine(builder: SpannableStringBuilder, text: String) {
        appendStyled(
            builder,
            "$text\n",
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), android.R.color.darker_gray)),
            RelativeSizeSpan(0.94f)
        )
    }

    /**
     * Every call passes newly created span objects. This matters because calling setSpan on a span
     * already attached to the builder moves it to the new range instead of adding a second copy.
     */
    private fun appendStyled(
        builder: SpannableStringBuilder,
        text: String,
        vararg spans: Any
    ) {
        val start = builder.length
        builder.append(text)
        // [start, end) — границы только текущего блока, не всего builder
        val end = builder.length
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at the boundary from taking on this
        // block's style.
        spans.forEach { span ->
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The sign picks the colour: positive uses status_done_text, negative uses
     * status_cancelled_text, and exactly zero uses the platform grey.
     */
    private fun trendColor(v: Double): Int {
        val colorRes = when {
            v > 0.0 -> R.color.status_done_text
            v < 0.0 -> R.color.status_cancelled_text
            else -> android.R.color.darker_gray
        }
        return ContextCompat.getColor(requireContext(), colorRes)
    }

    /**
     * Adds a plus sign only for positive values: 12.345 gives "+12.3%", -4 gives "-4.0%", and 0
     * gives "0.0%".
     */
    private fun formatPct(v: Double): String = buildString {
        if (v > 0) append('+')
        // Uses the default locale, so where the decimal separator is a comma, 12.34 appears as
        // "12,3".
        append(String.format("%.1f", v)); append('%')
    }

    /**
     * Chooses among three noun forms by the last two digits and returns the number followed by the
     * chosen word.
     */
    private fun plural(value: Int, one: String, few: String, many: String): String {
        // abs and % 100 keep only the last two digits: 112 gives n=12, and 21 gives n=21 with
        // n1=1.
        val n = kotlin.math.abs(value) % 100
        val n1 = n % 10
        val word = when {
            // The 11..14 check comes before the last-digit checks, so 11, 12, 111 and 114 take the
            // many form even though their last digit is 1 to 4.
            n in 11..14 -> many
            n1 == 1 -> one
            n1 in 2..4 -> few
            else -> many
        }
        // The original sign is kept, so -2 yields "-2 заявки".
        return "$value $word"
    }

    /**
     * Parses only the first ten characters, so a trailing time part is ignored. Text that does not
     * parse is returned unchanged.
     */
    private fun formatDateRu(value: String): String =
        runCatching {
            LocalDate.parse(value.take(10), fmt)
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        }.getOrDefault(value)

    /**
     * Accepts either the English status code or the Russian label and returns the Russian label.
     * Unknown non-blank values pass through unchanged; blank ones become Не указан.
     */
    private fun statusRu(status: String): String = when (status) {
        "CANCELLED", "Отменено" -> "Отменено"
        "IN_PROGRESS", "В работе" -> "В работе"
        "DONE", "Готово" -> "Готово"
        "CLOSED", "Закрыто" -> "Закрыто"
        "PLANNED", "Запланировано" -> "Запланировано"
        "DRAFT", "Черновик" -> "Черновик"
        "PAUSED", "Приостановлено" -> "Приостановлено"
        else -> status.ifBlank { "Не указан" }
    }

    /**
     * Called from both the range observer and the requests observer, so whichever arrives second
     * draws with both values current. It returns without drawing when the range is missing,
     * unparsable or reversed, leaving the previous chart in place.
     */
    private fun renderSelectedPeriodLoadChart() {
        // Prefers the cached range and falls back to the view model's current value.
        val range = latestLoadRange ?: viewModel.currentDateRange.value ?: return
        val from = runCatching { LocalDate.parse(range.first, fmt) }.getOrNull() ?: return
        val to = runCatching { LocalDate.parse(range.second, fmt) }.getOrNull() ?: return
        if (to.isBefore(from)) return

        // An inclusive day count: a single-day range gives 1, and a seven-day week gives 7.
        val totalDays = ChronoUnit.DAYS.between(from, to).toInt() + 1
        // Deleted, draft and cancelled requests are excluded from the chart.
        val requestsInPeriod = latestLoadRequests
            .asSequence()
            .filter { !it.isDeleted && it.status != RequestStatus.DRAFT && it.status != RequestStatus.CANCELLED }
            .filter { request ->
                val date = runCatching { LocalDate.parse(request.scheduledDate.take(10), fmt) }.getOrNull()
                // Requests whose scheduled date does not parse are dropped. Both range bounds are
                // inclusive.
                date != null && !date.isBefore(from) && !date.isAfter(to)
            }
            .toList()

        // Chooses the granularity from the range length: up to 14 days gives one point per day, up
        // to 120 days one point per seven-day bucket, and longer ranges one point per calendar
        // month. A 31-day range gives 5 points and a 92-day range 14. A full calendar year gives
        // 12 monthly points.
        val points = when {
            totalDays <= 14 -> buildDailyLoadPoints(from, to, requestsInPeriod)
            totalDays <= 120 -> buildWeeklyLoadPoints(from, to, requestsInPeriod)
            else -> buildMonthlyLoadPoints(from, to, requestsInPeriod)
        }
        binding.chartLoad.setData(points)
        // periodType must already hold a value, because !! throws on null. A custom range shows
        // its inclusive day count instead of a period name.
        binding.tvLoadChartPeriod.text = when (viewModel.periodType.value!!) {
            PeriodType.WEEK -> "Неделя"
            PeriodType.MONTH -> "Месяц"
            PeriodType.QUARTER -> "Квартал"
            PeriodType.YEAR -> "Год"
            PeriodType.CUSTOM -> "${totalDays} дн."
        }
    }

    private fun buildDailyLoadPoints(
        from: LocalDate,
        to: LocalDate,
        requests: List<RepairRequest>
    ): List<LineValue> {
        // Keys are the raw first ten characters. They match d.format(fmt) because the caller
        // already kept only dates that parse with that same pattern.
        val byDate = requests.groupBy { it.scheduledDate.take(10) }
        val result = mutableListOf<LineValue>()
        var d = from
        while (!d.isAfter(to)) {
            // Days with no requests still produce a point with zero requests and zero revenue, so
            // the chart always has one point per day.
            val day = byDate[d.format(fmt)].orEmpty()
            result += LineValue(
                label = d.format(DateTimeFormatter.ofPattern("dd.MM")),
                requests = day.size.toFloat(),
                revenue = day.sumOf { requestChartAmount(it) }.toFloat()
            )
            d = d.plusDays(1)
        }
        return result
    }

    /**
     * Buckets start at from rather than at a calendar week boundary, and the last bucket is cut
     * off at to. A 17-day range yields buckets of 7, 7 and 3 days.
     */
    private fun buildWeeklyLoadPoints(
        from: LocalDate,
        to: LocalDate,
        requests: List<RepairRequest>
    ): List<LineValue> {
        val result = mutableListOf<LineValue>()
        var start = from
        while (!start.isAfter(to)) {
            val tentativeEnd = start.plusDays(6)
            val end = if (tentativeEnd.isAfter(to)) to else tentativeEnd
            // Each bucket parses every request's date again, so the work grows with the number of
            // buckets times the number of requests.
            val items = requests.filter { request ->
                val date = runCatching { LocalDate.parse(request.scheduledDate.take(10), fmt) }.getOrNull()
                date != null && !date.isBefore(start) && !date.isAfter(end)
            }
            // Each point is labelled with its bucket's first day.
            result += LineValue(
                label = start.format(DateTimeFormatter.ofPattern("dd.MM")),
                requests = items.size.toFloat(),
                revenue = items.sumOf { requestChartAmount(it) }.toFloat()
            )
            // The next bucket starts the day after this one ends, so buckets neither overlap nor
            // leave gaps.
            start = end.plusDays(1)
        }
        return result
    }

    private fun buildMonthlyLoadPoints(
        from: LocalDate,
        to: LocalDate,
        requests: List<RepairRequest>
    ): List<LineValue> {
        val result = mutableListOf<LineValue>()
        // Walks calendar months from the month of from to the month of to, inclusive.
        var month = YearMonth.from(from)
        val lastMonth = YearMonth.from(to)
        while (!month.isAfter(lastMonth)) {
            val monthStart = month.atDay(1)
            val start = if (from.isAfter(monthStart)) from else monthStart
            val monthEnd = month.atEndOfMonth()
            // The first and last months are clipped to the range. A range from the 15th of one
            // month to the 10th two months later gives three points: the 15th to month end, the
            // whole middle month, and the 1st to the 10th.
            val end = if (to.isBefore(monthEnd)) to else monthEnd
            val items = requests.filter { request ->
                val date = runCatching { LocalDate.parse(request.scheduledDate.take(10), fmt) }.getOrNull()
                date != null && !date.isBefore(start) && !date.isAfter(end)
            }
            result += LineValue(
                label = month.format(DateTimeFormatter.ofPattern("MM.yy")),
                requests = items.size.toFloat(),
                revenue = items.sumOf { requestChartAmount(it) }.toFloat()
            )
            month = month.plusMonths(1)
        }
        return result
    }

    /**
     * Done and closed requests count their actual cost, falling back to the estimate when
     * actualCost is null. All other statuses count the estimate.
     */
    private fun requestChartAmount(request: RepairRequest): Double {
        return if (request.status == RequestStatus.DONE || request.status == RequestStatus.CLOSED) {
            request.actualCost ?: request.estimatedCost
        } else {
            request.estimatedCost
        }
    }

    /**
     * Runs statusRu first, so both codes and Russian labels map to the same colour; anything
     * unrecognised is grey.
     */
    private fun statusColor(status: String): Int = when (statusRu(status)) {
        "Запланировано" -> AnalyticsPalette.orange
        "В работе" -> AnalyticsPalette.blue
        "Готово" -> AnalyticsPalette.green
        "Закрыто" -> AnalyticsPalette.red
        "Приостановлено" -> AnalyticsPalette.yellow
        "Черновик" -> AnalyticsPalette.grey
        "Отменено" -> AnalyticsPalette.red
        else -> AnalyticsPalette.grey
    }

    private fun shortDate(value: String): String =
        runCatching {
            LocalDate.parse(value.take(10), fmt).format(DateTimeFormatter.ofPattern("dd.MM"))
        }.getOrDefault(value.take(5))

    /**
     * Makes each summary card clickable with an explanatory dialog only while its value is zero.
     * In employee mode, payout-based figures replace revenue, profit and average, matching what
     * those cards display.
     */
    private fun setupZeroMetricHints(stats: AnalyticsRepository.PeriodStats) {
        val role = UserSession.getRole(requireContext())
        val employeeMode = role == UserSession.Role.EMPLOYEE
        val revenue = if (employeeMode) stats.employeePayout else stats.revenue
        // The employee figure is payout minus expenses, the same value the profit card shows in
        // that mode.
        val profit = if (employeeMode) stats.employeePayout - stats.expenses else stats.profitAfterPayout
        val avg = if (employeeMode) stats.avgEmployeePayout else stats.avgPrice

        // The count card's hint depends on doneCount alone.
        setZeroMetricHint(
            binding.metricCount.root,
            stats.doneCount == 0,
            "Нет закрытых заявок",
            "За выбранный период нет завершённых заявок. Создайте новую заявку или переведите выполненную работу в статус «Готово»."
        )
        // Values below 0.005 in absolute terms count as zero, so tiny floating-point remainders
        // still trigger the hint.
        setZeroMetricHint(
            binding.metricRevenue.root,
            kotlin.math.abs(revenue) < 0.005,
            if (employeeMode) "Заработок пока не рассчитан" else "Выручка пока не рассчитана",
            if (employeeMode) {
                "Заработок появится после завершения первой назначенной вам заявки за выбранный период."
            } else {
                "Выручка появится после завершения первой заявки за выбранный период."
            }
        )
        setZeroMetricHint(
            binding.metricProfit.root,
            kotlin.math.abs(profit) < 0.005,
            if (employeeMode) "Нет суммы после расходов" else "Прибыль пока не рассчитана",
            if (stats.doneCount == 0) {
                "Сначала завершите заявку. После этого приложение рассчитает итоговые показатели."
            } else {
                "Итог за выбранный период равен нулю. Проверьте выручку, выплаты и добавленные расходы."
            }
        )
        setZeroMetricHint(
            binding.metricAvg.root,
            kotlin.math.abs(avg) < 0.005,
            "Недостаточно данных",
            "Среднее значение появится после первой завершённой заявки за выбранный период."
        )
    }

    /**
     * When enabled, the card becomes clickable and focusable and opens the hint. When disabled,
     * both flags are cleared and the listener is removed, so a card that stops being zero loses
     * its hint on the next emission.
     */
    private fun setZeroMetricHint(card: View, enabled: Boolean, title: String, message: String) {
        card.isClickable = enabled
        card.isFocusable = enabled
        card.setOnClickListener(if (enabled) View.OnClickListener { showEmptyAnalyticsHint(title, message) } else null)
    }

    private fun showEmptyAnalyticsHint(title: String, message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Понятно", null)
            .show()
    }

    private fun observeViewModel() {
        // Rebuilds every metric card on each non-null emission. Both role branches set the label,
        // value and subtitle, so switching roles leaves no stale text behind.
        viewModel.periodStats.observe(viewLifecycleOwner) { s ->
            if (s == null) return@observe
            // The role is read from UserSession at each emission rather than cached.
            val isEmployee = UserSession.getRole(requireContext()) == UserSession.Role.EMPLOYEE

            binding.metricCount.tvMetricIcon.text = "▦"
            binding.metricRevenue.tvMetricIcon.text = "₽"
            binding.metricProfit.tvMetricIcon.text = "↗"
            binding.metricAvg.tvMetricIcon.text = "▣"
            binding.metricCount.tvMetricIcon.setTextColor(android.graphics.Color.rgb(255, 91, 40))
            binding.metricRevenue.tvMetricIcon.setTextColor(android.graphics.Color.rgb(255, 91, 40))
            binding.metricProfit.tvMetricIcon.setTextColor(android.graphics.Color.rgb(73, 210, 82))
            binding.metricAvg.tvMetricIcon.setTextColor(android.graphics.Color.rgb(81, 124, 214))

            if (isEmployee) {
                // Режим сотрудника: показываем заработок.
                binding.metricRevenue.tvMetricLabel.text = "Заработок"
                binding.metricRevenue.tvMetricValue.text = fmt(s.employeePayout)
                // The payout rate goes through formatPercent, so 40.0 is shown as "40%" and 37.5
                // as "37.5%".
                binding.metricRevenue.tvMetricSub.text = "по ставке ${formatPercent(s.payoutPercent)}%"
                binding.metricRevenue.tvMetricSub.visibility = View.VISIBLE
            } else {
                binding.metricRevenue.tvMetricLabel.text = "Выручка"
                binding.metricRevenue.tvMetricValue.text = fmt(s.revenue)
                binding.metricRevenue.tvMetricSub.text = "за период"
                binding.metricRevenue.tvMetricSub.visibility = View.VISIBLE
            }

            binding.metricCount.tvMetricLabel.text = "Заявки"
            // The count card shows doneCount, the number of requests closed in the period.
            binding.metricCount.tvMetricValue.text = "${s.doneCount}"
            binding.metricCount.tvMetricValue.gravity = android.view.Gravity.CENTER_HORIZONTAL
            binding.metricCount.tvMetricSub.text = "закрыто за период"
            binding.metricCount.tvMetricSub.visibility = View.VISIBLE

            binding.metricWorkdays.tvMetricLabel.text = "Рабочие дни"
            binding.metricWorkdays.tvMetricValue.text = "${s.workDays}"
            binding.metricWorkdays.tvMetricSub.text = "Дни с закрытыми заявками"
            binding.metricWorkdays.tvMetricSub.visibility = View.VISIBLE

            if (isEmployee) {
                binding.metricAvg.tvMetricLabel.text = "Средний заработок"
                binding.metricAvg.tvMetricValue.text = fmt(s.avgEmployeePayout)
                binding.metricAvg.tvMetricSub.text = "на заявку"
                binding.metricAvg.tvMetricSub.visibility = View.VISIBLE
            } else {
                binding.metricAvg.tvMetricLabel.text = "Ср. чек"
                binding.metricAvg.tvMetricValue.text = fmt(s.avgPrice)
                binding.metricAvg.tvMetricSub.text = "выручка / заявка"
                binding.metricAvg.tvMetricSub.visibility = View.VISIBLE
            }

            binding.metricDrafts.tvMetricLabel.text = "Черновики"
            // The value reads as created / converted; the subtitle adds the active drafts and the
            // conversion rate.
            binding.metricDrafts.tvMetricValue.text = "${s.draftsCreatedCount} / ${s.draftsConvertedCount}"
            binding.metricDrafts.tvMetricSub.text = "Создано / ушло в заявки · активных: ${s.activeDraftsCount} · конверсия ${formatPercent(s.draftConversionRate)}%"
            binding.metricDrafts.tvMetricSub.visibility = View.VISIBLE

            binding.metricReceivedPayments.tvMetricIcon.text = "₽"
            binding.metricReceivedPayments.tvMetricIcon.setTextColor(ContextCompat.getColor(requireContext(), R.color.status_done_text))
            binding.metricReceivedPayments.tvMetricLabel.text = "Получено оплат"
            binding.metricReceivedPayments.tvMetricValue.text = fmt(s.receivedPayments)
            binding.metricReceivedPayments.tvMetricSub.text = "по дате платежа"
            binding.metricReceivedPayments.tvMetricSub.visibility = View.VISIBLE

            binding.metricOutstandingAmount.tvMetricIcon.text = "!"
            binding.metricOutstandingAmount.tvMetricIcon.setTextColor(ContextCompat.getColor(requireContext(), R.color.status_cancelled_text))
            binding.metricOutstandingAmount.tvMetricLabel.text = "К получению"
            binding.metricOutstandingAmount.tvMetricValue.text = fmt(s.outstandingAmount)
            binding.metricOutstandingAmount.tvMetricSub.text = "текущий остаток"
            binding.metricOutstandingAmount.tvMetricSub.visibility = View.VISIBLE

            binding.metricPaidCount.tvMetricIcon.text = "✓"
            binding.metricPaidCount.tvMetricLabel.text = "Оплачено"
            binding.metricPaidCount.tvMetricValue.text = "${s.fullyPaidCount}"
            binding.metricPaidCount.tvMetricSub.text = "полностью"
            binding.metricPaidCount.tvMetricSub.visibility = View.VISIBLE

            binding.metricPartialCount.tvMetricIcon.text = "½"
            binding.metricPartialCount.tvMetricLabel.text = "Частично"
            binding.metricPartialCount.tvMetricValue.text = "${s.partiallyPaidCount}"
            binding.metricPartialCount.tvMetricSub.text = "есть остаток"
            binding.metricPartialCount.tvMetricSub.visibility = View.VISIBLE

            binding.metricUnpaidCount.tvMetricIcon.text = "!"
            binding.metricUnpaidCount.tvMetricIcon.setTextColor(ContextCompat.getColor(requireContext(), R.color.status_cancelled_text))
            binding.metricUnpaidCount.tvMetricLabel.text = "Ожидает"
            binding.metricUnpaidCount.tvMetricValue.text = "${s.unpaidCount}"
            binding.metricUnpaidCount.tvMetricSub.text = "без оплаты"
            binding.metricUnpaidCount.tvMetricSub.visibility = View.VISIBLE

            binding.tvDraftsCreated.text = "Создано\n${s.draftsCreatedCount}"
            binding.tvDraftsConverted.text = "Переведено в заявки\n${s.draftsConvertedCount}"
            binding.tvDraftsConversion.text = "Конверсия\n${formatPercent(s.draftConversionRate)}%"

            binding.metricExpenses.tvMetricLabel.text = "Расходы"
            // The expense value always gets a leading minus sign, even when it is zero.
            binding.metricExpenses.tvMetricValue.text = "−${fmt(s.expenses)}"
            binding.metricExpenses.tvMetricSub.text = "Учтённые расходы"
            binding.metricExpenses.tvMetricSub.visibility = View.VISIBLE
            binding.metricExpenses.tvMetricValue.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.status_cancelled_text))

            if (isEmployee) {
                // Режим сотрудника: прибыль = заработок минус расходы
                val profit = s.employeePayout - s.expenses
                binding.metricProfit.tvMetricLabel.text = "После расходов"
                binding.metricProfit.tvMetricValue.text = fmt(profit)
                binding.metricProfit.tvMetricSub.text = "заработок − расходы"
                binding.metricProfit.tvMetricSub.visibility = View.VISIBLE
                val colorRes = if (profit >= 0) R.color.status_done_text else R.color.status_cancelled_text
                binding.metricProfit.tvMetricValue.setTextColor(
                    ContextCompat.getColor(requireContext(), colorRes))
                // The same card view is reused across emissions, so the employee branch hides it
                // and the other branch shows it again.
                binding.metricWorkshopRemainder.root.visibility = View.GONE
            } else {
                binding.metricProfit.tvMetricLabel.text = "Прибыль"
                binding.metricProfit.tvMetricValue.text = fmt(s.profitAfterPayout)
                binding.metricProfit.tvMetricSub.text = "после выплат"
                binding.metricProfit.tvMetricSub.visibility = View.VISIBLE
                val colorRes = if (s.profitAfterPayout >= 0) R.color.status_done_text else R.color.status_cancelled_text
                binding.metricProfit.tvMetricValue.setTextColor(
                    ContextCompat.getColor(requireContext(), colorRes))
                binding.metricWorkshopRemainder.root.visibility = View.VISIBLE
                binding.metricWorkshopRemainder.tvMetricLabel.text = "Остаток мастерской"
                binding.metricWorkshopRemainder.tvMetricValue.text = fmt(s.workshopRemainder)
                binding.metricWorkshopRemainder.tvMetricSub.text = "Выручка − заработок сотрудников"
                binding.metricWorkshopRemainder.tvMetricSub.visibility = View.VISIBLE
            }
            // Hints are set last, so they reflect the stats just displayed.
            setupZeroMetricHints(s)
        }
        viewModel.employeeStats.observe(viewLifecycleOwner) { list ->
            val emp = list
            val adapter = employeeAdapter
            // Адаптер сотрудников есть только у ролей, которым виден этот блок
            if (adapter != null) {
                adapter.updateData(emp)
                // An empty list hides the recycler and shows the empty-state text, and the reverse
                // when rows exist.
                binding.rvEmployees.visibility = if (emp.isEmpty()) View.GONE else View.VISIBLE
                binding.tvNoEmployees.visibility = if (emp.isEmpty()) View.VISIBLE else View.GONE
            }
        }

        viewModel.sourceStats.observe(viewLifecycleOwner) { list ->
            val data = list
            // The second argument is the revenue summed over every row, not only the rows that
            // appear in the chart.
            sourceAdapter.updateData(data, data.sumOf { it.revenue })
            binding.rvSources.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
            binding.tvNoSources.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

            // The chart keeps the first six rows with a positive count, in the order delivered; it
            // does not re-sort them.
            val sourceRevenueRows = data
                .filter { it.count > 0 }
                .take(6)
                .map { s ->
                    SourceRevenueValue(
                        label = s.source.ifBlank { "Не указан" },
                        count = s.count,
                        revenue = s.revenue.toFloat()
                    )
                }
            binding.chartSourceRevenue.setData(sourceRevenueRows)
            // The card is clickable only while the chart is empty, and then shows a hint. When
            // rows exist, the listener is removed.
            binding.cardSourceRevenueChart.isClickable = sourceRevenueRows.isEmpty()
            binding.cardSourceRevenueChart.isFocusable = sourceRevenueRows.isEmpty()
            binding.cardSourceRevenueChart.setOnClickListener(
                if (sourceRevenueRows.isEmpty()) View.OnClickListener {
                    showEmptyAnalyticsHint(
                        "Источники пока не определены",
                        "Указывайте источник при создании заявки — например, Авито, рекомендация или сайт. Тогда здесь появится сравнение закрытых заявок и выручки по каналам."
                    )
                } else null
            )
        }

        viewModel.allRequestsInPeriod.observe(viewLifecycleOwner) { all ->
            latestLoadRequests = (all ?: emptyList())
            // Redraws the load chart from the new requests and the cached range.
            renderSelectedPeriodLoadChart()
            // Заявки по источникам за период (все статусы)
            val sourceVisitors = (all ?: emptyList())
                .groupingBy { it.source }
                .eachCount()
                .entries
                .sortedByDescending { it.value }
                .take(6)
                .map { (source, count) -> HorizontalValue(source, count.toFloat()) }
            // Up to six sources ranked by request count, counting every delivered request with no
            // status filter. A blank source is shown as it comes.
            binding.chartSourceAll.setData(sourceVisitors)

        }

        viewModel.expenses.observe(viewLifecycleOwner) { list ->
            expenseAdapter.updateData(list)
            // Sums raw amounts; an empty list gives 0.0.
            val total = list.sumOf { it.amount }
            // The minus sign is added only for a positive total, so zero shows as a plain
            // formatted zero.
            binding.tvExpensesTotalValue.text = if (total > 0.0) "−${fmt(total)}" else fmt(0.0)
            binding.tvNoExpenses.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }

        // Idle, Loading and Error each clear the KPI and details views and put a message into the
        // two remaining views. Success hands the payload to renderProAnalytics.
        viewModel.proAnalytics.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ProAnalyticsUiState.Idle -> {
                    binding.tvProAnalyticsStatus.text = "Нажмите кнопку, чтобы загрузить расширенную аналитику"
                    binding.tvProAnalyticsKpi.text = ""
                    binding.tvDirectionRevenue.text = "Нажмите «Обновить», чтобы загрузить доход по направлениям"
                    binding.tvProAnalyticsDetails.text = ""
                }
                is ProAnalyticsUiState.Loading -> {
                    binding.tvProAnalyticsStatus.text = "Загрузка расширенной аналитики..."
                    binding.tvProAnalyticsKpi.text = ""
                    binding.tvDirectionRevenue.text = "Загрузка данных по направлениям…"
                    binding.tvProAnalyticsDetails.text = ""
                }
                is ProAnalyticsUiState.Success -> {
                    renderProAnalytics(state.data)
                }
                is ProAnalyticsUiState.Error -> {
                    // Shows the error's message text as it comes.
                    binding.tvProAnalyticsStatus.text = "Ошибка: ${state.message}"
                    binding.tvProAnalyticsKpi.text = ""
                    binding.tvDirectionRevenue.text = "Не удалось загрузить доход по направлениям"
                    binding.tvProAnalyticsDetails.text = ""
                }
            }
        }
    }

    /**
     * Amounts of one million and more are shown in millions with one decimal, so 2,345,678 gives
     * "2.3" followed by a fixed suffix. Smaller amounts, including all negatives, are truncated
     * toward zero and grouped: 12345.9 gives "12 345 ₽", and -1,500,000 gives "-1 500 000 ₽". Any
     * comma used for grouping is replaced with a no-break space.
     */
    private fun fmt(v: Double) = if (v >= 1_000_000) "${String.format("%.1f", v/1_000_000)} \u041C ₽"
    else String.format("%,d ₽", v.toLong()).replace(",", "\u00A0")

    /**
     * Whole numbers print without decimals, so 25.0 gives "25". Other values get one decimal with
     * a US-locale dot, so 33.333 gives "33.3".
     */
    private fun formatPercent(v: Double): String =
        if (v == v.toLong().toDouble()) v.toLong().toString() else String.format(java.util.Locale.US, "%.1f", v)

    /**
     * Drops the binding so the destroyed view hierarchy is not retained. Observers tied to
     * viewLifecycleOwner stop at the same point.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
