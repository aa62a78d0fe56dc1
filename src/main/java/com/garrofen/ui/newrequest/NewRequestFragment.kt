/*
 * Screen for entering a new repair request or editing a saved one. Views write into
 * NewRequestViewModel through listeners, and observers write the view model's values back into the
 * views. Focus or equality checks keep a field the user is typing in from being overwritten and
 * stop setText from echoing back. Saving hands the view model callbacks for alarms and SMS
 * reminders and reacts to the SaveResult it posts. Work items are built through a chain of dialogs
 * (elements, then service) and kept as a list in the view model. A calendar dialog marks busy and
 * scheduled days.
 */
package com.garrofen.ui.newrequest

import android.app.TimePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.CustomServiceCatalogBody
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestWorkItem
import com.garrofen.data.entity.ServiceCatalogCache
import com.garrofen.data.repository.FinanceDocumentsRepository
import com.garrofen.data.repository.displayText
import com.garrofen.databinding.DialogDatePickerBinding
import com.garrofen.databinding.DialogRequestWorkItemBinding
import com.garrofen.databinding.DialogUniversalElementPickerBinding
import com.garrofen.databinding.FragmentNewRequestBinding
import com.garrofen.databinding.ItemRequestWorkSummaryBinding
import com.garrofen.ui.common.HourlyCompletionDialog
import com.garrofen.ui.common.VehiclePickerDialog
import com.garrofen.ui.common.showNewClientDialog
import com.garrofen.ui.newrequest.NewRequestViewModel.RequiredField
import com.garrofen.ui.newrequest.NewRequestViewModel.SaveResult
import com.garrofen.ui.settings.addedWorkshopDirection
import com.garrofen.util.PhotoFileHelper
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import com.garrofen.util.WorkshopProfile
import com.garrofen.util.WorkshopProfilePrefs
import com.garrofen.util.WorkshopProfileSyncManager
import com.garrofen.util.WorkshopServiceDirection
import com.garrofen.worker.AlarmScheduler
import com.garrofen.worker.SmsReminderWorker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import java.time.LocalDate
import java.time.LocalTime
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Creates a request, or edits one (edit_request_id); initial_date and client_id prefill it. */
class NewRequestFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. Coroutines and callbacks that may
     * outlive the view check it before touching views.
     */
    internal var _binding: FragmentNewRequestBinding? = null
    /**
     * Throws outside the view's lifetime.
     */
    private val binding get() = _binding!!
    private val app get() = requireActivity().application as PDRApplication

    /**
     * The factory builds the view model from the application's repositories. by viewModels keeps
     * one instance for as long as the fragment's ViewModelStore lives.
     */
    internal val viewModel: NewRequestViewModel by viewModels {
        val a = requireActivity().application as PDRApplication
        ViewModelFactory {
            NewRequestViewModel(
                a, a.requestRepository, a.clientRepository, a.clientVehicleRepository, a.photoRepository,
                a.historyRepository, a.workScheduleRepository, a.workloadPlanningRepository, a.requestWorkRepository
            )
        }
    }

    /**
     * Set by restoreClientSpinnerSelection to the position it is about to select, just before it
     * calls setSelection.
     */
    internal var suppressClientSpinnerPosition: Int? = null
    /**
     * Holds only clients with a non-blank name, in spinner order after the two fixed entries.
     * Spinner position p corresponds to clients[p - 2].
     */
    private var clients: List<Client> = emptyList()
    /**
     * A shared reference, so EmployeeSpinnerListener sees the list assigned later in
     * setupClientAndCar. An index is both a spinner position and a phone.
     */
    private val employeePhones = Ref.ObjectRef<List<String>>().apply { element = emptyList() }
    /**
     * Preset durations in minutes. The duration dropdown shows one entry per value plus "Другая"
     * at index durations.size.
     */
    private val durations = listOf(30, 60, 90, 120, 180, 240, 480)
    /**
     * The uid of a work item and a stage ("before" or "after"). It is set just before the work
     * photo picker is launched, and its result is attached to that item.
     */
    private var workPhotoTarget: Pair<String, String>? = null
    private lateinit var photoAdapter: NewRequestPhotoAdapter
    private var planningJob: Job? = null
    private var ownServices: List<ServiceCatalogCache> = emptyList()
    /**
     * Kept on the fragment instance, which outlives its view on the back stack. Arguments are
     * therefore applied only on the first view, and coming back does not reload them over the
     * user's edits.
     */
    private var argsApplied = false

    /**
     * Adds every picked URI in order. Cancelling gives an empty list and changes nothing.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        uris.forEach { viewModel.addPhoto(it) }
    }
    /**
     * Without a target the result is dropped. A null URI means the picker was cancelled.
     */
    private val workPhotoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val (uid, stage) = workPhotoTarget ?: return@registerForActivityResult
        if (uri != null) viewModel.addWorkPhoto(PhotoFileHelper.ensureLocalUri(requireContext(), uri), uid, stage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewRequestBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On every later view args is null, so the three loads below are skipped.
        val args = if (argsApplied) null else arguments
        argsApplied = true
        // A missing or zero id means a new request.
        args?.getLong("edit_request_id", 0L)?.takeIf { it > 0 }?.let { viewModel.loadForEdit(it) }
        args?.getLong("client_id", 0L)?.takeIf { it > 0 }?.let { viewModel.loadClient(it) }
        args?.getString("initial_date")?.takeIf { it.isNotBlank() }?.let { viewModel.setDate(it) }
        // isEditMode is read right after loadForEdit may have been called.
        binding.tvTitle.text = if (viewModel.isEditMode) "Редактирование заявки" else "Новая заявка"
        binding.btnBack.setOnClickListener { findNavController().navigateUp() }
        setupClientAndCar()
        setupRequestFields()
        setupPhotos()
        setupWorkItems()
        setupResults()
        // Must run after setupPhotos, because the photos observer uses the lateinit photoAdapter.
        observe()
        binding.btnSave.setOnClickListener { save(isDraft = false) }
        binding.btnSaveDraft.setOnClickListener { save(isDraft = true) }
    }

    private fun setupClientAndCar() {
        // Every emission builds a new adapter. The selection is then restored and the listener is
        // rebound to the new client list.
        viewModel.allClients.observe(viewLifecycleOwner) { list ->
            clients = list.filter { it.fullName.isNotBlank() }
            // Position 0 is the prompt, position 1 creates a client, and positions from 2 on are
            // clients.
            binding.spinnerClient.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                listOf("Выберите клиента", "+ Новый клиент") + clients.map { "${it.fullName} ${it.phoneNumber}".trim() })
            restoreClientSpinnerSelection(clients)
            binding.spinnerClient.onItemSelectedListener = ClientSpinnerListener(this, clients)
        }
        val ctx = requireContext()
        val me = UserSession.getPhone(ctx)
        // The current user comes first, followed by team members other than the user. For me=A and
        // a team of [B, A, C] the list is [A, B, C].
        employeePhones.element = listOf(me) + UserSession.getTeamMembers(ctx).map { it.phone }.filter { it != me }
        binding.spinnerEmployee.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item,
            employeePhones.element.map { UserSession.getTeamMemberName(ctx, it) })
        binding.spinnerEmployee.onItemSelectedListener = EmployeeSpinnerListener(employeePhones, this)
        // Only typing while focused reaches the view model. A setText from the carMake observer
        // therefore does not loop back.
        binding.etCarMake.doAfterTextChanged { if (binding.etCarMake.hasFocus()) viewModel.setCarMake(it.toString()) }
        binding.tilCarMake.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_CUSTOM)
        binding.tilCarMake.setEndIconDrawable(R.drawable.ic_add)
        // The custom end icon opens the garage or catalog vehicle picker.
        binding.tilCarMake.setEndIconOnClickListener { pickVehicle() }
        binding.cbSaveVehicleToGarage.setOnCheckedChangeListener { _, c -> viewModel.setSaveVehicleToGarage(c) }
    }

    private fun pickVehicle() = viewLifecycleOwner.lifecycleScope.launch {
        val client = viewModel.selectedClient.value
        // With no client selected the garage is empty, and the picker offers the catalog only.
        val garage = client?.let { app.clientVehicleRepository.getByClient(it.clientId) }.orEmpty()
        VehiclePickerDialog.showGarageOrCatalog(this@NewRequestFragment, app.vehicleCatalogRepository, garage,
            selectedVehicle = viewModel.selectedVehicle.value) { viewModel.selectVehicle(it) }
    }

    internal fun restoreClientSpinnerSelection(clients: List<Client>) {
        val id = viewModel.selectedClient.value?.clientId
        // Adds 2 for the two fixed entries. A missing client, or one not in the list, selects the
        // prompt at 0. A client at index 3 is position 5.
        val pos = clients.indexOfFirst { it.clientId == id }.let { if (it < 0) 0 else it + 2 }
        // Does nothing when the spinner already shows the position, so no redundant selection
        // event is fired.
        if (binding.spinnerClient.selectedItemPosition != pos) {
            suppressClientSpinnerPosition = pos
            binding.spinnerClient.setSelection(pos, false)
        }
    }

    internal fun selectClientForRequest(client: Client) {
        viewModel.selectClient(client)
        // Removes a car "required" error left by an earlier save attempt.
        binding.tilCarMake.error = null
    }

    internal fun showAddClientDialog() = showNewClientDialog(app.vehicleCatalogRepository) { input, vehicle, dialog ->
        viewModel.createAndSelectClient(input, vehicle) { if (it != null && _binding != null) restoreClientSpinnerSelection(clients) }
        dialog.dismiss()
    }

    private fun setupRequestFields() {
        val ctx = requireContext()
        var dirs = emptyList<Pair<String, String>>()
        // Rebuilds the list from the workshop profile's directions, or from the built-in catalog
        // when the profile has none. dirs is captured by the click listener, so clicks always
        // index the latest list.
        fun offerDirections() {
            dirs = WorkshopProfilePrefs.get(ctx).serviceDirections.orEmpty().map { it.code to it.name }
                .ifEmpty { UniversalServiceCatalog.directions.map { it.code to it.name } }
            binding.actvServiceType.setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1, dirs.map { it.second }))
        }
        offerDirections()
        binding.actvServiceType.setOnItemClickListener { _, _, i, _ -> viewModel.setServiceType(dirs[i].first, dirs[i].second) }
        // After a direction is added, the dropdown is refreshed and the new direction becomes the
        // request's service type.
        binding.btnAddRequestDirection.setOnClickListener { addDirection { offerDirections(); viewModel.setServiceType(it.code, it.name) } }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects every request for as long as the view lives and offers each distinct
            // non-blank source used before. _binding?. covers emissions that arrive after the view
            // is gone.
            app.requestRepository.allRequests.collect { list ->
                val sources = list.map { it.source.trim() }.filter { it.isNotBlank() }.distinct()
                _binding?.actvSource?.setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1, sources))
            }
        }
        // No focus check is needed here, because the source observer compares the trimmed text
        // before it calls setText.
        binding.actvSource.doAfterTextChanged { viewModel.setSource(it.toString().trim()) }
        binding.etDamageDescription.doAfterTextChanged { if (binding.etDamageDescription.hasFocus()) viewModel.setDamageDescription(it.toString()) }
        binding.btnPickDate.setOnClickListener { showCalendarPickerDialog() }
        binding.btnPickTime.setOnClickListener {
            // Defaults to 09:00 when no time is set or the stored one does not parse.
            val t = viewModel.selectedTimeSlot.value?.let { runCatching { LocalTime.parse(it) }.getOrNull() } ?: LocalTime.of(9, 0)
            // 24-hour picker. The result is zero-padded, so 9:05 becomes "09:05".
            TimePickerDialog(ctx, { _, h, m -> viewModel.setTimeSlot("%02d:%02d".format(h, m)) }, t.hour, t.minute, true).show()
        }
        binding.actvPlannedDuration.setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1,
            durations.map { formatMinutes(it) } + "Другая"))
        binding.actvPlannedDuration.setOnItemClickListener { _, _, i, _ ->
            binding.tilCustomDuration.visibility = if (i == durations.size) View.VISIBLE else View.GONE
            durations.getOrNull(i)?.let { viewModel.setPlannedDurationMinutes(it) }
        }
        // Text that is not a whole number is ignored and the previous duration is kept.
        binding.etCustomDuration.doAfterTextChanged { s -> s.toString().toIntOrNull()?.let { viewModel.setPlannedDurationMinutes(it) } }
        // Any checked id other than the hourly button means fixed pricing.
        binding.rgPaymentMode.setOnCheckedChangeListener { _, id -> viewModel.setPricingMode(if (id == R.id.rb_hourly_payment) "hourly" else "fixed") }
        // money turns unparsable text into 0.0.
        binding.etEstimatedCost.doAfterTextChanged { if (binding.etEstimatedCost.hasFocus()) viewModel.setEstimatedCost(money(it.toString())) }
        binding.etHourlyRate.doAfterTextChanged { viewModel.setHourlyRateRub(money(it.toString())) }
        binding.rgEstimateMethod.setOnCheckedChangeListener { _, id ->
            viewModel.setEstimateMethod(if (id == R.id.rb_pdr_constructor_estimate) "pdr_constructor" else "manual")
        }
        binding.switchPrepayment.setOnCheckedChangeListener { _, on ->
            binding.layoutPrepayment.visibility = if (on) View.VISIBLE else View.GONE
            // Turning the switch off sets the prepayment to zero. Turning it on keeps whatever
            // amount is already set.
            if (!on) viewModel.setPrepaymentAmount(0.0)
        }
        binding.etPrepaymentAmount.doAfterTextChanged { viewModel.setPrepaymentAmount(money(it.toString())) }
        binding.etPrepaymentDate.doAfterTextChanged { viewModel.setPrepaymentDate(it.toString().trim()) }
        binding.actvPrepaymentMethod.setAdapter(ArrayAdapter(ctx, android.R.layout.simple_list_item_1,
            listOf("cash", "card", "bank_transfer", "sbp", "other").map(FinanceDocumentsRepository::methodTitle)))
        binding.actvPrepaymentMethod.doAfterTextChanged { viewModel.setPrepaymentMethod(it.toString()) }
        binding.etPrepaymentNote.doAfterTextChanged { viewModel.setPrepaymentNote(it.toString()) }
        binding.btnDamageScheme.setOnClickListener { openDamageScheme() }
        binding.btnDamageSchemeTop.setOnClickListener { openDamageScheme() }
    }

    // A direction of the workshop's own, checked as Settings checks it, joins the workshop profile
    private fun addDirection(added: (WorkshopServiceDirection) -> Unit) {
        // Builds the dialog for adding a workshop direction.
        val input = TextInputEditText(requireContext()).apply { hint = "Название направления" }
        val dialog = MaterialAlertDialogBuilder(requireContext()).setTitle("Своё направление").setView(input)
            .setNegativeButton("Отмена", null).setPositiveButton("Добавить", null).create()
        // The positive listener is replaced once the dialog is shown. A rejected input therefore
        // keeps the dialog open instead of dismissing it.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // A null result from addedWorkshopDirection means the input was rejected, and the
                // dialog stays open.
                val item = addedWorkshopDirection(input, WorkshopProfilePrefs.get(app).serviceDirections) ?: return@setOnClickListener
                // The profile is saved before added runs, so offerDirections already sees the new
                // direction.
                saveProfile { it.copy(serviceDirections = it.serviceDirections + item) }
                dialog.dismiss()
                added(item)
            }
        }
        dialog.show()
    }

    // Saves a change of the workshop profile; on a server account it is sent on, as Settings sends it
    private fun saveProfile(change: (WorkshopProfile) -> WorkshopProfile) {
        val a = app
        // The change is applied to the stored profile, and that profile is always saved locally.
        WorkshopProfilePrefs.save(a, change(WorkshopProfilePrefs.get(a)))
        // A local account stops here.
        if (!UserSession.isServerMode(a)) return
        WorkshopProfilePrefs.markPendingSync(a)
        // The push runs in the application scope, so closing this screen does not cancel it.
        a.applicationScope.launch { WorkshopProfileSyncManager.pushPending(a, a.apiService) }
    }

    private fun openDamageScheme() {
        // A cost from the scheme cannot be applied to an hourly request.
        val canApply = viewModel.pricingMode.value != "hourly"
        // The scheme opens with the current body type, zones, description and estimate method. It
        // returns its result through the DamageSchemeFragment result key handled in setupResults.
        findNavController().navigate(R.id.action_newRequest_to_damageScheme, bundleOf(
            DamageSchemeFragment.ARG_BODY_TYPE to viewModel.bodyType.value,
            DamageSchemeFragment.ARG_INITIAL_IDS to viewModel.selectedZoneIds.value,
            DamageSchemeFragment.ARG_EXISTING_DESCRIPTION to viewModel.damageDescription.value,
            DamageSchemeFragment.ARG_DEFAULT_APPLY_COST to (viewModel.estimateMethod.value == "pdr_constructor"),
            DamageSchemeFragment.ARG_CAN_APPLY_COST to canApply,
            DamageSchemeFragment.ARG_COST_TRANSFER_DISABLED_MESSAGE to "При почасовой оплате стоимость не переносится"
        ))
    }

    private fun setupPhotos() {
        // A tap opens the viewer at that index. The second callback removes the photo.
        photoAdapter = NewRequestPhotoAdapter({ _, i -> openPhotoViewer(i) }, { viewModel.removePhoto(it) })
        binding.rvPhotoThumbnails.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvPhotoThumbnails.adapter = photoAdapter
        binding.btnCamera.setOnClickListener { findNavController().navigate(NewRequestFragmentDirections.actionNewRequestToCamera()) }
        binding.btnGallery.setOnClickListener { galleryLauncher.launch("image/*") }
    }

    private fun openPhotoViewer(index: Int) {
        // The viewer receives every photo URI as a string, together with the tapped index.
        val uris = viewModel.photos.value.orEmpty().map { it.toString() }.toTypedArray()
        findNavController().navigate(NewRequestFragmentDirections.actionNewRequestToPhotoViewer(uris, index))
    }

    private fun setupResults() {
        // The camera result is read from the parent manager, while the damage scheme result uses
        // the activity's manager. Each must match the manager its sender posts to.
        parentFragmentManager.setFragmentResultListener(CameraFragment.REQUEST_KEY, viewLifecycleOwner) { _, b ->
            b.getString(CameraFragment.RESULT_URI_KEY)?.let { viewModel.addPhoto(Uri.parse(it)) }
        }
        requireActivity().supportFragmentManager.setFragmentResultListener(DamageSchemeFragment.RESULT_KEY, viewLifecycleOwner) { _, b ->
            b.getString(DamageSchemeFragment.RESULT_DAMAGE_TEXT)?.let { viewModel.setDamageDescription(it); binding.etDamageDescription.setText(it) }
            // A result without zone ids clears the selection.
            viewModel.setSelectedZoneIds(b.getString(DamageSchemeFragment.RESULT_SELECTED_IDS).orEmpty())
            b.getString(DamageSchemeFragment.RESULT_BODY_TYPE)?.let { viewModel.setBodyType(it) }
            // The scheme's total replaces the estimate only when it says to apply the cost, and
            // the estimate method then becomes pdr_constructor.
            if (b.getBoolean(DamageSchemeFragment.RESULT_APPLY_COST)) {
                viewModel.setEstimatedCost(b.getInt(DamageSchemeFragment.RESULT_TOTAL).toDouble())
                viewModel.setEstimateMethod("pdr_constructor")
            }
        }
    }

    private fun observe() {
        val o = viewLifecycleOwner
        // Keeps the client spinner in step when the client is changed by code, such as after an
        // edit load or client creation.
        viewModel.selectedClient.observe(o) { restoreClientSpinnerSelection(clients) }
        viewModel.assignedEmployee.observe(o) { phone ->
            val i = employeePhones.element.indexOf(phone)
            // A phone not in the list leaves the spinner unchanged. Comparing positions avoids
            // re-firing the selection listener.
            if (i >= 0 && binding.spinnerEmployee.selectedItemPosition != i) binding.spinnerEmployee.setSelection(i)
            refreshPlanning()
        }
        // Skips while the user is typing in the field or when the text already matches.
        viewModel.carMake.observe(o) { if (!binding.etCarMake.hasFocus() && binding.etCarMake.text.toString() != it) binding.etCarMake.setText(it) }
        viewModel.damageDescription.observe(o) {
            if (!binding.etDamageDescription.hasFocus() && binding.etDamageDescription.text.toString() != it) binding.etDamageDescription.setText(it)
        }
        viewModel.source.observe(o) { if (binding.actvSource.text.toString().trim() != it) binding.actvSource.setText(it, false) }
        // setText with false does not show the filter dropdown.
        viewModel.serviceTypeName.observe(o) { if (binding.actvServiceType.text.toString() != it) binding.actvServiceType.setText(it, false) }
        // The date, the time and the duration all feed refreshPlanning.
        viewModel.selectedDate.observe(o) { binding.btnPickDate.text = it.ifBlank { "Дата" }; refreshPlanning() }
        // A null or blank time shows "Время".
        viewModel.selectedTimeSlot.observe(o) { binding.btnPickTime.text = it?.ifBlank { null } ?: "Время"; refreshPlanning() }
        viewModel.plannedDurationMinutes.observe(o) { m ->
            refreshPlanning()
            // A preset duration shows in the dropdown. Any other positive value opens the custom
            // field with that number, and 0 leaves the views as they are.
            if (m in durations) binding.actvPlannedDuration.setText(formatMinutes(m), false)
            else if (m > 0 && binding.etCustomDuration.text.toString() != m.toString()) {
                binding.tilCustomDuration.visibility = View.VISIBLE; binding.etCustomDuration.setText(m.toString())
            }
        }
        viewModel.pricingMode.observe(o) { mode ->
            val hourly = mode == "hourly"
            // Calling check fires the radio listener, which passes the same mode back to the view
            // model.
            binding.rgPaymentMode.check(if (hourly) R.id.rb_hourly_payment else R.id.rb_fixed_payment)
            binding.tilHourlyRate.visibility = if (hourly) View.VISIBLE else View.GONE
            binding.tilEstimatedCost.visibility = if (hourly) View.GONE else View.VISIBLE
        }
        // What is left to pay: the cost less the prepayment
        fun balance() { binding.tvPrepaymentBalance.text = "Остаток: ${RequestCostDisplay.money((viewModel.estimatedCost.value ?: 0.0) - (viewModel.prepaymentAmount.value ?: 0.0))}" }
        // Both the cost and the prepayment update the balance.
        viewModel.estimatedCost.observe(o) { c ->
            if (!binding.etEstimatedCost.hasFocus() && money(binding.etEstimatedCost.text.toString()) != c)
                // A cost of zero or less clears the field.
                binding.etEstimatedCost.setText(if (c > 0) plain(c) else "")
            balance()
        }
        // There is no focus guard, because the numeric comparison already stops a loop with the
        // field's own listener.
        viewModel.hourlyRateRub.observe(o) { r -> if (money(binding.etHourlyRate.text.toString()) != r) binding.etHourlyRate.setText(if (r > 0) plain(r) else "") }
        viewModel.estimateMethod.observe(o) {
            binding.rgEstimateMethod.check(if (it == "pdr_constructor") R.id.rb_pdr_constructor_estimate else R.id.rb_manual_estimate)
        }
        viewModel.prepaymentAmount.observe(o) { p ->
            if (p > 0 && !binding.switchPrepayment.isChecked) binding.switchPrepayment.isChecked = true
            // A zero amount does not clear the text. Only positive amounts are written.
            if (p > 0 && money(binding.etPrepaymentAmount.text.toString()) != p) binding.etPrepaymentAmount.setText(plain(p))
            balance()
        }
        viewModel.prepaymentDate.observe(o) { if (it != null && binding.etPrepaymentDate.text.toString().trim() != it) binding.etPrepaymentDate.setText(it) }
        viewModel.prepaymentMethod.observe(o) { if (binding.actvPrepaymentMethod.text.toString() != it) binding.actvPrepaymentMethod.setText(it, false) }
        viewModel.prepaymentNote.observe(o) { if (binding.etPrepaymentNote.text.toString() != it) binding.etPrepaymentNote.setText(it) }
        viewModel.photos.observe(o) { list ->
            photoAdapter.updateData(list)
            // With no photos the count label is blank.
            binding.tvPhotoCount.text = if (list.isEmpty()) "" else "Фото: ${list.size}"
        }
        viewModel.workItems.observe(o) { renderWorkItems(it) }
        // The result is cleared before it is handled, so re-observing after the view is recreated
        // does not replay it.
        viewModel.saveResult.observe(o) { r -> if (r != null) { viewModel.clearSaveResult(); onSaveResult(r) } }
    }

    private fun refreshPlanning() {
        // A change stops the last reading, so an earlier time or duration never shows last
        planningJob?.cancel()
        planningJob = viewLifecycleOwner.lifecycleScope.launch {
            val end = app.workloadPlanningRepository.plannedEndDisplayBySchedule(viewModel.selectedDate.value.orEmpty(),
                viewModel.selectedTimeSlot.value.orEmpty(), viewModel.plannedDurationMinutes.value ?: 0)
            val info = viewModel.planningCurrentAvailability()
            // The view may have been destroyed while the reads were suspended.
            val b = _binding ?: return@launch
            b.tvPlannedEnd.text = "Окончание: $end"
            b.tvPlanningAvailability.text = info.displayText()
        }
    }

    private fun save(isDraft: Boolean) {
        // Clears errors left by the previous attempt before the view model validates again.
        listOf(binding.tilCarMake, binding.tilSource, binding.tilServiceType, binding.tilPlannedDuration, binding.tilEstimatedCost,
            binding.tilHourlyRate).forEach { it.error = null }
        // The callbacks are built now, around the application context.
        viewModel.saveRequest(isDraft, scheduleAlarms = scheduleAlarms(), sendSmsReminder = sendSmsReminder())
    }

    private fun scheduleAlarms(): (RepairRequest) -> Unit {
        val ctx = requireContext().applicationContext
        // The lambda holds only the application context, not the fragment, so the view model can
        // keep it safely past the view's lifetime.
        return { AlarmScheduler.scheduleReminders(ctx, it) }
    }

    private fun sendSmsReminder(): (RepairRequest, Client) -> Unit {
        val ctx = requireContext().applicationContext
        // Schedules the reminder worker only when the client has a phone number. The request
        // argument is not used.
        return { _, c -> if (c.phoneNumber.isNotBlank()) SmsReminderWorker.schedule(ctx) }
    }

    private fun onSaveResult(r: SaveResult) {
        val ctx = requireContext()
        when (r) {
            is SaveResult.FieldRequired -> {
                // Each field maps to the word used in the "Укажите ..." toast and to the input
                // layout that gets the error. Fields without their own input get only the toast.
                val (label, til) = when (r.field) {
                    RequiredField.CLIENT -> "клиента" to null
                    RequiredField.EMPLOYEE -> "исполнителя" to null
                    RequiredField.SOURCE -> "источник" to binding.tilSource
                    RequiredField.SERVICE_TYPE -> "направление" to binding.tilServiceType
                    RequiredField.WORK_ITEMS -> "работы" to null
                    RequiredField.CAR_MAKE -> "автомобиль" to binding.tilCarMake
                    RequiredField.DESCRIPTION -> "описание" to binding.tilDamageDescription
                    RequiredField.DATE -> "дату" to null
                    RequiredField.TIME -> "время" to null
                    RequiredField.DURATION -> "длительность" to binding.tilPlannedDuration
                    // The error goes on the hourly rate or the estimated cost, depending on the
                    // current pricing mode.
                    RequiredField.COST -> "стоимость" to if (viewModel.pricingMode.value == "hourly") binding.tilHourlyRate else binding.tilEstimatedCost
                }
                til?.error = "Обязательное поле"
                Toast.makeText(ctx, "Укажите $label", Toast.LENGTH_SHORT).show()
            }
            is SaveResult.InvalidSchedule -> MaterialAlertDialogBuilder(ctx).setTitle("Вне рабочего графика")
                .setMessage(r.message).setPositiveButton("OK", null).show()
            is SaveResult.CapacityWarning -> MaterialAlertDialogBuilder(ctx).setTitle("Загрузка мастера")
                .setMessage("В выбранный день (${r.plan.selectedDate}) свободно ${r.plan.availableSelectedDayMinutes} мин из ${r.plan.requestedMinutes}. Сохранить всё равно?")
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Сохранить") { _, _ -> viewModel.forceSave(scheduleAlarms(), sendSmsReminder()) }.show()
            is SaveResult.PlanningConflict -> MaterialAlertDialogBuilder(ctx).setTitle("Пересечение по времени")
                .setMessage(r.conflicts.joinToString("\n") { "№${it.requestNumber} ${it.carMake} ${it.startTime}–${it.endTime}" }).setPositiveButton("OK", null).show()
            is SaveResult.Success -> {
                Toast.makeText(ctx, "Заявка сохранена", Toast.LENGTH_SHORT).show()
                // Leaves the screen after a successful save.
                findNavController().navigateUp()
            }
            else -> Toast.makeText(ctx, "Не удалось сохранить заявку", Toast.LENGTH_SHORT).show()
        }
    }

    // ── Work items ──

    private fun setupWorkItems() {
        // Turntable zone ids are mapped to catalog codes through zoneElements, and ids not in the
        // map pass through unchanged.
        binding.inlineWorkCar.onZoneTapped = { zone -> pickWorkElements(setOf(zoneElements[zone] ?: zone)) }
        mapOf(binding.btnInlineViewLeft to DamageCarTurntableView.ViewAngle.LEFT, binding.btnInlineViewTop to DamageCarTurntableView.ViewAngle.TOP,
            binding.btnInlineViewRight to DamageCarTurntableView.ViewAngle.RIGHT).forEach { (b, a) -> b.setOnClickListener { binding.inlineWorkCar.setView(a) } }
        binding.btnInlineElement.setOnClickListener { pickWorkElements(emptySet()) }
        binding.btnInlineOtherElement.setOnClickListener { pickWorkElements(emptySet()) }
        // Opens the same element picker, but the work item gets the "complex" scope.
        binding.btnInlineComplex.setOnClickListener { pickWorkElements(emptySet(), scope = "complex") }
        // A whole-vehicle item skips element picking and has no elements.
        binding.btnInlineWholeVehicle.setOnClickListener { showWorkItemDialog(emptyList(), "whole_vehicle") }
        // The workshop's own services, refreshed from the server on a server account
        app.requestWorkRepository.observeCustomCatalog().asLiveData().observe(viewLifecycleOwner) { ownServices = it }
        // Only server accounts refresh from the server. The local list arrives through the
        // observer above.
        if (UserSession.isServerMode(app)) viewLifecycleOwner.lifecycleScope.launch { app.requestWorkRepository.refreshCatalog(app.apiService) }
        // The work order is made in the saved request's finance documents
        binding.btnCreateWorkOrder.visibility = if (viewModel.isEditMode) View.VISIBLE else View.GONE
        binding.btnCreateWorkOrder.setOnClickListener {
            // The finance screen is opened for this request's id. The button is visible only in
            // edit mode.
            findNavController().navigate(R.id.financeDocumentsFragment, bundleOf("finance_request_id" to viewModel.editRequestId))
        }
    }

    private fun pickWorkElements(preselected: Set<String>, scope: String = "single", existing: RequestWorkItem? = null) {
        val b = DialogUniversalElementPickerBinding.inflate(layoutInflater)
        val elements = UniversalServiceCatalog.elements
        // checked covers every catalog element by index and starts from the preselected codes.
        val checked = BooleanArray(elements.size) { elements[it].code in preselected }
        val direction = viewModel.serviceTypeCode.value.orEmpty()
        val profile = WorkshopProfilePrefs.get(requireContext())
        // The direction's own elements are listed first; "Редкие элементы" offers the rest
        val listed = profile.directionElementSettings[direction].orEmpty().let { own -> elements.indices.filter { elements[it].code in own } }
        // Every element not listed goes under "Редкие элементы".
        val rare = elements.indices - listed.toSet()
        // lateinit because summary and the listeners refer to the dialog before this method has
        // assigned it.
        lateinit var dialog: AlertDialog
        fun summary() {
            b.tvUniversalSelectedElements.text = elements.filterIndexed { i, _ -> checked[i] }.joinToString { it.name }
            // Position j in the dialog list is catalog index listed[j]. This keeps the visible
            // checkboxes in step when checks change from the turntable, rare elements or
            // complexes.
            listed.forEachIndexed { j, i -> dialog.listView?.setItemChecked(j, checked[i]) }
        }
        dialog = MaterialAlertDialogBuilder(requireContext()).setTitle("Выберите элементы").setView(b.root)
            .apply { if (listed.isNotEmpty()) setMultiChoiceItems(listed.map { elements[it].name }.toTypedArray(),
                BooleanArray(listed.size) { checked[listed[it]] }) { _, j, c -> checked[listed[j]] = c; summary() } }
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Далее") { _, _ -> showWorkItemDialog(elements.filterIndexed { i, _ -> checked[i] }, scope, existing) }
            .create()
        b.universalCarTurntable.onZoneTapped = { zone ->
            elements.indexOfFirst { it.code == (zoneElements[zone] ?: zone) }.takeIf { it >= 0 }?.let { checked[it] = !checked[it]; summary() }
        }
        b.btnRareElements.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext()).setTitle("Элементы")
                .setMultiChoiceItems(rare.map { elements[it].name }.toTypedArray(), BooleanArray(rare.size) { checked[rare[it]] }) { _, j, c -> checked[rare[j]] = c }
                .setPositiveButton("OK") { _, _ -> summary() }.show()
        }
        b.btnSavedElementComplexes.setOnClickListener {
            // Only complexes saved for the current direction are offered.
            val complexes = profile.directionComplexes.filter { it.directionCode == direction }
            if (complexes.isEmpty()) {
                Toast.makeText(requireContext(), "Нет сохранённых комплексов направления", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            MaterialAlertDialogBuilder(requireContext()).setTitle("Комплексы").setItems(complexes.map { it.name }.toTypedArray()) { _, j ->
                elements.forEachIndexed { i, e -> if (e.code in complexes[j].elementIds) checked[i] = true }
                summary()
            }.show()
        }
        // Direction element settings are keyed by direction code, so the button is disabled when
        // no direction is chosen.
        b.btnConfigureDirectionElements.isEnabled = direction.isNotBlank()
        b.btnConfigureDirectionElements.setOnClickListener {
            // Starts from the direction's current list.
            val own = BooleanArray(elements.size) { it in listed }
            MaterialAlertDialogBuilder(requireContext()).setTitle("Элементы направления")
                .setMultiChoiceItems(elements.map { it.name }.toTypedArray(), own) { _, i, c -> own[i] = c }
                .setNegativeButton("Отмена", null)
                .setPositiveButton("Сохранить") { _, _ ->
                    saveProfile { p -> p.copy(directionElementSettings = p.directionElementSettings + (direction to elements.filterIndexed { i, _ -> own[i] }.map { it.code })) }
                    // The picker opens again with the new list
                    dialog.dismiss()
                    // listed and rare are computed once per call, so the picker is rebuilt.
                    // Current checks and the edited item are kept.
                    pickWorkElements(elements.filterIndexed { i, _ -> checked[i] }.map { it.code }.toSet(), scope, existing)
                }.show()
        }
        dialog.show()
        // Runs after show so the dialog's list view exists, and the summary reflects the
        // preselection.
        summary()
    }

    private fun showWorkItemDialog(elements: List<VehicleElementOption>, scope: String, existing: RequestWorkItem? = null) {
        val b = DialogRequestWorkItemBinding.inflate(layoutInflater)
        val direction = viewModel.serviceTypeCode.value.orEmpty()
        // An empty direction or "mixed" accepts services of any group.
        fun inDirection(group: String) = direction.isBlank() || direction == "mixed" || group == direction
        // A catalog service must allow the scope and cover the group of every selected element;
        // with no elements, all() is true. Own services are filtered only by direction.
        val services = UniversalServiceCatalog.services.filter { s ->
            inDirection(s.groupCode) && scope in s.allowedScopes && elements.all { it.group in s.elementGroups }
        } + ownServices.filter { inDirection(it.groupCode) }.map { WorkServiceOption(it.code, it.name, it.groupCode) }
        // Keeps the edited item's service if it is still offered, otherwise takes the first one.
        // It is null when nothing fits.
        var service = services.firstOrNull { it.code == existing?.serviceCode } ?: services.firstOrNull()
        // Editing keeps the item's uid, so saving replaces it. A new item gets a random uid.
        val uid = existing?.clientUid ?: UUID.randomUUID().toString()
        b.tvSelectedWorkElements.text = elements.joinToString { it.name }.ifBlank { "Весь автомобиль" }
        b.tvWorkServiceName.text = service?.name.orEmpty()
        b.actvWorkScope.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, services.map { it.name }))
        b.actvWorkScope.setText(service?.name.orEmpty(), false)
        b.actvWorkScope.setOnItemClickListener { _, _, i, _ -> service = services[i]; b.tvWorkServiceName.text = services[i].name }
        b.etWorkDescription.setText(existing?.description.orEmpty())
        // The quantity defaults to 1.
        b.etWorkQuantity.setText(plain(existing?.quantity ?: 1.0))
        b.etWorkUnit.setText(existing?.unit ?: "шт.")
        b.etWorkUnitPrice.setText(existing?.unitPrice?.takeIf { it > 0 }?.let(::plain).orEmpty())
        // Photos are attached by uid, so they can be added before the item itself is saved.
        b.btnWorkPhotoBefore.setOnClickListener { workPhotoTarget = uid to "before"; workPhotoLauncher.launch("image/*") }
        b.btnWorkPhotoAfter.setOnClickListener { workPhotoTarget = uid to "after"; workPhotoLauncher.launch("image/*") }
        val dialog = MaterialAlertDialogBuilder(requireContext()).setTitle("Работа").setView(b.root)
            .setNegativeButton("Отмена", null).setPositiveButton("Сохранить", null).create()
        b.btnPickWorkElements.setOnClickListener {
            // Returns to the element picker. A new item is passed as a placeholder with the same
            // uid, so its photos stay linked.
            dialog.dismiss(); pickWorkElements(elements.map { it.code }.toSet(), scope, existing ?: RequestWorkItem(requestId = 0, clientUid = uid))
        }
        dialog.setOnShowListener {
            // The button is overridden so that a validation error keeps the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // A typed name that matches no service becomes the workshop's own service of the direction
                val typed = b.actvWorkScope.text.toString().trim()
                // The chosen service counts only if its name still matches the text. Otherwise a
                // case-insensitive name match is searched.
                val known = service?.takeIf { it.name == typed } ?: services.firstOrNull { it.name.equals(typed, true) }
                // A custom service gets a random code and the current direction as its group.
                val s = known ?: typed.takeIf { it.isNotEmpty() }?.let { WorkServiceOption("custom_${UUID.randomUUID()}", it, direction) }
                    ?: run { b.tilWorkScope.error = "Выберите услугу"; return@setOnClickListener }
                val price = money(b.etWorkUnitPrice.text.toString())
                // The price must be positive. Empty or unparsable text counts as 0.
                if (price <= 0) { b.tilWorkUnitPrice.error = "Укажите цену"; return@setOnClickListener }
                // A quantity of zero or less becomes 1. For quantity 2 and price 1500 the total is
                // 3000.
                val qty = money(b.etWorkQuantity.text.toString()).takeIf { it > 0 } ?: 1.0
                // The direction name is looked up in the catalog first, then in the workshop
                // profile.
                val dir = UniversalServiceCatalog.directions.firstOrNull { it.code == s.groupCode }
                    ?: WorkshopProfilePrefs.get(app).serviceDirections.orEmpty().firstOrNull { it.code == s.groupCode }?.let { ServiceDirection(it.code, it.name) }
                // Only a newly typed service on a server account is sent to the server, and it is
                // sent in the application scope.
                if (known == null && UserSession.isServerMode(app)) app.applicationScope.launch {
                    app.requestWorkRepository.createCustomService(app.apiService, CustomServiceCatalogBody(s.name, s.code, s.groupCode, dir?.name.orEmpty()))
                }
                val item = RequestWorkItem(
                    requestId = 0, clientUid = uid, serviceCode = s.code, serviceName = s.name,
                    directionCode = s.groupCode, directionName = dir?.name.orEmpty(), scope = scope,
                    elementIdsJson = org.json.JSONArray(elements.map { it.code }).toString(),
                    elementNamesJson = org.json.JSONArray(elements.map { it.name }).toString(),
                    description = b.etWorkDescription.text.toString().trim(), quantity = qty,
                    unit = b.etWorkUnit.text.toString().trim().ifBlank { "шт." }, unitPrice = price, totalPrice = qty * price
                )
                val items = viewModel.workItems.value.orEmpty()
                // An item with the same uid is replaced in place; otherwise the new item is
                // appended.
                viewModel.setWorkItems(if (items.any { it.clientUid == uid }) items.map { if (it.clientUid == uid) item else it } else items + item)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun renderWorkItems(items: List<RequestWorkItem>) {
        binding.cardWorkItemsSummary.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        // Shows the item count and the sum of all totals.
        binding.tvWorkItemsSummary.text = "Работы: ${items.size} · ${RequestCostDisplay.money(items.sumOf { it.totalPrice })}"
        // The rows are rebuilt from scratch on every change.
        binding.layoutWorkItemRows.removeAllViews()
        items.forEach { item ->
            val row = ItemRequestWorkSummaryBinding.inflate(layoutInflater, binding.layoutWorkItemRows, true)
            val photos = viewModel.workPhotos.value.orEmpty().count { it.workItemClientUid == item.clientUid }
            row.tvWorkItemDetails.text = "${item.serviceName}: ${plain(item.quantity)} ${item.unit} × ${plain(item.unitPrice)} = ${RequestCostDisplay.money(item.totalPrice)}" +
                (if (photos > 0) " · фото: $photos" else "")
            row.btnWorkItemMenu.setOnClickListener { v ->
                PopupMenu(requireContext(), v).apply {
                    menu.add("Изменить").setOnMenuItemClickListener {
                        // Broken JSON yields no codes, and the edit dialog then opens with no
                        // elements.
                        val codes = runCatching { org.json.JSONArray(item.elementIdsJson) }.getOrNull()
                        // The !! cannot fail, because the range is empty when codes is null.
                        val sel = (0 until (codes?.length() ?: 0)).map { codes!!.getString(it) }
                        // The elements come back in catalog order, not in the order they were
                        // saved.
                        showWorkItemDialog(UniversalServiceCatalog.elements.filter { it.code in sel }, item.scope, item); true
                    }
                    menu.add("Удалить").setOnMenuItemClickListener { viewModel.removeWorkItem(item.clientUid); true }
                }.show()
            }
        }
    }

    // ── Calendar ──

    private fun showCalendarPickerDialog() {
        val b = DialogDatePickerBinding.inflate(layoutInflater)
        val cal = b.calendarPicker
        // These references share mutable state between this method, the date listener and the two
        // collectors launched below.
        val selected = Ref.ObjectRef<CalendarDay?>().apply { element = viewModel.parseCalendarDay(viewModel.selectedDate.value.orEmpty()) }
        val pdrDays = Ref.ObjectRef<Set<CalendarDay>>().apply { element = emptySet() }
        val pdrDecorator = Ref.ObjectRef<DayViewDecorator?>()
        val workDayTypes = Ref.ObjectRef<Map<CalendarDay, String>>().apply { element = emptyMap() }
        val workDays = Ref.ObjectRef<Set<CalendarDay>>().apply { element = emptySet() }
        val scheduleDecorators = Ref.ObjectRef<List<DayViewDecorator>>().apply { element = emptyList() }
        val hintJob = Ref.ObjectRef<Job?>()
        val phone = viewModel.assignedEmployee.value.orEmpty()
        val executor = if (phone.isBlank()) "" else UserSession.getTeamMemberName(requireContext(), phone)
        val own = phone.isBlank() || phone == UserSession.getPhone(requireContext())
        // Opens the calendar on the current date and selects it.
        selected.element?.let { cal.setSelectedDate(it); cal.setCurrentDate(it) }
        val dialog = MaterialAlertDialogBuilder(requireContext()).setView(b.root).setNegativeButton("Отмена", null)
            .setPositiveButton("Выбрать") { _, _ ->
                selected.element?.let { viewModel.setDate(iso(it)) }
            }.create()
        cal.setOnDateChangedListener { _, day, on ->
            if (!on) return@setOnDateChangedListener
            selected.element = day
            showCalendarPickerDialogUpdateHint(own, workDayTypes, b.tvDateHint, b.tvCalendarScope, executor, hintJob, selected, pdrDays, day)
        }
        // The busy-dates collector always runs. The schedule collector runs only when
        // workScheduleEntries is not null.
        val jobs = listOf(viewLifecycleOwner.lifecycleScope.launch {
            collectPdrBusyDates(pdrDays, pdrDecorator, cal, selected, own, workDayTypes, b.tvDateHint, b.tvCalendarScope, executor, hintJob)
        }) + listOfNotNull(viewModel.workScheduleEntries?.let { entries ->
            viewLifecycleOwner.lifecycleScope.launch {
                collectScheduleDecorators(entries, this@NewRequestFragment, scheduleDecorators, workDayTypes, workDays, cal,
                    selected, own, b.tvDateHint, b.tvCalendarScope, executor, hintJob, pdrDays)
            }
        })
        // Stops the collectors and any pending hint load when the dialog closes, so they never
        // update a dismissed dialog.
        dialog.setOnDismissListener { jobs.forEach { it.cancel() }; hintJob.element?.cancel() }
        // Shows the hint for a preselected date before any tap.
        selected.element?.let { showCalendarPickerDialogUpdateHint(own, workDayTypes, b.tvDateHint, b.tvCalendarScope, executor, hintJob, selected, pdrDays, it) }
        dialog.show()
    }

    internal fun showCalendarPickerDialogUpdateHint(
        showMasterWorkSchedule: Boolean,
        workDayTypes: Ref.ObjectRef<Map<CalendarDay, String>>,
        tvDateHint: TextView,
        tvCalendarScope: TextView,
        executorName: String,
        hintJob: Ref.ObjectRef<Job?>,
        selectedCalendarDay: Ref.ObjectRef<CalendarDay?>,
        pdrDays: Ref.ObjectRef<Set<CalendarDay>>,
        day: CalendarDay
    ) {
        // The executor line is blank when no one is assigned.
        tvCalendarScope.text = if (executorName.isBlank()) "" else "Исполнитель: $executorName"
        val date = iso(day)
        // Gives the ISO date followed by optional notes, such as "<date> · есть заявки · ночная
        // смена".
        val base = buildList {
            add(date)
            if (day in pdrDays.element) add("есть заявки")
            // Shift types are shown only for the user's own schedule, meaning no executor or the
            // current user.
            if (showMasterWorkSchedule) workDayTypes.element[day]?.let { add(if (it == "night") "ночная смена" else "рабочий день по графику") }
        }.joinToString(" · ")
        tvDateHint.text = base
        // Cancels the load for a previously tapped day.
        hintJob.element?.cancel()
        hintJob.element = viewLifecycleOwner.lifecycleScope.launch {
            val load = viewModel.planningDayLoad(date) ?: return@launch
            // Writes the load only if the day is still selected, so a slow earlier load cannot
            // overwrite a newer hint.
            if (selectedCalendarDay.element == day) tvDateHint.text = "$base · занято ${load.bookedMinutes} из ${load.capacityMinutes} мин"
        }
    }

    /**
     * Adds 1 to the month, since the code treats CalendarDay months as zero-based, and gives
     * yyyy-MM-dd.
     */
    private fun iso(d: CalendarDay) = LocalDate.of(d.year, d.month + 1, d.day).toString()
    /**
     * 120 gives "2 ч", 90 gives "1 ч 30 мин", and 45 gives "45 мин".
     */
    private fun formatMinutes(m: Int) = if (m % 60 == 0) "${m / 60} ч" else if (m > 60) "${m / 60} ч ${m % 60} мин" else "$m мин"
    /**
     * Unparsable text counts as 0.0.
     */
    private fun money(s: String) = HourlyCompletionDialog.parseDecimalOrNull(s) ?: 0.0
    /**
     * 1500.0 gives "1500" and 1500.5 gives "1500.50". The format uses the default locale, so the
     * separator may be a comma.
     */
    private fun plain(v: Double) = if (v % 1.0 == 0.0) v.toLong().toString() else "%.2f".format(v)

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so later callbacks see null instead of a destroyed view.
        _binding = null
    }
}

/** Turntable zone ids that differ from UniversalServiceCatalog element codes. */
private val zoneElements = mapOf("bumper_f" to "front_bumper", "bumper_r" to "rear_bumper", "sill_l" to "left_sill", "sill_r" to "right_sill",
    "door_fl" to "front_left_door", "door_fr" to "front_right_door", "door_rl" to "rear_left_door", "door_rr" to "rear_right_door",
    "fender_fl" to "front_left_fender", "fender_fr" to "front_right_fender", "fender_rl" to "rear_left_fender", "fender_rr" to "rear_right_fender",
    "pillar_fl" to "left_a_pillar", "pillar_fr" to "right_a_pillar", "pillar_cl" to "left_b_pillar", "pillar_cr" to "right_b_pillar",
    "pillar_rl" to "left_c_pillar", "pillar_rr" to "right_c_pillar")
