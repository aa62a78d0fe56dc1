/*
 * Runs the home screen: a month calendar that shrinks to a one-week strip once a day with requests
 * is picked, the request list for that day, month statistics, and a collapsible workload block
 * with a row per worker. A calendar tap only records a pending selection, and the
 * requestsForSelectedDate observer later resolves it. A day with requests collapses the calendar
 * to its week; an empty day asks whether to create a request, and a refusal restores the earlier
 * date. Workload decorators are kept so they can be removed by instance, and repaints are merged
 * into one per frame. Every posted or delayed callback checks _binding first, because
 * onDestroyView clears it.
 */
package com.garrofen.ui.home

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.WorkloadDaySnapshot
import com.garrofen.data.repository.WorkloadUnassignedSnapshot
import com.garrofen.data.repository.WorkloadWorkerSnapshot
import com.garrofen.databinding.FragmentHomeBinding
import com.garrofen.ui.requests.RequestsAdapter
import com.garrofen.ui.schedule.OtherMonthDecorator
import com.garrofen.util.AccessManager
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class HomeFragment : Fragment() {

    /**
     * Holds the binding only between onCreateView and onDestroyView; binding throws outside that
     * window, so posted callbacks and animation end actions read _binding instead.
     */
    private var _binding: FragmentHomeBinding? = null
    internal val binding get() = _binding!!

    private lateinit var adapter: RequestsAdapter
    private var createRequestDialog: AlertDialog? = null
    /**
     * True while the calendar is in week mode. It decides list visibility, whether back expands
     * the calendar, whether a repeated tap expands, and whether the add button is shown.
     */
    private var calendarCollapsed = false
    /**
     * While the workload details are open, captureMonthCalendarHeight does nothing, so the stored
     * month height is never taken from a squeezed layout.
     */
    private var workloadExpanded = false
    /**
     * Stays 0 until captureMonthCalendarHeight measures a real height; expandCalendarToMonth then
     * uses a 340dp fallback.
     */
    private var monthCalendarHeightPx = 0
    /** Первый onResume пропускается; загрузка обновляется только при возвращении на экран. */
    private var hasCompletedInitialResume = false


    /**
     * Built through a factory from repositories held by the application object, so the activity's
     * application must be PDRApplication or the cast throws.
     */
    internal val viewModel: HomeViewModel by viewModels {
        val app = requireActivity().application as PDRApplication
        ViewModelFactory {
            HomeViewModel(
                app.requestRepository,
                app.clientRepository,
                app.workScheduleRepository,
                app.historyRepository,
                app.workloadPlanningRepository,
                app
            )
        }
    }

    /**
     * Every date handed to the view model and compared with selectedDate uses this yyyy-MM-dd
     * form, so string equality is enough to match days.
     */
    internal val isoFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val displayFmt = DateTimeFormatter.ofPattern("dd.MM")
    private val russianFmt = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("ru"))

    internal var currentDotDecorator: EventDotDecorator? = null
    internal var currentScheduleDecorators: List<DayViewDecorator> = emptyList()
    /**
     * Replaced on every monthWorkload emission; the old instances are removed from the calendar
     * before the new ones are added.
     */
    internal var currentWorkloadDecorators: List<DayViewDecorator> = emptyList()
    /**
     * Created once in setupCalendar and told the new month on each page change, then repainted
     * through invalidateCalendarDecoratorsOnce.
     */
    private var otherMonthDecorator: OtherMonthDecorator? = null
    /**
     * Пока календарь не отрисован, выбор даты не считается пользовательским.
     */
    private var calendarSelectionReady = false

    /**
     * Дата, выбранная пользователем и ожидающая загрузки заявок, и ранее выбранная
     * дата, к которой возвращаемся при отказе от создания заявки.
     */
    private var pendingUserDateSelection: String? = null
    /**
     * Both fields are always cleared together: when the requests observer resolves the pending
     * date, and when the calendar expands back to month mode.
     */
    private var previousDateBeforeUserSelection: String? = null



    /**
     * The slot starts GONE and is revealed only by showAddRequestButtonAnimated during week mode.
     * A tap creates a request for whatever date the view model holds as selected at that moment.
     */
    private fun setupFab() {
        binding.addRequestSlot.visibility = View.GONE
        binding.fabAddRequest.translationY = 0f
        binding.fabAddRequest.setOnClickListener {
            val date = viewModel.selectedDate.value
            openNewRequest(date)
        }
    }


    /**
     * The subscription check runs before anything else. Without an active subscription the user
     * gets a toast and is sent to the subscription screen instead of the form.
     */
    private fun openNewRequest(initialDate: String) {
        if (!AccessManager.hasActiveSubscription(requireContext())) {
            Toast.makeText(
                requireContext(),
                "Пробный период или подписка истекли",
                Toast.LENGTH_LONG
            ).show()

            findNavController().navigate(R.id.subscriptionFragment)
            return
        }

        val args = Bundle().apply {
            putString("initial_date", initialDate)
        }

        // The single-top option keeps a quick double tap from stacking a second new-request screen
        // on top of the first.
        findNavController().navigate(
            R.id.newRequestFragment,
            args,
            NavOptions.Builder()
                .setLaunchSingleTop(true)
                .build()
        )
    }


    /**
     * Expired read-only admins never see the button, so only users who can create requests get
     * this shortcut.
     */
    private fun showAddRequestButtonAnimated() {
        if (_binding == null ||
            AccessManager.isExpiredAdminReadOnly(requireContext())
        ) {
            return
        }

        // Two paths follow. A visible slot only has its button slid back to rest. A hidden slot is
        // made visible, and after layout the button starts below its slot and slides up.
        val slot = binding.addRequestSlot

        // Already shown: a running slide or hide is replaced by a move back to the resting
        // position, so a pending hide cannot set the slot to GONE.
        if (slot.visibility == View.VISIBLE) {
            val fab = binding.fabAddRequest
            fab.animate().cancel()
            slideAddRequestButtonToRest(fab)
            return
        }

        // The slot must be VISIBLE before the post so that it has a measured height when the
        // posted block runs.
        slot.visibility = View.VISIBLE

        slot.post {
            if (_binding == null) {
                return@post
            }

            // Pushes the button fully out of sight: the slot height plus a 16dp margin. At density
            // 3 with a 168px slot, the offset is 168 + 48 = 216px.
            val hiddenOffset =
                binding.addRequestSlot.height + getDp(16)

            val fab = binding.fabAddRequest

            // Cancelling first stops a running hide, whose end action would otherwise set the slot
            // back to GONE.
            fab.animate().cancel()

            fab.translationY =
                hiddenOffset.toFloat()

            slideAddRequestButtonToRest(fab)
        }
    }

    /**
     * A 180ms decelerating slide to translationY 0; the show path and the already-visible path
     * share it.
     */
    private fun slideAddRequestButtonToRest(fab: View) {
        fab.animate()
            .translationY(0f)
            .setDuration(180)
            .setInterpolator(
                DecelerateInterpolator()
            )
            .start()
    }

    /**
     * onHidden runs after the slide-out finishes. If the slot is already hidden or the view is
     * gone, it runs at once, so callers can always chain follow-up work.
     */
    private fun hideAddRequestButtonAnimated(
        onHidden: (() -> Unit)? = null
    ) {
        if (_binding == null ||
            binding.addRequestSlot.visibility != View.VISIBLE
        ) {
            onHidden?.invoke()
            return
        }

        val slot = binding.addRequestSlot

        // The same offset formula as the show path, so the button leaves through the same distance
        // it entered from.
        val hiddenOffset =
            slot.height + getDp(16)

        val fab = binding.fabAddRequest

        // Cancelling first stops a running show, so the two slides never fight over translationY.
        fab.animate().cancel()

        fab.animate()
            .translationY(hiddenOffset.toFloat())
            .setDuration(160)
            .setInterpolator(
                AccelerateInterpolator()
            )
            .withEndAction {
                // The animation can finish after the view is destroyed. In that case nothing is
                // touched and onHidden is not called.
                val currentBinding =
                    _binding ?: return@withEndAction

                currentBinding.addRequestSlot
                    .visibility = View.GONE

                // Resetting the translation after hiding leaves the hidden button with no leftover
                // offset; the next show sets its own start position anyway.
                currentBinding.fabAddRequest
                    .translationY = 0f

                onHidden?.invoke()
            }
            .start()
    }

    /**
     * Если выбранная дата не имеет заявок, предлагаем создать первую.
     * При отказе возвращаем выделение на ранее выбранную дату в том же режиме календаря:
     * месяц остаётся месяцем, неделя остаётся неделей.
     */

    private fun showCreateRequestQuestion(
        dateIso: String,
        previousDateIso: String?
    ) {
        // Read-only admins get no question, and the selection is reverted at once as if they had
        // answered no.
        if (_binding == null) return

        if (AccessManager.isExpiredAdminReadOnly(requireContext())) {
            restoreDateAfterCreateDeclined(
                dateIso = dateIso,
                previousDateIso = previousDateIso
            )
            return
        }

        // If the ISO string does not parse, the question shows the raw string rather than failing.
        val humanDate =
            runCatching {
                LocalDate.parse(dateIso, isoFmt)
                    .format(DateTimeFormatter.ofPattern("d MMMM", Locale("ru")))
            }.getOrDefault(dateIso)

        // Keeps at most one question open. dismiss() does not fire the cancel listener, so closing
        // an older dialog here does not restore its date.
        createRequestDialog?.dismiss()

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage("Создать заявку на $humanDate?")
            .setPositiveButton("Да") { _, _ ->
                createRequestDialog = null
                openNewRequest(dateIso)
            }
            .setNegativeButton("Нет") { _, _ ->
                createRequestDialog = null
                restoreDateAfterCreateDeclined(dateIso, previousDateIso)
            }
            .setOnCancelListener {
                createRequestDialog = null
                restoreDateAfterCreateDeclined(dateIso, previousDateIso)
            }
            .create()

        dialog.show()
        createRequestDialog = dialog
    }

    /**
     * Always removes the calendar highlight. The view model is moved back only when a previous
     * date exists and differs from the refused one; otherwise it keeps the refused date with
     * nothing highlighted.
     */
    private fun restoreDateAfterCreateDeclined(
        dateIso: String,
        previousDateIso: String?
    ) {
        if (_binding == null) return

        binding.calendarView.clearSelection()

        val restoredDate = previousDateIso
            ?.takeIf { it.isNotBlank() && it != dateIso } ?: return

        viewModel.selectDate(restoredDate)

        // In week mode the restored day is highlighted again and its week brought into view. In
        // month mode the calendar is left without a highlight, matching how expandCalendarToMonth
        // clears it.
        if (calendarCollapsed) {
            // CalendarDay months are zero-based here, as the matching +1 and -1 conversions in
            // this class show, so monthValue - 1 is passed.
            runCatching { LocalDate.parse(restoredDate, isoFmt) }
                .getOrNull()
                ?.let { localDate ->
                    val day = CalendarDay.from(
                        localDate.year,
                        localDate.monthValue - 1,
                        localDate.dayOfMonth
                    )
                    binding.calendarView.setSelectedDate(day)
                    binding.calendarView.setCurrentDate(day, false)
                }
        }
    }

    /**
     * Decides what a confirmed user pick leads to: a day with requests switches to week mode (a
     * no-op if already there), and an empty day raises the create-request question.
     */
    private fun resolveUserDateSelection(
        dateIso: String,
        requests: List<RepairRequest>,
        previousDateIso: String?
    ) {
        if (requests.isNotEmpty()) {
            if (!calendarCollapsed) {
                collapseCalendarToWeek()
            }
        } else {
            showCreateRequestQuestion(
                dateIso = dateIso,
                previousDateIso = previousDateIso
            )
        }
    }

    /**
     * resolveRefs is true, so value.data holds the final colorOnSurface value, which is handed to
     * the today decorator as its text color.
     */
    private fun calendarDateTextColor(): Int {
        val value = TypedValue()
        requireContext().theme.resolveAttribute(
            com.google.android.material.R.attr.colorOnSurface,
            value,
            true
        )
        return value.data
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapter is set up before observeViewModel because the observers call adapter.updateData
     * on a lateinit field. Height capture is posted so it runs after the first layout, when the
     * scroll and calendar sizes are known.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupCalendar()
        setupCalendarExpandHandle()
        setupWorkloadBlock()
        setupFab()
        observeViewModel()
        setupBackHandling()
        binding.homeScroll.post { captureMonthCalendarHeight() }
    }


    /**
     * The arguments are the initial requests, the initial clients, the item click that opens
     * details, and a predicate evaluated per request.
     */
    private fun setupRecyclerView() {
        adapter = RequestsAdapter(
            emptyList(),
            emptyList(),
            { request ->
                findNavController().navigate(
                    HomeFragmentDirections.actionHomeToDetail(
                        request.requestId
                    )
                )
            },
            { request ->
                val role = UserSession.getRole(requireContext())
                val currentPhone = UserSession.getPhone(requireContext())

                val isClosedStatus =
                    request.status == RequestStatus.DONE ||
                            request.status == RequestStatus.CLOSED ||
                            request.status == RequestStatus.CANCELLED

                (
                        !com.garrofen.util.AccessManager.isExpiredAdminReadOnly(requireContext()) &&
                                !isClosedStatus &&
                                (
                                        role == UserSession.Role.ADMIN ||
                                                role == UserSession.Role.NONE ||
                                                request.assignedTo.isBlank() ||
                                                com.garrofen.util.PhoneUtils.equalsPhone(
                                                    request.assignedTo,
                                                    currentPhone
                                                )
                                        )
                        )
            },
            onStartWorkClick = { request ->
                viewModel.startWork(request)
            },
            onPostponeClick = { request ->
                showPostponeDialog(request)
            },
            showHomeActions = true
        )

        binding.rvRequests.layoutManager =
            LinearLayoutManager(requireContext())

        binding.rvRequests.adapter = adapter

        setupSwipeRefresh()
    }

    /**
     * The picker starts on today. Its selection is UTC midnight in milliseconds, so converting in
     * UTC yields the picked calendar day whatever the device time zone. The time picker opens only
     * after a date is confirmed.
     */
    private fun showPostponeDialog(request: RepairRequest) {
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Перенести на дату")
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
            .build()

        datePicker.addOnPositiveButtonClickListener { selection ->
            val selectedDate = Instant.ofEpochMilli(selection)
                .atZone(ZoneId.of("UTC"))
                .toLocalDate()
            val dateIso = selectedDate.format(isoFmt)

            showTimePickerForPostpone(request, dateIso)
        }
        datePicker.show(parentFragmentManager, "postpone_date")
    }

    /**
     * A 24-hour picker that defaults to 09:00. The result is zero-padded HH:mm, so 9:05 becomes
     * "09:05".
     */
    private fun showTimePickerForPostpone(request: RepairRequest, newDate: String) {
        val timePicker = MaterialTimePicker.Builder()
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour(9)
            .setMinute(0)
            .setTitleText("Новое время")
            .build()

        timePicker.addOnPositiveButtonClickListener {
            val newTime = String.format("%02d:%02d", timePicker.hour, timePicker.minute)

            // Launched in the view lifecycle scope, so the postpone work is cancelled if the view
            // is destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                postponeAfterScheduleCheck(request, newDate, newTime)
            }
        }
        timePicker.show(parentFragmentManager, "postpone_time")
    }

    private fun setupCalendar() {
        // Theme attributes are resolved to colors: primary for the arrows, outline for the grid
        // and the other-month days.
        val primary = TypedValue().run {
            requireContext().theme.resolveAttribute(
                com.google.android.material.R.attr.colorPrimary,
                this,
                true
            )
            data
        }
        val outline = TypedValue().run {
            requireContext().theme.resolveAttribute(
                com.google.android.material.R.attr.colorOutline,
                this,
                true
            )
            data
        }
        binding.calendarView.setArrowColor(primary)
        // The grid uses the outline color at alpha 52 of 255. Line width is 0.45dp rounded, with a
        // minimum of 1px: density 3 gives 1.35, so 1px, and density 4 gives 1.8, so 2px.
        val gridColor = ColorUtils.setAlphaComponent(outline, 52)
        val gridWidthPx = max(1, (resources.displayMetrics.density * 0.45f).roundToInt())
        binding.calendarView.addDecorator(CalendarGridDecorator(gridColor, gridWidthPx))

        val colorSaturday = ContextCompat.getColor(requireContext(), R.color.contact_sms_blue)
        val colorSunday = ContextCompat.getColor(requireContext(), R.color.pdr_red)

        // Saturday and Sunday labels get a colored span over their whole text; the formatter array
        // runs Monday to Sunday.
        val saturday = "СБ".let {
            val spannable = android.text.SpannableString(it)
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(colorSaturday),
                0,
                spannable.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable
        }

        val sunday = "ВС".let {
            val spannable = android.text.SpannableString(it)
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(colorSunday),
                0,
                spannable.length,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable
        }

        binding.calendarView.setWeekDayFormatter(
            ArrayWeekDayFormatter(
                arrayOf<CharSequence>("ПН", "ВТ", "СР", "ЧТ", "ПТ", saturday, sunday)
            )
        )
        // Decorators are added in a fixed order: grid, selection circle, today, then other-month
        // dimming.
        binding.calendarView.addDecorator(FixedCircleSelectionDecorator(ContextCompat.getColor(requireContext(), R.color.pdr_blue)))
        binding.calendarView.addDecorator(TodayDecorator(CalendarDay.today(), textColor = calendarDateTextColor()))


        val decorator = OtherMonthDecorator(
            binding.calendarView.currentDate.month,
            outline
        )

        binding.calendarView.addDecorator(decorator)
        this.otherMonthDecorator = decorator

        // On a page change the other-month decorator learns the new month and a repaint is queued.
        // The view model gets the first day of that month: zero-based month 0 becomes day 1 of
        // January.
        binding.calendarView.setOnMonthChangedListener { widget, date ->
            otherMonthDecorator?.let {
                it.updateMonth(date.month)
                invalidateCalendarDecoratorsOnce()
            }
            val firstDayOfMonth = LocalDate.of(date.year, date.month + 1, 1)
            viewModel.setCurrentMonth(firstDayOfMonth)
        }

        // A title tap jumps to today's page, removes the highlight and selects today in the view
        // model. It sets no pending flag, so no collapse or question follows.
        binding.calendarView.setOnTitleClickListener { view ->
            val today = CalendarDay.today()
            binding.calendarView.setCurrentDate(today, true)
            binding.calendarView.clearSelection()
            val todayIso = LocalDate.now().format(isoFmt)
            viewModel.selectDate(todayIso)
            otherMonthDecorator?.updateMonth(today.month)
            invalidateCalendarDecoratorsOnce()
        }

        // Deselection events are ignored. Incoming dates are converted from zero-based CalendarDay
        // months to the ISO form used by the view model.
        binding.calendarView.setOnDateChangedListener { _, date, selected ->
            if (!selected) return@setOnDateChangedListener
            val selectedIso = LocalDate.of(
                date.year,
                date.month + 1,
                date.day
            ).format(isoFmt)
            val previousSelectedIso = viewModel.selectedDate.value
            val isSameSelectedDate = previousSelectedIso == selectedIso

            // Selections fired before the first layout are only passed to the view model, never
            // treated as a user pick.
            if (!calendarSelectionReady) {
                viewModel.selectDate(selectedIso)
                return@setOnDateChangedListener
            }

            when {
                // Tapping the already-selected day in week mode goes back to month view and drops
                // any pending pick.
                calendarCollapsed && isSameSelectedDate -> {
                    pendingUserDateSelection = null
                    previousDateBeforeUserSelection = null
                    expandCalendarToMonth()
                }

                // The same day tapped again in month mode. If its requests are already loaded, the
                // pick is resolved now, because the observer will not fire again for an unchanged
                // date; otherwise the observer resolves it when they arrive.
                isSameSelectedDate -> {
                    val currentDaySelection =
                        viewModel.requestsForSelectedDate.value

                    if (currentDaySelection != null && currentDaySelection.date == selectedIso) {
                        resolveUserDateSelection(
                            selectedIso,
                            currentDaySelection.requests,
                            previousSelectedIso
                        )
                    } else {
                        previousDateBeforeUserSelection = previousSelectedIso
                        pendingUserDateSelection = selectedIso
                    }
                }

                else -> {
                    previousDateBeforeUserSelection = previousSelectedIso
                    pendingUserDateSelection = selectedIso
                    adapter.updateData(
                        emptyList(),
                        viewModel.allClients.value ?: emptyList()
                    )

                    if (calendarCollapsed) {
                        binding.rvRequests.visibility = View.GONE
                        binding.tvEmptyState.visibility = View.GONE
                    }

                    viewModel.selectDate(selectedIso)
                }
            }
        }

        // The ready flag is set in a post, after the calendar's own setup selections have been
        // delivered, so only later taps count as user picks.
        binding.calendarView.clearSelection()
        binding.calendarView.post {
            calendarSelectionReady = true
        }
    }

    private fun setupCalendarExpandHandle() {
        var downY = 0f
        // The listener returns true for every event so that it keeps receiving the matching
        // ACTION_UP after ACTION_DOWN.
        binding.calendarHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Запоминаем точку касания, чтобы при отпускании отличить свайп от тапа.
                    downY = event.rawY
                    true
                }

                MotionEvent.ACTION_UP -> {
                    // Positive values mean a downward drag. At density 3 the limits are 72px and
                    // 24px: a 100px drag down or a 10px movement expands, while a 40px drag down
                    // or any upward drag of 24px or more does nothing.
                    val dragDistance = event.rawY - downY

                    // Тап по строке тоже разворачивает календарь.
                    // Swipe вниз остаётся дополнительным жестом.
                    if (
                        dragDistance > getDp(24) ||
                        abs(dragDistance) < getDp(8)
                    ) {
                        expandCalendarToMonth()
                    }

                    true
                }

                else -> true
            }
        }

        // The empty area below the week strip acts as a second expand target, and only in week
        // mode.
        binding.calendarExpandEmptySpace.setOnClickListener {
            if (calendarCollapsed) {
                expandCalendarToMonth()
            }
        }
    }

    /**
     * Splits the inner width into seven whole-pixel columns. With width 1080 and 24px padding on
     * each side, the inner width is 1032 and each tile is 147px; the 3px remainder is left over.
     * Before layout the width is 0 and nothing changes.
     */
    private fun fitCalendarTilesToAvailableWidth() {
        if (_binding == null) {
            return
        }

        val contentWidth =
            binding.calendarView.width -
                    binding.calendarView.paddingLeft -
                    binding.calendarView.paddingRight

        if (contentWidth > 0) {
            val sevenColumnTile =
                contentWidth / 7

            binding.calendarView.setTileWidth(
                sevenColumnTile
            )
        }
    }

    /**
     * Only runs in month mode with the workload details closed, because both states shrink the
     * space the calendar could fill.
     */
    private fun captureMonthCalendarHeight() {
        if (_binding == null || calendarCollapsed || workloadExpanded) {
            return
        }

        val available = binding.homeScroll.height
        val scroll = binding.calendarView.top

        val calendarWidth = binding.calendarView.width

        if (available <= 0 || calendarWidth <= 0) return

        // The month calendar is sized to fill the scroll viewport below its own top edge. A
        // viewport of 2000px with the calendar at top 400 gives 1600px; if nothing is left, 340dp
        // is used instead.
        val target =
            (available - scroll).coerceAtLeast(0)

        val fallbackHeight =
            (resources.displayMetrics.density * 340f).roundToInt()

        monthCalendarHeightPx =
            if (target > 0) target else fallbackHeight

        val params =
            binding.calendarView
                .layoutParams as LinearLayout.LayoutParams

        params.height = monthCalendarHeightPx
        // Weight is zeroed so the LinearLayout honours the fixed height instead of sharing
        // leftover space.
        params.weight = 0f

        binding.calendarView.layoutParams = params

        fitCalendarTilesToAvailableWidth()

        binding.calendarView.requestLayout()
    }

    private fun collapseCalendarToWeek() {
        if (calendarCollapsed || _binding == null) return
        // Keeps focus on the highlighted day, or today if none is highlighted, so week mode opens
        // on the right week.
        val focusedDay = binding.calendarView.selectedDate ?: CalendarDay.today()
        binding.calendarView.state().edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .commit()
        binding.calendarView.setCurrentDate(focusedDay, false)
        binding.calendarView.setSelectedDate(focusedDay)
        binding.calendarView.setTopbarVisible(false)

        // Strip height grows with large fonts: 86dp plus 24dp per unit of font scale above 1,
        // capped at 100dp. Scale 1.3 gives 93.2dp, the cap is reached at about 1.58, and scales
        // below 1 count as 1.
        val fontScale = resources.configuration.fontScale.coerceAtLeast(1f)
        val targetDp =
            (86f + ((fontScale - 1f) * 24f)).coerceAtMost(100f)
        val params =
            binding.calendarView.layoutParams as LinearLayout.LayoutParams
        params.height =
            (targetDp * resources.displayMetrics.density).roundToInt()
        params.weight = 0f
        binding.calendarView.layoutParams = params

        fitCalendarTilesToAvailableWidth()

        binding.calendarView.requestLayout()

        // The flag must be true before the button and the list are updated, because
        // renderSelectedDayListVisibility hides everything while the calendar is not collapsed.
        calendarCollapsed = true
        showAddRequestButtonAnimated()
        binding.calendarHandle.visibility = View.VISIBLE
        binding.calendarExpandEmptySpace.visibility = View.VISIBLE
        binding.tvListTitle.visibility = View.VISIBLE
        // Shows rows only if the loaded requests belong to the currently selected date; otherwise
        // an empty list yields the empty-state text.
        val visibleRequests = viewModel.requestsForSelectedDate.value
            ?.takeIf { it.date == viewModel.selectedDate.value }
            ?.requests
            ?: emptyList()
        renderSelectedDayListVisibility(visibleRequests)
    }

    /**
     * Reverses collapseCalendarToWeek: month mode, top bar back, the focused month shown, and the
     * highlight removed.
     */
    private fun expandCalendarToMonth() {
        if (!calendarCollapsed || _binding == null) return
        val focusedDay = binding.calendarView.selectedDate ?: CalendarDay.today()
        binding.calendarView.state().edit()
            .setCalendarDisplayMode(CalendarMode.MONTHS)
            .commit()
        binding.calendarView.setTopbarVisible(true)
        binding.calendarView.setCurrentDate(focusedDay, false)
        binding.calendarView.clearSelection()
        fitCalendarTilesToAvailableWidth()
        val params =
            binding.calendarView.layoutParams as LinearLayout.LayoutParams
        val fallbackHeight =
            (resources.displayMetrics.density * 340f).roundToInt()
        // Uses the last captured month height, or 340dp if none has been measured yet.
        params.height = if (monthCalendarHeightPx > 0) {
            monthCalendarHeightPx
        } else {
            fallbackHeight
        }
        params.weight = 0f
        binding.calendarView.layoutParams = params

        calendarCollapsed = false
        pendingUserDateSelection = null
        previousDateBeforeUserSelection = null
        // After the button has slid away, the month height is measured again on the next layout
        // pass, because the collapsed layout may have changed the available space.
        hideAddRequestButtonAnimated {
            if (_binding != null) {
                binding.homeScroll.post {
                    captureMonthCalendarHeight()
                }
            }
        }

        binding.calendarHandle.visibility = View.GONE
        binding.calendarExpandEmptySpace.visibility = View.GONE
        binding.tvListTitle.visibility = View.GONE
        binding.tvEmptyState.visibility = View.GONE
        binding.rvRequests.visibility = View.GONE
        binding.calendarView.requestLayout()
    }

    /**
     * In month mode both the list and the empty-state text stay hidden. In week mode exactly one
     * of them is shown, depending on whether the day has requests.
     */
    private fun renderSelectedDayListVisibility(requests: List<RepairRequest>) {
        if (!calendarCollapsed) {
            binding.tvEmptyState.visibility = View.GONE
            binding.rvRequests.visibility = View.GONE
            return
        }

        binding.rvRequests.visibility = if (requests.isEmpty()) View.GONE else View.VISIBLE
        binding.tvEmptyState.visibility = if (requests.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Tied to the view lifecycle, so the callback is removed with the view. Back first expands a
     * collapsed calendar. Otherwise the callback disables itself, re-dispatches so the next
     * handler or default back runs, and then re-enables itself.
     */
    private fun setupBackHandling() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (calendarCollapsed) {
                        expandCalendarToMonth()
                    } else {
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        )
    }

    /**
     * Shortens amounts for the stat tiles. 2000 gives "2.0k", trimmed to "2k"; 1,250,000 gives
     * "1.3M", shown as "1,3M"; 950.4 gives "950". Thresholds use the absolute value, so negative
     * amounts are shortened the same way.
     */
    private fun formatCompactRevenue(value: Double): String {
        val abs = kotlin.math.abs(value)

        val short = when {
            abs >= 1_000_000 -> "%.1fM".format(
                Locale.US,
                value / 1_000_000
            )

            abs >= 1_000 -> "%.1fk".format(
                Locale.US,
                value / 1_000
            )

            else -> "%.0f".format(
                Locale.US,
                value
            )
        }

        return short
            .replace(".0", "")
            .replace('.', ',')
    }

    private fun selectCalendarDay(date: LocalDate) {
        val day = CalendarDay.from(
            date.year,
            date.monthValue - 1,
            date.dayOfMonth
        )

        binding.calendarView.setSelectedDate(day)
        binding.calendarView.setCurrentDate(day, true)

        val dateIso = date.format(isoFmt)

        viewModel.selectDate(dateIso)
    }

    private fun observeViewModel() {
        // Emissions for a date other than the one now selected are dropped, so a slow load for an
        // earlier tap cannot overwrite the list.
        viewModel.requestsForSelectedDate.observe(viewLifecycleOwner) { daySelection ->
            if (daySelection.date != viewModel.selectedDate.value) return@observe
            val requestsForSelectedDate = daySelection.requests

            adapter.updateData(
                requestsForSelectedDate,
                viewModel.allClients.value ?: emptyList()
            )

            updateTitle(daySelection.date, requestsForSelectedDate)
            // The pending pick is resolved before list visibility is rendered, because resolving
            // may collapse the calendar, and the render depends on that state.
            if (pendingUserDateSelection == daySelection.date) {
                val previousDateIso =
                    previousDateBeforeUserSelection
                pendingUserDateSelection = null
                previousDateBeforeUserSelection = null
                resolveUserDateSelection(
                    dateIso = daySelection.date,
                    requests = requestsForSelectedDate,
                    previousDateIso = previousDateIso
                )
            }
            renderSelectedDayListVisibility(requestsForSelectedDate)

        }

        // When clients change, the adapter is refreshed with the current day's requests, or an
        // empty list if the loaded requests belong to another date.
        viewModel.allClients.observe(viewLifecycleOwner) { clients ->
            val requests = viewModel.requestsForSelectedDate.value
                ?.takeIf { it.date == viewModel.selectedDate.value }
                ?.requests
                ?: emptyList()

            adapter.updateData(requests, clients)
        }

        viewModel.monthStats.observe(viewLifecycleOwner) { stats ->
            binding.tvStatClientsCount.text = stats.clientsCount.toString()
            binding.tvStatRequestsCount.text = stats.requestsCount.toString()
            binding.tvStatPlanAmount.text = formatCompactRevenue(stats.planAmount)
            binding.tvStatInProgressCount.text = stats.inProgressCount.toString()
            binding.tvStatDoneCount.text = stats.doneCount.toString()
            binding.tvStatEarnedAmount.text = formatCompactRevenue(stats.earnedAmount)
        }

        viewModel.workloadDay.observe(viewLifecycleOwner) { snapshot ->
            renderWorkload(snapshot)
        }

        // Each emission pairs an ISO date with a load percent and fully replaces the ring
        // decorators for the month.
        viewModel.monthWorkload.observe(viewLifecycleOwner) { monthWorkload ->
            // Очищаем предыдущую раскладку дней. Список декораторов обязателен:
            // MaterialCalendarView поддерживает removeDecorator только для ранее
            // добавленного экземпляра, а не для локально созданной “вслепую” копии.
            currentWorkloadDecorators.forEach { decorator ->
                binding.calendarView.removeDecorator(decorator)
            }

            // Ring stroke is 2dp, shared by all day decorators created below.
            val strokePx = resources.displayMetrics.density * 2f

            // Days with zero or negative load, or an unparsable date, get no ring. Every other day
            // gets its own decorator covering just that day.
            currentWorkloadDecorators = monthWorkload.mapNotNull { (date, percent) ->
                if (percent <= 0.0) return@mapNotNull null

                val day = runCatching {
                    LocalDate.parse(date, isoFmt)
                }.getOrNull() ?: return@mapNotNull null

                WorkloadRingValueDecorator(
                    days = setOf(
                        CalendarDay.from(
                            day.year,
                            day.monthValue - 1,
                            day.dayOfMonth
                        )
                    ),
                    percent = percent,
                    strokeWidth = strokePx
                )
            }

            currentWorkloadDecorators.forEach { decorator ->
                binding.calendarView.addDecorator(decorator)
            }
            invalidateCalendarDecoratorsOnce()
        }

        // The loading placeholder appears only while no day snapshot exists yet, so a refresh does
        // not blank figures already on screen.
        viewModel.workloadLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading && viewModel.workloadDay.value == null) {
                binding.tvWorkloadSummary.text = "Загрузка рассчитывается…"
                binding.tvWorkloadPercent.text = "—"
                binding.progressWorkload.progress = 0
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Сбор останавливается, когда view ниже STARTED, и перезапускается при возврате.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeCalendarData(this)
            }
        }

    }

    /**
     * Разрешаем только одну перерисовку decorators на кадр, не замедляя само обновление данных.
     */
    private var calendarInvalidationPosted = false

    /**
     * The first call in a frame posts one repaint and sets the flag; later calls return until that
     * frame runs and clears it. The post is tied to this calendar instance, and the identity check
     * skips the repaint if a new view has replaced it.
     */
    internal fun invalidateCalendarDecoratorsOnce() {
        if (calendarInvalidationPosted) return

        val currentBinding = _binding ?: return
        val calendar = currentBinding.calendarView ?: return

        calendarInvalidationPosted = true

        calendar.postOnAnimation {
            calendarInvalidationPosted = false

            // Фрагмент мог быть закрыт до выполнения следующего кадра.
            if (_binding?.calendarView === calendar) {
                calendar.invalidateDecorators()
            }
        }
    }

    /**
     * Just before opening the details in month mode, the current month height is captured, since
     * captureMonthCalendarHeight is skipped while the details are open. The block starts
     * collapsed.
     */
    private fun setupWorkloadBlock() {
        binding.workloadHeader.setOnClickListener {
            if (!workloadExpanded && !calendarCollapsed) {
                captureMonthCalendarHeight()
            }

            workloadExpanded = !workloadExpanded
            binding.workloadDetails.visibility = if (workloadExpanded) View.VISIBLE else View.GONE
            binding.tvWorkloadExpand.text = if (workloadExpanded) "▲" else "▼"
        }
        binding.workloadDetails.visibility = View.GONE
        binding.tvWorkloadExpand.text = "▼"
    }

    /**
     * A null snapshot shows placeholder text, zero progress and no worker rows.
     */
    private fun renderWorkload(snapshot: WorkloadDaySnapshot?) {
        if (snapshot == null) {
            binding.tvWorkloadDate.text = formatWorkloadDate(viewModel.selectedDate.value)
            binding.tvWorkloadSummary.text = "Нет данных о загрузке"
            binding.tvWorkloadPercent.text = "—"
            binding.progressWorkload.progress = 0
            binding.workloadWorkersContainer.removeAllViews()
            return
        }

        val totals = snapshot.workspace
        val isDayOff = snapshot.isDayOff
        // A day off uses one fixed color. Other days take their color from workloadColor, based on
        // percent and the overload flag.
        val percentColor = if (isDayOff) {
            Color.parseColor("#F9A825")
        } else {
            workloadColor(totals.percent, totals.isOverloaded)
        }

        binding.tvWorkloadDate.text = formatWorkloadDate(snapshot.date)

        if (isDayOff) {
            binding.tvWorkloadSummary.text = "Выходной день"
            binding.tvWorkloadPercent.text = "—"
            binding.tvWorkloadPercent.setTextColor(percentColor)
            binding.progressWorkload.progress = 0
            binding.progressWorkload.setIndicatorColor(percentColor)
        } else {
            // The summary shows booked of available time, and the free time when any remains. The
            // free part adds the latest request end time when one is found; for example 330 of 480
            // minutes reads as 5 h 30 min of 8 h, with 2 h 30 min free.
            val freeFrom = workloadFreeFromTime(snapshot)
            binding.tvWorkloadSummary.text = buildString {
                append("Занято: ${formatMinutes(totals.bookedMinutes)} из ${formatMinutes(totals.availableMinutes)}")
                if (totals.freeMinutes > 0) {
                    append(" · Свободно: ${formatMinutes(totals.freeMinutes)}")
                    if (!freeFrom.isNullOrBlank()) {
                        append(" с $freeFrom")
                    }
                }
            }
            binding.tvWorkloadPercent.text = "${formatPercent(totals.percent)}%"
            binding.tvWorkloadPercent.setTextColor(percentColor)
            // Progress is rounded and clamped to 0..100, so 123.4% shows a full bar while the text
            // still gives the real value.
            binding.progressWorkload.progress = totals.percent.roundToInt().coerceIn(0, 100)
            binding.progressWorkload.setIndicatorColor(percentColor)
        }

        // Warnings are collected and joined with spaces: an unsaved workshop schedule, overlaps,
        // requests on a day off, or overload on a working day. Conflicts or overload choose the
        // stronger color; the other warnings use the milder one.
        val warnings = mutableListOf<String>()
        if (!snapshot.scheduleConfigured) {
            warnings += "Режим работы мастерской ещё не сохранён."
        }
        if (totals.conflictCount > 0) {
            warnings += "Пересечений: ${totals.conflictCount}."
        }
        if (isDayOff && totals.requestCount > 0) {
            warnings += "Есть заявка вне рабочего графика."
        } else if (!isDayOff && totals.isOverloaded) {
            warnings += "Загрузка превышает доступное рабочее время."
        }

        binding.tvWorkloadWarning.visibility =
            if (warnings.isEmpty()) View.GONE else View.VISIBLE
        binding.tvWorkloadWarning.text = warnings.joinToString(" ")
        binding.tvWorkloadWarning.setTextColor(
            when {
                totals.conflictCount > 0 -> Color.parseColor("#D32F2F")
                !isDayOff && totals.isOverloaded -> Color.parseColor("#D32F2F")
                else -> Color.parseColor("#EF6C00")
            }
        )

        // Rows are rebuilt from scratch on every snapshot. Workers come first, then an unassigned
        // row if it has requests, and a note if there are neither.
        binding.workloadWorkersContainer.removeAllViews()
        snapshot.workers.forEach { worker ->
            addWorkerRow(worker)
        }
        if (snapshot.unassigned.requestCount > 0) {
            addUnassignedRow(snapshot.unassigned)
        }
        if (snapshot.workers.isEmpty() && snapshot.unassigned.requestCount == 0) {
            binding.workloadWorkersContainer.addView(
                TextView(requireContext()).apply {
                    text = "Нет мастеров и заявок на выбранный день"
                    textSize = 10f
                    setTextColor(
                        resolveThemeColor(com.google.android.material.R.attr.colorOnSurfaceVariant)
                    )
                    setPadding(getDp(4), getDp(8), getDp(4), getDp(8))
                }
            )
        }
    }

    /**
     * The row is inflated against the container so it gets the right layout params, but attached
     * only by the explicit addView at the end.
     */
    private fun addWorkerRow(worker: WorkloadWorkerSnapshot) {
        val row = layoutInflater.inflate(
            R.layout.item_workload_worker,
            binding.workloadWorkersContainer,
            false
        )
        val name = row.requireViewById<TextView>(R.id.tv_worker_name)
        val percent = row.requireViewById<TextView>(R.id.tv_worker_percent)
        val details = row.requireViewById<TextView>(R.id.tv_worker_summary)
        val progress = row.requireViewById<LinearProgressIndicator>(R.id.progress_worker)
        val workerColor = if (worker.isDayOff) {
            Color.parseColor("#F9A825")
        } else {
            workloadColor(worker.percent, worker.isOverloaded)
        }

        // The label falls back from name to phone to a generic title when the fields are blank.
        name.text = worker.name.ifBlank { worker.phone.ifBlank { "Мастер" } }
        percent.text = if (worker.isDayOff) "Выходной" else "${formatPercent(worker.percent)}%"
        percent.setTextColor(workerColor)
        // Three summaries: a day off with booked time reports it as outside the schedule, a day
        // off without bookings says there are no requests, and a working day shows booked of
        // available time with the request count and any overlaps.
        details.text = when {
            worker.isDayOff && worker.bookedMinutes > 0 ->
                "Вне графика: ${formatMinutes(worker.bookedMinutes)} · ${worker.requestCount} заявок"

            worker.isDayOff -> "Заявок нет"

            else -> buildString {
                append("${formatMinutes(worker.bookedMinutes)} из ${formatMinutes(worker.availableMinutes)}")
                append(" · ${worker.requestCount} заявок")
                if (worker.conflictCount > 0) {
                    append(" · пересечений: ${worker.conflictCount}")
                }
            }
        }
        progress.progress = if (worker.isDayOff) 0 else worker.percent.roundToInt().coerceIn(0, 100)
        progress.setIndicatorColor(workerColor)

        binding.workloadWorkersContainer.addView(row)
    }

    /**
     * The unassigned row reuses the worker layout with a fixed marker, a full bar in the alarm
     * color, and booked time but no available time.
     */
    private fun addUnassignedRow(unassigned: WorkloadUnassignedSnapshot) {
        val row = layoutInflater.inflate(
            R.layout.item_workload_worker,
            binding.workloadWorkersContainer,
            false
        )
        row.requireViewById<TextView>(R.id.tv_worker_name).text = "Без исполнителя"
        row.requireViewById<TextView>(R.id.tv_worker_percent).apply {
            text = "!"
            setTextColor(Color.parseColor("#D32F2F"))
        }
        row.requireViewById<TextView>(R.id.tv_worker_summary).text = buildString {
            append("${unassigned.requestCount} заявок · ")
            append(formatMinutes(unassigned.bookedMinutes))
            if (unassigned.conflictCount > 0) {
                append(" · пересечений: ${unassigned.conflictCount}")
            }
        }
        row.requireViewById<LinearProgressIndicator>(R.id.progress_worker).apply {
            progress = 100
            setIndicatorColor(Color.parseColor("#D32F2F"))
        }
        binding.workloadWorkersContainer.addView(row)
    }

    /**
     * Four bands. Overloaded or above 100 uses the alarm color; 80 or more the next band; 50 or
     * more the third; anything lower the last. Exactly 100.0 without the overload flag falls in
     * the 80 band.
     */
    private fun workloadColor(percent: Double, overloaded: Boolean): Int {
        return when {
            overloaded || percent > 100.0 -> Color.parseColor("#D32F2F")
            percent >= 80.0               -> Color.parseColor("#EF6C00")
            percent >= 50.0               -> Color.parseColor("#F9A825")
            else                          -> Color.parseColor("#2E7D32")
        }
    }


    /**
     * Returns the latest end time among all worker and unassigned requests. Only exact two-digit
     * HH:mm strings are used, so comparing them as text orders them by time ("09:30" before
     * "17:00"). Returns null when there is no free time or no valid end time.
     */
    private fun workloadFreeFromTime(snapshot: WorkloadDaySnapshot): String? {
        if (snapshot.workspace.freeMinutes <= 0) return null
        return buildList {
            snapshot.workers.forEach { worker ->
                worker.requests.forEach { request ->
                    request.endTime?.takeIf { it.matches(Regex("^\\d{2}:\\d{2}$")) }?.let(::add)
                }
            }
            snapshot.unassigned.requests.forEach { request ->
                request.endTime?.takeIf { it.matches(Regex("^\\d{2}:\\d{2}$")) }?.let(::add)
            }
        }.maxOrNull()
    }

    /**
     * Negative input counts as 0. 90 gives "1 ч 30 мин", 120 gives "2 ч", and 45 gives "45 мин".
     */
    private fun formatMinutes(minutes: Int): String {
        val safeMinutes = minutes.coerceAtLeast(0)
        val hours = safeMinutes / 60
        val rest = safeMinutes % 60
        return when {
            hours > 0 && rest > 0 -> "$hours ч $rest мин"
            hours > 0 -> "$hours ч"
            else -> "$rest мин"
        }
    }

    /**
     * Values within 0.05 of a whole number show as integers (87.96 becomes "88"); others get one
     * decimal with a comma (87.5 becomes "87,5").
     */
    private fun formatPercent(percent: Double): String {
        val rounded = percent.roundToInt()
        return if (kotlin.math.abs(percent - rounded) < 0.05) {
            rounded.toString()
        } else {
            String.format(Locale.US, "%.1f", percent).replace('.', ',')
        }
    }

    /**
     * Returns the input unchanged if it is not a valid ISO date.
     */
    private fun formatWorkloadDate(value: String): String {
        return runCatching {
            LocalDate.parse(value, isoFmt).format(russianFmt)
        }.getOrDefault(value)
    }

    private fun resolveThemeColor(attr: Int): Int {
        val value = TypedValue()
        requireContext().theme.resolveAttribute(attr, value, true)
        return value.data
    }

    /**
     * Converts dp to rounded pixels: 16dp at density 2.75 is 44px.
     */
    private fun getDp(dp: Int): Int {
        return (dp * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Expects an ISO date, because the parse here is not guarded. The noun form follows Russian
     * counting: 1 and 21 take the singular, 2–4 and 22 the second form, and 5, 11 and 12–14 the
     * third. The verb is singular only with the singular noun.
     */
    private fun updateTitle(dateStr: String, requests: List<RepairRequest>) {
        val date = LocalDate.parse(dateStr, isoFmt).format(russianFmt)
        val count = requests.size

        val title = if (count == 0) {
            "На $date активных заявок нет"
        } else {
            val n = count % 10
            val label = when {
                n == 1 && count % 100 != 11 -> "заявка"
                n in 2..4 && (count % 100 !in 12..14) -> "заявки"
                else -> "заявок"
            }

            val plural = when {
                n == 1 && count % 100 != 11 -> "запланирована"
                else -> "запланировано"
            }

            "На $date $plural $count $label:"
        }

        binding.tvListTitle.text = title
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The spinner is stopped through _binding because the sync may finish after the view
            // is gone.
            viewModel.syncData {
                _binding?.swipeRefresh?.isRefreshing = false
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Later resumes, such as coming back from another screen, refresh both the day and the
        // month workload.
        if (!hasCompletedInitialResume) {
            hasCompletedInitialResume = true
            return
        }

        viewModel.refreshWorkload()
        viewModel.refreshMonthWorkload()
    }

    override fun onDestroyView() {
        // The dialog is dismissed so that none outlives the view. The decorator list belonged to
        // the old calendar, and the flag is reset so that a repaint left pending for the old view
        // cannot block posting on a new one.
        createRequestDialog?.dismiss()
        createRequestDialog = null
        currentWorkloadDecorators = emptyList()
        calendarInvalidationPosted = false
        super.onDestroyView()
        _binding = null
    }

    /** Тонкая рамка вокруг каждого дня, образующая сетку календаря. */
    private class CalendarGridDecorator(
        private val strokeColor: Int,
        private val strokeWidthPx: Int
    ) : DayViewDecorator {

        /**
         * Applies to every day. A transparent rectangle with a thin stroke is drawn per tile, and
         * the strokes of neighbouring tiles together form the grid.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean = true

        override fun decorate(view: DayViewFacade) {
            view.setBackgroundDrawable(
                android.graphics.drawable.GradientDrawable().apply {
                    shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                    setColor(Color.TRANSPARENT)
                    setStroke(strokeWidthPx, strokeColor)
                }
            )
        }
    }

    /** Круглое выделение выбранной или нажатой даты. */
    private class FixedCircleSelectionDecorator(
        private val color: Int
    ) : DayViewDecorator {
        /**
         * Applies to every day. StateListDrawable takes the first entry whose states match, so
         * checked and pressed show the circle, and the empty catch-all state must come last.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean = true

        override fun decorate(view: DayViewFacade) {
            view.setSelectionDrawable(
                android.graphics.drawable.StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_checked),
                        FixedCircleSelectionDrawable(color)
                    )
                    addState(
                        intArrayOf(android.R.attr.state_pressed),
                        FixedCircleSelectionDrawable(color)
                    )
                    addState(
                        intArrayOf(),
                        android.graphics.drawable.ColorDrawable(Color.TRANSPARENT)
                    )
                }
            )
        }
    }

    private class FixedCircleSelectionDrawable(color: Int) : android.graphics.drawable.Drawable() {
        private val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            this.color = color
        }

        override fun draw(canvas: Canvas) {
            // Uses the shorter side of the bounds as the diameter, so the mark stays round on
            // non-square tiles: a 147x120 tile gets a radius of 60, centred. Empty bounds draw
            // nothing.
            val diameter = min(bounds.width(), bounds.height()).toFloat()
            if (diameter <= 0f) return

            canvas.drawCircle(
                bounds.exactCenterX(),
                bounds.exactCenterY(),
                diameter / 2f,
                selectionPaint
            )
        }

        override fun setAlpha(alpha: Int) {
            selectionPaint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: android.graphics.ColorFilter?) {
            selectionPaint.colorFilter = colorFilter
            invalidateSelf()
        }

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT

        /**
         * The constant state rebuilds the drawable from the paint's current color only, so copies
         * made from the state list start with full alpha and no color filter.
         */
        override fun getConstantState(): ConstantState {
            return FixedCircleSelectionState(selectionPaint.color)
        }

        private class FixedCircleSelectionState(
            private val color: Int
        ) : ConstantState() {
            override fun newDrawable(): android.graphics.drawable.Drawable {
                return FixedCircleSelectionDrawable(color)
            }

            override fun newDrawable(
                res: android.content.res.Resources?
            ): android.graphics.drawable.Drawable {
                return FixedCircleSelectionDrawable(color)
            }

            override fun getChangingConfigurations(): Int = 0
        }
    }

}
