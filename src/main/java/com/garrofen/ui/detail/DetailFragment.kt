/*
 * Shows and edits one repair request chosen by the navigation argument: status, costs, prepayment,
 * damage constructor, universal works, completion summary, photos, history and planning.
 * onViewCreated starts the load, syncs photos in server mode, and attaches LiveData observers that
 * call the bind* methods. It then sets up the collapsible sections, the action buttons and
 * planning. Planning values are held in fragment fields, taken once from the first bound request.
 * Each date or time change recomputes the end, availability and hint. Asynchronous work runs on
 * the view lifecycle scope, and callbacks that may finish late read _binding.
 */
package com.garrofen.ui.detail

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestCompletionWithServices
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.data.repository.displayText
import com.garrofen.databinding.FragmentDetailBinding
import com.garrofen.ui.common.HourlyCompletionDialog
import com.garrofen.ui.common.StatusIconUi
import com.garrofen.util.AccessManager
import com.garrofen.util.ClientContactActions
import com.garrofen.util.DamageConstructorSummary
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.EmployeeHelper
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import com.garrofen.worker.AlarmScheduler
import java.time.LocalDate
import kotlinx.coroutines.launch

class DetailFragment : Fragment() {

    private var _binding: FragmentDetailBinding? = null
    private val binding get() = _binding!!

    internal val args: DetailFragmentArgs by NavArgsLazy(DetailFragmentArgs::class, FragmentArgumentsProvider(this))

    internal val viewModel: DetailViewModel by viewModels {
        val app = requireActivity().application as PDRApplication
        ViewModelFactory {
            DetailViewModel(app.requestRepository, app.clientRepository, app.photoRepository, app.historyRepository, app)
        }
    }

    /**
     * Internal so other classes in this module can read and replace the last list of works.
     */
    internal var latestUniversalWorks: List<RequestWorkItem> = emptyList()
    /**
     * Cached so bindCosts, which is also called from the request observer, can use the latest
     * completion amount and sync flag.
     */
    private var completion: RequestCompletionWithServices? = null
    /**
     * An empty planDate marks planning as not yet taken from the request; bindRequest fills it
     * only once, so later request emissions do not overwrite the user's edits.
     */
    private var planDate = ""
    private var planTime = ""
    /**
     * Minutes in one planned day, 480 until planningDayCapacity answers; it converts between the
     * days field and total minutes in both directions.
     */
    private var dayCapacity = 480
    /**
     * Kept from launching the camera until its result arrives; a photo is added only if capture
     * succeeded and the URI is set.
     */
    private var cameraUri: Uri? = null

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        cameraUri?.takeIf { ok }?.let { viewModel.addPhoto(it) }
    }
    private val pickImages = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        viewModel.addPhotos(uris)
    }

    /**
     * Evaluated again on every read, so each check sees the current access state.
     */
    private val readOnly get() = AccessManager.isExpiredAdminReadOnly(requireContext())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.loadRequest(args.requestId)
        val app = requireActivity().application
        // Photo sync runs only in server mode, and any failure is swallowed by runCatching.
        if (UserSession.isServerMode(app)) viewLifecycleOwner.lifecycleScope.launch { runCatching { viewModel.syncPhotos(app, args.requestId) } }
        val photosAdapter = PhotosAdapter(emptyList(), ::confirmDeletePhoto) {
            // Opens the local photo URI, or the server URL when no local URI is stored.
            findNavController().navigate(DetailFragmentDirections.actionDetailToFullscreenPhoto(it.photoUri.ifBlank { it.serverUrl }))
        }
        photosAdapter.setCanDelete(!readOnly)
        binding.rvPhotos.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPhotos.adapter = photosAdapter
        val historyAdapter = HistoryAdapter()
        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.adapter = historyAdapter

        viewModel.request.observe(viewLifecycleOwner) { req -> if (req != null) bindRequest(req) }
        viewModel.client.observe(viewLifecycleOwner) { client ->
            val name = client?.displayName ?: "Клиент"
            binding.tvClientName.text = name
            // Initials come from the first letter of up to two space-separated words, uppercased,
            // e.g. "ab cd ef" gives "AC"; empty pieces from double spaces add nothing.
            binding.tvAvatar.text = name.split(" ").take(2).mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("")
            binding.tvClientPhone.text = client?.phoneNumber.orEmpty()
            // Call and SMS actions are hidden when the client has no phone number.
            binding.layoutClientActions.visibility = if (client?.phoneNumber.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        viewModel.photos.observe(viewLifecycleOwner) { photos ->
            photosAdapter.updateData(photos)
            binding.tvPhotoCount.text = photos.size.toString()
            binding.tvNoPhotos.visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.history.observe(viewLifecycleOwner) { events ->
            historyAdapter.updateData(events)
            binding.tvHistoryCount.text = events.size.toString()
        }
        // Costs are rebound here too, because the actual amount shown by bindCosts depends on the
        // completion.
        viewModel.completion.observe(viewLifecycleOwner) {
            completion = it
            bindCompletion(it)
            viewModel.request.value?.let(::bindCosts)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            UniversalWorksObserver(requireActivity().application as PDRApplication, this@DetailFragment).observe()
        }
        setupToggles()
        setupActions()
        setupPlanning()
    }

    private fun bindRequest(req: RepairRequest) {
        val b = binding
        b.tvCarMake.text = req.vehicleDisplayName.ifBlank { req.carMake }
        b.tvDamage.text = DamageConstructorSummary.visibleDescription(req.damageDescription)
        b.tvServiceType.text = req.serviceTypeName
        b.tvSource.text = req.source
        b.layoutSource.visibility = if (req.source.isBlank()) View.GONE else View.VISIBLE
        b.tvCreatedAt.text = DisplayDateFormatter.dateTime(req.createdAt)
        StatusIconUi.bindStatusImage(b.tvStatusBadge, req.status)
        b.tvStatusName.text = req.status.displayName
        // A closed request hides the status buttons, and read-only mode hides them as well.
        val closed = req.status == RequestStatus.CLOSED
        b.layoutStatusClosed.visibility = if (closed) View.VISIBLE else View.GONE
        b.layoutStatusButtonsRow.visibility = if (closed || readOnly) View.GONE else View.VISIBLE
        // Each button's selected state is true only for the request's current status.
        statusButtons().forEach { (btn, status) -> StatusIconUi.applySelectionState(btn, req.status == status) }
        b.tvAssignee.text = req.assignedToName.ifBlank { EmployeeHelper.getTeamMemberName(requireContext(), req.assignedTo) }
        b.tvPrepaymentAmount.text = RequestCostDisplay.money(req.prepaymentAmount)
        // Joins the non-blank prepayment date, method and note with " · ", so a missing part
        // leaves no extra separator.
        b.tvPrepaymentMeta.text = listOf(DisplayDateFormatter.date(req.prepaymentDate, ""), req.prepaymentMethod, req.prepaymentNote)
            .filter { it.isNotBlank() }.joinToString(" · ")
        b.layoutPrepaymentSummary.visibility = if (req.prepaymentAmount > 0.0) View.VISIBLE else View.GONE
        bindCosts(req)
        bindDamageConstructor(req)
        // Runs once per view; total planned minutes are split by dayCapacity, e.g. 1000 minutes
        // with capacity 480 gives 2 days and 40 left, so 0 hours and 40 minutes; 600 gives 1 day,
        // 2 hours and 0 minutes.
        if (planDate.isEmpty()) {
            planDate = req.scheduledDate
            planTime = req.scheduledTimeSlot
            viewLifecycleOwner.lifecycleScope.launch {
                dayCapacity = viewModel.planningDayCapacity(planDate).coerceAtLeast(1)
                val m = req.plannedDurationMinutes
                b.etPlanningDays.setText((m / dayCapacity).toString())
                b.etPlanningHours.setText((m % dayCapacity / 60).toString())
                b.etPlanningMinutes.setText((m % dayCapacity % 60).toString())
                refreshPlanning()
            }
        }
        // One-shot flag: it is removed before the picker opens, so later request emissions do not
        // reopen it.
        if (arguments?.getBoolean("show_date_picker") == true) {
            arguments?.remove("show_date_picker")
            pickDate(req.scheduledDate) { date ->
                viewLifecycleOwner.lifecycleScope.launch { TimeSlotRescheduler(this@DetailFragment, date, req.scheduledTimeSlot, true, req).reschedule() }
            }
        }
    }

    private fun bindCosts(req: RepairRequest) {
        val b = binding
        // The label switches when pricingMode is "hourly" in any letter case.
        b.tvEstimatedCostLabel.text = if (req.pricingMode.equals("hourly", true)) "Почасовая оплата" else "Стоимость"
        b.tvEstimatedCost.text = RequestCostDisplay.listText(req)
        val c = completion?.completion
        // The actual-cost row is hidden when finalAmount returns null.
        val actual = RequestCostDisplay.finalAmount(req, c?.finalAmount, c?.needsSync == true)
        b.tvActualCost.text = actual?.let(RequestCostDisplay::money).orEmpty()
        b.layoutActualCost.visibility = if (actual == null) View.GONE else View.VISIBLE
        // The remaining amount is loaded asynchronously and written through _binding, so a
        // destroyed view is skipped.
        viewLifecycleOwner.lifecycleScope.launch {
            val summary = (requireActivity().application as PDRApplication).financeDocumentsRepository.paymentSummary(req)
            _binding?.tvRemainingAmount?.text = RequestCostDisplay.money(summary.remainingAmount)
        }
    }

    private fun bindCompletion(data: RequestCompletionWithServices?) {
        val b = binding
        b.cardCompletionSummary.visibility = if (data == null) View.GONE else View.VISIBLE
        if (data == null) return
        val c = data.completion
        // A positive confirmed duration wins, otherwise the tracked one is used; 135 minutes shows
        // as 2 h and 15 min.
        val minutes = c.confirmedWorkDurationMinutes.takeIf { it > 0 } ?: c.trackedWorkDurationMinutes
        b.tvCompletionWorkTime.text = "${minutes / 60} ч ${minutes % 60} мин"
        b.tvCompletionHourlyRate.text = "${RequestCostDisplay.money(c.hourlyRateRub)}/ч"
        val services = data.additionalServices.sortedWith(AdditionalServiceIdComparator(AdditionalServicePositionComparator()))
        b.layoutAdditionalServices.visibility = if (services.isEmpty()) View.GONE else View.VISIBLE
        fillRows(b.llAdditionalServicesSummary, services.map { "${it.name} — ${RequestCostDisplay.money(it.price)}" })
    }

    private fun bindDamageConstructor(req: RepairRequest) {
        val parsed = DamageConstructorSummary.parse(req.damageDescription)
        // The card is shown only when the description parses as constructor data.
        binding.cardDamageConstructor.visibility = if (parsed == null) View.GONE else View.VISIBLE
        if (parsed == null) return
        binding.tvDamageConstructorTotal.text = parsed.total
        binding.tvDamageConstructorMeta.text = listOf(parsed.workType, parsed.carClass, parsed.urgency).filter { it.isNotBlank() }.joinToString(" · ")
        binding.damageConstructorPreview.restoreSelectedIds(DamageConstructorSummary.selectedIds(req.selectedZoneIds))
        fillRows(binding.llDamageConstructorItems, parsed.items.map { "${it.name} — ${it.price}" })
    }

    internal fun bindUniversalWorks(works: List<RequestWorkItem>) {
        // Can be called after the view is destroyed; it then does nothing.
        val b = _binding ?: return
        val sorted = works.sortedWith(UniversalWorkLocalIdComparator(UniversalWorkPositionComparator()))
        b.cardUniversalWorks.visibility = if (sorted.isEmpty()) View.GONE else View.VISIBLE
        b.tvUniversalWorksTotal.text = RequestCostDisplay.money(sorted.sumOf { it.totalPrice })
        fillRows(b.llUniversalWorkItems, sorted.map { "${it.serviceName} × ${it.quantity} ${it.unit} — ${RequestCostDisplay.money(it.totalPrice)}" })
    }

    private fun fillRows(container: ViewGroup, lines: List<String>) {
        // Rows are rebuilt from scratch on each call, so repeated binds never duplicate lines.
        container.removeAllViews()
        lines.forEach { line -> container.addView(TextView(requireContext()).apply { text = line }) }
    }

    /**
     * Fixed pairs of button and status; bindRequest uses them for selection and setupActions for
     * clicks.
     */
    private fun statusButtons() = listOf(
        binding.btnStatusPlanned to RequestStatus.PLANNED,
        binding.btnStatusInProgress to RequestStatus.IN_PROGRESS,
        binding.btnStatusPaused to RequestStatus.PAUSED,
        binding.btnStatusDone to RequestStatus.DONE,
        binding.btnStatusCancelled to RequestStatus.CANCELLED
    )

    private fun setupToggles() {
        val b = binding
        // Each header toggles its content, and the arrow turns 180° while the content is open.
        fun toggle(header: View, content: View, arrow: View?) = header.setOnClickListener {
            content.visibility = if (content.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            arrow?.rotation = if (content.visibility == View.VISIBLE) 180f else 0f
        }
        toggle(b.layoutPhotosToggle, b.layoutPhotosContent, b.ivPhotosArrow)
        toggle(b.tvHistoryToggle, b.rvHistory, b.ivHistoryArrow)
        toggle(b.layoutPlanningToggle, b.layoutPlanningContent, b.ivPlanningArrow)
        toggle(b.layoutCompletionSummaryToggle, b.layoutCompletionSummaryContent, b.ivCompletionSummaryArrow)
    }

    private fun setupActions() {
        val b = binding
        statusButtons().forEach { (btn, status) ->
            btn.setOnClickListener {
                // Clicks are ignored with no loaded request or on the current status; every status
                // except DONE is set directly.
                val req = viewModel.request.value ?: return@setOnClickListener
                if (req.status == status) return@setOnClickListener
                if (status != RequestStatus.DONE) return@setOnClickListener viewModel.updateStatus(status)
                // DONE goes through the completion dialog; the flag is true when the user is not
                // an employee, and the result feeds completeRequestWithDetails.
                HourlyCompletionDialog.show(requireContext(), req, !AccessManager.isEmployee(requireContext())) { r ->
                    viewModel.completeRequestWithDetails(r.workMinutes, r.totalAmount, r.hours, r.additionalServices, r.completedAt) {}
                }
            }
        }
        b.btnCallClient.setOnClickListener { viewModel.client.value?.let { ClientContactActions.openDialer(requireContext(), it.phoneNumber) } }
        b.btnSmsClient.setOnClickListener { viewModel.client.value?.let { ClientContactActions.openSms(requireContext(), it.phoneNumber) } }
        b.btnFinanceDocuments.setOnClickListener {
            val req = viewModel.request.value ?: return@setOnClickListener
            findNavController().navigate(DetailFragmentDirections.actionDetailToFinanceDocuments(req.requestId, req.clientId))
        }
        val edit = View.OnClickListener {
            findNavController().navigate(R.id.newRequestFragment, bundleOf("edit_request_id" to args.requestId))
        }
        b.btnEditRequest.setOnClickListener(edit)
        b.btnEditDamageConstructor.setOnClickListener(edit)
        b.btnAddCamera.setOnClickListener {
            // The URI is cleared when no app can handle the camera intent, and then only the toast
            // is shown.
            cameraUri = PhotoFileHelper.createCameraOutputUri(requireContext())
                ?.takeIf { PhotoFileHelper.canHandleCameraIntent(requireContext(), it) }
            cameraUri?.let { takePicture.launch(it) } ?: Toast.makeText(requireContext(), "Камера недоступна", Toast.LENGTH_SHORT).show()
        }
        b.btnAddGallery.setOnClickListener { pickImages.launch("image/*") }
        b.btnReassign.setOnClickListener { showReassignDialog() }
        b.btnDeleteRequest.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Удалить заявку?")
                .setMessage("Заявка, её фото и история будут удалены.")
                .setPositiveButton("Удалить") { _, _ ->
                    viewModel.deleteRequest { if (isAdded) findNavController().navigateUp() }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
        // Read-only mode hides the editing buttons here; status buttons are hidden in bindRequest
        // instead.
        if (readOnly) listOf(b.btnDeleteRequest, b.btnEditRequest, b.btnEditDamageConstructor, b.btnAddCamera,
            b.btnAddGallery, b.btnReassign, b.btnSavePlanning).forEach { it.visibility = View.GONE }
    }

    private fun showReassignDialog() {
        // Needs a loaded request; it then lists team members by display name.
        viewModel.request.value ?: return
        val members = UserSession.getTeamMembers(requireContext())
        if (members.isEmpty()) {
            Toast.makeText(requireContext(), "В команде нет сотрудников", Toast.LENGTH_SHORT).show()
            return
        }
        val names = members.map { EmployeeHelper.getTeamMemberName(requireContext(), it.phone) }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Назначить исполнителя")
            .setItems(names.toTypedArray()) { _, i ->
                viewModel.reassignAssignee(members[i].phone, members[i].fullName, binding.tvAssignee.text.toString(), names[i])
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun confirmDeletePhoto(photo: com.garrofen.data.entity.DamagePhoto) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удалить фото?")
            .setPositiveButton("Удалить") { _, _ -> viewModel.deletePhoto(photo) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun setupPlanning() {
        val b = binding
        b.etPlanningDate.setOnClickListener {
            // A new date reloads that day's capacity before refreshing, so the end time uses the
            // right day length.
            pickDate(planDate) { planDate = it
                viewLifecycleOwner.lifecycleScope.launch { dayCapacity = viewModel.planningDayCapacity(it).coerceAtLeast(1); refreshPlanning() } }
        }
        b.etPlanningTime.setOnClickListener {
            // Falls back to 540 minutes, i.e. 09:00, when planTime cannot be parsed.
            val t = WorkloadPlanningRepository.timeToMinutes(planTime) ?: 540
            TimePickerDialog(requireContext(), { _, h, m ->
                planTime = WorkloadPlanningRepository.minutesToTime(h * 60 + m)
                refreshPlanning()
            }, t / 60, t % 60, true).show()
        }
        b.btnSavePlanning.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                // A start error is shown in the hint and the save stops.
                viewModel.planningStartError(planDate, planTime)?.let {
                    b.tvPlanningHint.text = it
                    return@launch
                }
                // Captured before the save so the callback does not need the fragment attached.
                val appCtx = requireContext().applicationContext
                viewModel.updatePlanning(planDate, planTime, plannedMinutes()) { updated ->
                    // Reminders follow the new slot.
                    AlarmScheduler.scheduleReminders(appCtx, updated)
                    Toast.makeText(appCtx, "Планирование сохранено", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun plannedMinutes(): Int {
        // Blank or non-numeric fields count as 0; 1 day, 2 hours and 30 minutes with capacity 480
        // gives 480 + 120 + 30 = 630.
        fun num(v: TextView) = v.text?.toString()?.trim()?.toIntOrNull() ?: 0
        return num(binding.etPlanningDays) * dayCapacity + num(binding.etPlanningHours) * 60 + num(binding.etPlanningMinutes)
    }

    private fun refreshPlanning() {
        // Can run from a coroutine after the view is gone, so it checks _binding.
        val b = _binding ?: return
        b.etPlanningDate.setText(DisplayDateFormatter.date(planDate))
        b.etPlanningTime.setText(planTime)
        // End time, availability and hint are recomputed on every refresh.
        viewLifecycleOwner.lifecycleScope.launch {
            b.tvPlanningEnd.text = viewModel.plannedEndDisplay(planDate, planTime, plannedMinutes())
            b.tvPlanningAvailability.text = viewModel.planningAvailability(planDate, planTime).displayText()
            b.tvPlanningHint.text = viewModel.planningStartError(planDate, planTime).orEmpty()
        }
    }

    private fun pickDate(current: String, onPicked: (String) -> Unit) {
        // Parses the first 10 characters as an ISO date, falling back to today; the dialog's month
        // is zero-based, hence the −1 here and +1 in the callback.
        val d = runCatching { LocalDate.parse(current.take(10)) }.getOrDefault(LocalDate.now())
        DatePickerDialog(requireContext(), { _, y, m, day -> onPicked(LocalDate.of(y, m + 1, day).toString()) },
            d.year, d.monthValue - 1, d.dayOfMonth).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding; late coroutine callbacks see null and skip view updates.
        _binding = null
    }
}
