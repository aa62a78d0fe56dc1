/*
 * Shows one client's profile: editable identity fields, a collapsible garage of vehicles, request
 * counters and a filterable request history with a detail card. onViewCreated asks the view model
 * to load the client id from the navigation args, wires every listener, then observes the view
 * model's client, vehicles, stats, requests, editing flag and save result, and each observer
 * redraws its own section. Editing is a mode driven by viewModel.isEditing: its observer unlocks
 * identity fields, dims and disables the rest of the screen through setSubtreeInteraction, and
 * swaps the action buttons. A vehicle picked while editing waits in pendingVehicleSelection until
 * save or cancel. Garage changes and successful saves start a server sync, and read-only mode
 * blocks each change with a toast.
 */
package com.garrofen.ui.clientprofile

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientTypes
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.databinding.FragmentClientProfileBinding
import com.garrofen.ui.common.VehiclePickerDialog
import com.garrofen.util.AccessManager
import com.garrofen.util.ClientContactActions
import com.garrofen.util.DamageConstructorSummary
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.ServerDataSyncHelper
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.WeakHashMap
import kotlinx.coroutines.launch

class ClientProfileFragment : Fragment() {

    /**
     * Each filter maps to a group of statuses in renderHistory: PLANNED is planned only,
     * IN_PROGRESS also takes PAUSED, DONE also takes CLOSED. DRAFT and CANCELLED requests appear
     * only under ALL.
     */
    private enum class HistoryFilter {
        ALL,
        PLANNED,
        IN_PROGRESS,
        DONE
    }

    /**
     * Snapshot of a view's interaction flags, taken before setSubtreeInteraction disables the
     * view, so the exact prior values can be put back later.
     */
    private data class InteractionState(
        val enabled: Boolean,
        val clickable: Boolean,
        val longClickable: Boolean,
        val focusable: Boolean,
        val focusableInTouchMode: Boolean
    )

    /**
     * Re-evaluated on every access and needs an attached context, so it can change between calls.
     */
    private val isReadOnlyMode: Boolean
        get() = AccessManager.isExpiredAdminReadOnly(requireContext())

    private var _binding: FragmentClientProfileBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    private val args: ClientProfileFragmentArgs by navArgs()

    /**
     * The factory takes three repositories from the application object, so the activity's
     * application must be PDRApplication or the cast throws.
     */
    private val viewModel: ClientProfileViewModel by viewModels {
        val app = requireActivity().application as PDRApplication
        ViewModelFactory {
            ClientProfileViewModel(
                app.clientRepository,
                app.requestRepository,
                app.clientVehicleRepository
            )
        }
    }

    private lateinit var historyAdapter: ClientRequestsAdapter
    /**
     * Last request list from the view model, unsorted; renderHistory sorts and filters a fresh
     * copy on every call.
     */
    private var allHistoryRequests: List<RepairRequest> = emptyList()
    private var historyFilter: HistoryFilter = HistoryFilter.ALL
    /**
     * Id of the request shown in the detail card, or null while the card is hidden.
     */
    private var selectedRequestId: Long? = null
    /**
     * Set while renderClientIdentity checks a toggle button from code, so the toggle listener
     * ignores that change.
     */
    private var applyingClientType = false
    /**
     * Compared with "LEGAL" to decide whether the legal-detail card is shown and whether its
     * fields unlock.
     */
    private var selectedClientType: String = "INDIVIDUAL"
    private var garageExpanded = false
    /**
     * Weak keys let views dropped by removeAllViews or onDestroyView leave the map without
     * explicit cleanup.
     */
    private val interactionStates = WeakHashMap<View, InteractionState>()
    /**
     * Cleared when editing starts, on cancel and on a successful save. While it is set during
     * editing, renderGarage leaves the car field alone.
     */
    private var pendingVehicleSelection: ClientVehicle? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentClientProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the garage expansion survives recreation; the history filter and the selected
        // request start fresh.
        garageExpanded = savedInstanceState?.getBoolean(KEY_GARAGE_EXPANDED, false) ?: false
        binding.btnBack.setOnClickListener { findNavController().navigateUp() }

        // Observers are attached later in this method, but LiveData hands its current value to a
        // newly active observer, so no loaded data is missed.
        viewModel.load(args.clientId)
        setupHistoryList()
        setupHistoryFilters()
        setupSelectedRequestCard()
        setupEditButtons()
        setupClientTypeSelector()
        setupClientContactActions()
        setupFinanceDocuments()
        setupGarage()
        observeViewModel()
    }

    private fun setupFinanceDocuments() {
        binding.btnFinanceDocuments.setOnClickListener {
            // The client id goes in a plain bundle under "finance_client_id", not through
            // generated navigation args.
            val b = Bundle().apply { putLong("finance_client_id", args.clientId) }
            findNavController().navigate(R.id.action_clientProfile_to_finance_documents, b)
        }
    }

    private fun setupClientContactActions() {
        binding.btnCallClient.setOnClickListener {
            // Does nothing until the client has loaded.
            viewModel.client.value?.let { ClientContactActions.openDialer(requireContext(), it.phoneNumber) }
        }
        binding.btnSmsClient.setOnClickListener {
            viewModel.client.value?.let { ClientContactActions.openSms(requireContext(), it.phoneNumber) }
        }
    }

    private fun setupHistoryList() {
        historyAdapter = ClientRequestsAdapter { request ->
            showSelectedRequest(request)
        }
        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.isNestedScrollingEnabled = true
        binding.rvHistory.setHasFixedSize(false)
        binding.rvHistory.adapter = historyAdapter
    }

    private fun setupHistoryFilters() {
        binding.cardStatTotal.setOnClickListener { applyHistoryFilter(HistoryFilter.ALL) }
        binding.cardStatPlanned.setOnClickListener { applyHistoryFilter(HistoryFilter.PLANNED) }
        binding.cardStatInProgress.setOnClickListener { applyHistoryFilter(HistoryFilter.IN_PROGRESS) }
        binding.cardStatDone.setOnClickListener { applyHistoryFilter(HistoryFilter.DONE) }
    }

    private fun setupSelectedRequestCard() {
        // Closing clears only the selection; the list keeps its filter and data.
        binding.btnSelectedRequestClose.setOnClickListener {
            selectedRequestId = null
            binding.cardSelectedRequest.visibility = View.GONE
        }
        binding.btnSelectedRequestEdit.setOnClickListener {
            // Nothing happens when no request is selected; otherwise the request editor opens with
            // the id under "edit_request_id".
            val id = selectedRequestId ?: return@setOnClickListener
            val bundle = Bundle().apply { putLong("edit_request_id", id) }
            findNavController().navigate(R.id.newRequestFragment, bundle)
        }
    }

    private fun applyHistoryFilter(filter: HistoryFilter) {
        historyFilter = filter
        renderHistory()
    }

    private fun renderHistory() {
        // Newest first by scheduledDate, ties broken by createdAt, then requestId. Both dates are
        // strings, so the order is by text, which matches time order only while both use the same
        // ISO layout.
        val sorted = allHistoryRequests.sortedWith(
            compareByDescending<RepairRequest> { it.scheduledDate }
                .thenByDescending { it.createdAt }
                .thenByDescending { it.requestId }
        )
        // Status groups for each filter; sorting happens before filtering, so each subset keeps
        // the same order.
        val filtered = when (historyFilter) {
            HistoryFilter.ALL -> sorted
            HistoryFilter.PLANNED -> sorted.filter { it.status == RequestStatus.PLANNED }
            HistoryFilter.IN_PROGRESS -> sorted.filter {
                it.status == RequestStatus.IN_PROGRESS || it.status == RequestStatus.PAUSED
            }
            HistoryFilter.DONE -> sorted.filter {
                it.status == RequestStatus.DONE || it.status == RequestStatus.CLOSED
            }
        }
        historyAdapter.updateData(filtered)
        // The text tells "no requests at all" apart from "none match this filter".
        binding.tvNoHistory.text = if (allHistoryRequests.isEmpty()) {
            "Заявок пока нет"
        } else {
            "Заявок по фильтру нет"
        }
        binding.tvNoHistory.visibility =
            if (filtered.isEmpty()) View.VISIBLE else View.GONE
        binding.rvHistory.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE

        val selectedId = selectedRequestId
        // Hides the detail card when a filter change or data refresh leaves the selected request
        // outside the visible list.
        if (selectedId != null && filtered.none { it.requestId == selectedId }) {
            selectedRequestId = null
            binding.cardSelectedRequest.visibility = View.GONE
        }
    }

    /**
     * Called from the adapter when a row is tapped; fills and shows the detail card.
     */
    private fun showSelectedRequest(req: RepairRequest) {
        selectedRequestId = req.requestId
        val isDraft = req.status == RequestStatus.DRAFT
        // Drafts with a positive draftNumber show "D-n"; otherwise a positive requestNumber shows
        // "#n"; otherwise a generic label. A draft with draftNumber 0 and requestNumber 12 shows
        // "#12".
        val requestNumberText = when {
            isDraft && req.draftNumber > 0 -> "D-${req.draftNumber}"
            req.requestNumber > 0 -> "#${req.requestNumber}"
            else -> "Заявка"
        }
        binding.tvSelectedRequestTitle.text = requestNumberText
        binding.tvSelectedRequestStatus.text = req.status.displayName
        val carMake = req.carMake?.takeIf { it.isNotBlank() } ?: "Без авто"
        binding.tvSelectedRequestAuto.text = "Авто: $carMake"
        val description = DamageConstructorSummary.visibleDescription(req.damageDescription)
            .takeIf { it.isNotBlank() } ?: "Описание не заполнено"
        binding.tvSelectedRequestDescription.text = "Описание: $description"
        binding.tvSelectedRequestCost.text = "Стоимость: " + RequestCostDisplay.listText(req)
        // Drafts show when they were created (first ten characters of createdAt); other requests
        // show the scheduled date and slot, with a dash for a blank slot.
        binding.tvSelectedRequestDate.text = if (isDraft) {
            "Создан: ${formatDate(req.createdAt.take(10))}"
        } else {
            "Ремонт: ${formatDate(req.scheduledDate)} в ${req.scheduledTimeSlot.ifBlank { "—" }}"
        }

        // statusColors returns resource ids, resolved here into a background tint and a text
        // colour.
        val (statusBg, statusText) = statusColors(req.status)
        binding.tvSelectedRequestStatus.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), statusBg)
        binding.tvSelectedRequestStatus.setTextColor(
            ContextCompat.getColor(requireContext(), statusText)
        )

        val role = UserSession.getRole(requireContext())
        // Role NONE gets the same rights as ADMIN here.
        val isAdmin = role == UserSession.Role.ADMIN || role == UserSession.Role.NONE
        // DONE and CLOSED are never editable. CANCELLED is editable only for admin-like roles, and
        // every other status is editable.
        val canEdit = req.status != RequestStatus.DONE &&
            req.status != RequestStatus.CLOSED &&
            (req.status != RequestStatus.CANCELLED || isAdmin)
        binding.btnSelectedRequestEdit.visibility = if (canEdit) View.VISIBLE else View.GONE
        binding.cardSelectedRequest.visibility = View.VISIBLE

        // Принудительно прокручиваем страницу, чтобы карточка деталей была видна
        binding.cardSelectedRequest.post {
            // post runs after the next layout pass, so the card's top is measured after it has
            // turned visible.
            binding.root.smoothScrollTo(0, binding.cardSelectedRequest.top)
        }
    }

    /**
     * Blank input shows a dash. Otherwise the first ten characters are parsed as an ISO date and
     * printed with the Russian month name. A time suffix is dropped before parsing, and text that
     * fails to parse is returned unchanged.
     */
    private fun formatDate(value: String): String {
        if (value.isBlank()) return "—"
        return runCatching {
            LocalDate.parse(value.take(10))
                .format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("ru")))
        }.getOrDefault(value)
    }

    /**
     * Used as an expression, so every status needs a branch; DRAFT shares the planned colours and
     * CLOSED shares the done colours.
     */
    private fun statusColors(status: RequestStatus): Pair<Int, Int> = when (status) {
        RequestStatus.DRAFT,
        RequestStatus.PLANNED -> R.color.status_planned_bg to R.color.status_planned_text
        RequestStatus.IN_PROGRESS -> R.color.status_in_progress_bg to R.color.status_in_progress_text
        RequestStatus.PAUSED -> R.color.status_paused_bg to R.color.status_paused_text
        RequestStatus.DONE,
        RequestStatus.CLOSED -> R.color.status_done_bg to R.color.status_done_text
        RequestStatus.CANCELLED -> R.color.status_cancelled_bg to R.color.status_cancelled_text
    }

    private fun setupEditButtons() {
        binding.btnEdit.setOnClickListener {
            // Each mutating button checks read-only mode itself and shows the access message
            // instead of acting.
            if (isReadOnlyMode) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // A new edit session drops any vehicle picked in an earlier one.
            pendingVehicleSelection = null
            viewModel.startEditing()
        }

        binding.btnSave.setOnClickListener {
            if (isReadOnlyMode) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The previous error is cleared first, so a corrected email does not keep the old
            // message.
            binding.tilClientEmail.error = null
            val clientInput = readClientInput()
            // The email is checked only for legal entities and only when non-blank. The trimmed
            // text is matched, but the untrimmed input is passed on.
            if (clientInput.isLegalEntity &&
                clientInput.email.isNotBlank() &&
                !Patterns.EMAIL_ADDRESS.matcher(clientInput.email.trim()).matches()
            ) {
                binding.tilClientEmail.error = "Введите корректный email или оставьте поле пустым"
                binding.etClientEmail.requestFocus()
                return@setOnClickListener
            }
            // The car text is never typed by hand; it holds the garage's primary vehicle or the
            // picker's choice.
            val carMake = binding.etCarMake.text?.toString().orEmpty()
            // The outcome arrives through the saveResult observer, not as a return value.
            viewModel.saveChanges(clientInput, carMake, pendingVehicleSelection)
        }

        binding.btnCancelEdit.setOnClickListener {
            pendingVehicleSelection = null
            // The client observer skips redrawing while editing, so after cancel the fields are
            // refilled here from the stored client, discarding typed text.
            viewModel.cancelEditing()
            binding.tilClientEmail.error = null
            viewModel.client.value?.let { renderClientIdentity(it) }
        }

        binding.btnDelete.setOnClickListener {
            if (isReadOnlyMode) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Удалить клиента?")
                .setMessage("Все заявки этого клиента также будут удалены.")
                .setPositiveButton("Удалить") { _, _ ->
                    viewModel.deleteClient(requireContext().applicationContext) {
                        findNavController().popBackStack()
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }

        binding.btnBack.setOnClickListener {
            findNavController().popBackStack()
        }

        binding.btnCreateRequest.setOnClickListener {
            if (isReadOnlyMode) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val bundle = Bundle().apply {
                // The new request screen receives this client's id under "client_id".
                putLong("client_id", args.clientId)
            }
            findNavController().navigate(R.id.newRequestFragment, bundle)
        }
    }

    private fun setupClientTypeSelector() {
        // Uncheck events are ignored, as are checks made from renderClientIdentity. Any checked
        // button other than the legal one means INDIVIDUAL.
        binding.clientTypeToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked || applyingClientType) return@addOnButtonCheckedListener
            applyClientType(
                if (checkedId == R.id.btn_client_type_legal) {
                    "LEGAL"
                } else {
                    "INDIVIDUAL"
                }
            )
        }
    }

    private fun applyClientType(type: String) {
        // The normalized value is stored, and the comparison below uses it.
        selectedClientType = ClientTypes.normalize(type)
        val isLegal = selectedClientType == "LEGAL"
        binding.cardLegalDetails.visibility = if (isLegal) View.VISIBLE else View.GONE
        binding.tilName.hint = if (isLegal) {
            "Наименование организации"
        } else {
            "ФИО"
        }

        // Which legal fields unlock depends on the type, so switching type during editing
        // reapplies both the dimming and the field locks.
        if (viewModel.isEditing.value == true) {
            applyEditingVisualState(true)
            setIdentityFieldsEditable(editing = true)
        }
    }

    private fun renderClientIdentity(client: Client) {
        // The flag brackets the programmatic check so the listener skips it; applyClientType is
        // then called once, directly.
        applyingClientType = true
        selectedClientType = client.normalizedClientType
        binding.clientTypeToggle.check(
            if (client.isLegalEntity) R.id.btn_client_type_legal else R.id.btn_client_type_individual
        )
        applyingClientType = false
        applyClientType(selectedClientType)

        binding.etName.setText(client.fullName)
        binding.etPhone.setText(client.phoneNumber)
        binding.etClientContactPerson.setText(client.contactPerson)
        binding.etClientEmail.setText(client.email)
        binding.etClientInn.setText(client.inn)
        binding.etClientKpp.setText(client.kpp)
        binding.etClientOgrn.setText(client.ogrn)
        binding.etClientLegalAddress.setText(client.legalAddress)
        binding.etClientActualAddress.setText(client.actualAddress)
        binding.etClientBankDetails.setText(client.bankDetails)
        // Prefers the primary vehicle from the current garage list and falls back to the client's
        // carMake when there is no list or no primary.
        val primaryVehicleText = viewModel.vehicles.value?.firstOrNull { it.isPrimary }?.displayName
            ?: client.carMake
        binding.etCarMake.setText(primaryVehicleText)
    }

    /**
     * Null editor text becomes an empty string and values are not trimmed. Legal fields are read
     * even for individual clients.
     */
    private fun readClientInput(): ClientInput = ClientInput(
        clientType = selectedClientType,
        fullName = binding.etName.text?.toString().orEmpty(),
        phoneNumber = binding.etPhone.text?.toString().orEmpty(),
        email = binding.etClientEmail.text?.toString().orEmpty(),
        contactPerson = binding.etClientContactPerson.text?.toString().orEmpty(),
        inn = binding.etClientInn.text?.toString().orEmpty(),
        kpp = binding.etClientKpp.text?.toString().orEmpty(),
        ogrn = binding.etClientOgrn.text?.toString().orEmpty(),
        legalAddress = binding.etClientLegalAddress.text?.toString().orEmpty(),
        actualAddress = binding.etClientActualAddress.text?.toString().orEmpty(),
        bankDetails = binding.etClientBankDetails.text?.toString().orEmpty()
    )

    /**
     * Fields stay enabled so their text keeps its normal look, while focus, clicks, long clicks
     * and the cursor follow the flag. Locking also clears focus, so no keyboard stays attached to
     * a locked field.
     */
    private fun setIdentityFieldsEditable(editing: Boolean) {
        fun EditText.configure(enabled: Boolean) {
            isEnabled = true
            isFocusable = enabled
            isFocusableInTouchMode = enabled
            isClickable = enabled
            isLongClickable = enabled
            isCursorVisible = enabled
            if (!enabled) clearFocus()
        }

        binding.etName.configure(editing)
        binding.etPhone.configure(editing)
        // Legal-detail fields unlock only when editing a client of type LEGAL.
        val legalEditable = editing && selectedClientType == "LEGAL"
        listOf(
            binding.etClientContactPerson,
            binding.etClientEmail,
            binding.etClientInn,
            binding.etClientKpp,
            binding.etClientOgrn,
            binding.etClientLegalAddress,
            binding.etClientActualAddress,
            binding.etClientBankDetails
        ).forEach { it.configure(legalEditable) }
        binding.clientTypeToggle.isEnabled = editing
        binding.btnClientTypeIndividual.isEnabled = editing
        binding.btnClientTypeLegal.isEnabled = editing
    }

    private fun setupGarage() {
        // Expanding or collapsing the garage is ignored while editing.
        val toggleGarage = {
            if (viewModel.isEditing.value != true) {
                garageExpanded = !garageExpanded
                applyGarageExpandedState()
            }
        }
        binding.layoutGarageHeader.setOnClickListener { toggleGarage() }
        binding.ivGarageToggle.setOnClickListener { toggleGarage() }
        // Applies the restored expansion state right away, before any data arrives.
        applyGarageExpandedState()

        // The car field never takes focus or typing; it opens the picker in edit mode.
        binding.etCarMake.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isCursorVisible = false
            isClickable = false
            hint = null
        }
        binding.tilCarMake.helperText = "Основной автомобиль выбирается в гараже"
        // Outside edit mode, tapping the car field does nothing.
        val openPrimaryPicker: () -> Unit = {
            if (viewModel.isEditing.value == true) {
                openVehiclePickerForEditing()
            }
        }
        binding.etCarMake.setOnClickListener { openPrimaryPicker() }
        binding.tilCarMake.setOnClickListener { openPrimaryPicker() }
        binding.btnAddVehicle.setOnClickListener {
            if (isReadOnlyMode) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val app = requireActivity().application as PDRApplication
            // The chosen catalog vehicle goes to the view model, and a sync starts once it reports
            // completion.
            VehiclePickerDialog.showCatalog(
                fragment = this,
                catalogRepository = app.vehicleCatalogRepository,
                title = "Добавить автомобиль в гараж"
            ) { vehicle ->
                viewModel.addVehicle(vehicle) { requestImmediateServerSync() }
            }
        }
    }

    private fun requestImmediateServerSync() {
        // Callbacks may arrive after the fragment is detached or its view destroyed, so it bails
        // out then. The coroutine runs in the view lifecycle scope and is cancelled when the view
        // is destroyed.
        if (!isAdded || _binding == null) return
        val app = requireActivity().application as PDRApplication
        viewLifecycleOwner.lifecycleScope.launch {
            ServerDataSyncHelper.syncEssentialData(requireContext().applicationContext, app)
        }
    }

    private fun openVehiclePickerForEditing() {
        if (viewModel.isEditing.value != true) return
        val app = requireActivity().application as PDRApplication
        // The picker offers the garage or the catalog. The chosen vehicle is tied to this client
        // but only displayed until Save passes it to saveChanges.
        VehiclePickerDialog.showGarageOrCatalog(
            fragment = this,
            catalogRepository = app.vehicleCatalogRepository,
            garage = viewModel.vehicles.value.orEmpty(),
            title = "Выберите автомобиль клиента"
        ) { selected ->
            pendingVehicleSelection = selected.copy(clientId = args.clientId)
            // Falls back from displayName to makeName to a generic label.
            binding.etCarMake.setText(selected.displayName.ifBlank { selected.makeName.ifBlank { "Автомобиль" } })
        }
    }

    private fun applyGarageExpandedState() {
        binding.layoutGarageList.visibility = if (garageExpanded) View.VISIBLE else View.GONE
        // The arrow points one way when expanded (270°) and the other when collapsed (90°).
        binding.ivGarageToggle.rotation = if (garageExpanded) 270f else 90f
        binding.ivGarageToggle.contentDescription = if (garageExpanded) {
            "Свернуть гараж клиента"
        } else {
            "Развернуть гараж клиента"
        }
    }

    private fun renderGarage(vehicles: List<ClientVehicle>) {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        // Russian plural rules: a count ending in 1 but not 11 uses the singular, for example 21;
        // one ending in 2–4 but not 12–14 uses the second form, for example 23; the rest, such as
        // 5, 11 and 12, use the third.
        binding.tvGarageSummary.text = when {
            vehicles.isEmpty() -> "Автомобилей нет"
            vehicles.size % 10 == 1 && vehicles.size % 100 != 11 -> "${vehicles.size} автомобиль"
            vehicles.size % 10 in 2..4 && vehicles.size % 100 !in 12..14 -> "${vehicles.size} автомобиля"
            else -> "${vehicles.size} автомобилей"
        }
        // Rows are rebuilt from scratch on each emission of the vehicle list.
        binding.layoutGarageList.removeAllViews()

        vehicles.forEach { vehicle ->
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                // Converts dp to pixels with the screen density; at density 2.0, 12 dp becomes 24
                // px.
                setPadding((12 * dp).toInt(), (10 * dp).toInt(), (12 * dp).toInt(), (10 * dp).toInt())
                background = ContextCompat.getDrawable(ctx, R.drawable.bg_request_actions_surface)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = (8 * dp).toInt() }
            }
            // Local helper: called as a function it converts dp to pixels, while inside it the
            // name refers to the Float density.
            fun dp(value: Int): Int = (value * dp).toInt()

            row.addView(TextView(ctx).apply {
                text = buildString {
                    append(vehicle.displayName.ifBlank { vehicle.makeName.ifBlank { "Автомобиль" } })
                    if (vehicle.isPrimary) append("  • основной")
                }
                textSize = 15f
                setTypeface(typeface, Typeface.BOLD)
            })

            // Non-blank plate, VIN and colour are joined with bullets; the line is added only when
            // at least one exists.
            val details = listOfNotNull(
                vehicle.registrationPlate.takeIf { it.isNotBlank() }?.let { "Госномер: $it" },
                vehicle.vin.takeIf { it.isNotBlank() }?.let { "VIN: $it" },
                vehicle.color.takeIf { it.isNotBlank() }?.let { "Цвет: $it" }
            ).joinToString(" • ")
            if (details.isNotBlank()) {
                row.addView(TextView(ctx).apply {
                    text = details
                    textSize = 12f
                    setPadding(0, dp(3), 0, dp(4))
                })
            }

            // In read-only mode rows get no buttons at all.
            if (!isReadOnlyMode) {
                val compactButtons = LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.END
                    setPadding(0, dp(6), 0, 0)
                }
                // The primary vehicle gets no "make primary" button. That button takes the spare
                // width by weight, and the delete button has a fixed width: 96 dp when alone, 88
                // dp beside it.
                if (!vehicle.isPrimary) {
                    compactButtons.addView(
                        compactButton(ctx, dp, "Сделать основным").apply {
                            setOnClickListener {
                                viewModel.setPrimaryVehicle(vehicle) { requestImmediateServerSync() }
                            }
                        },
                        LinearLayout.LayoutParams(0, dp(40), 1f).apply { marginEnd = dp(6) }
                    )
                }
                compactButtons.addView(
                    compactButton(ctx, dp, "Удалить").apply {
                        setOnClickListener {
                            // Deletion asks for confirmation first, titled with the vehicle's
                            // displayName or makeName.
                            MaterialAlertDialogBuilder(ctx)
                                .setTitle("Удалить автомобиль?")
                                .setMessage(vehicle.displayName.ifBlank { vehicle.makeName })
                                .setPositiveButton("Удалить") { _, _ ->
                                    viewModel.deleteVehicle(vehicle) { requestImmediateServerSync() }
                                }
                                .setNegativeButton("Отмена", null)
                                .show()
                        }
                    },
                    LinearLayout.LayoutParams(dp(if (vehicle.isPrimary) 96 else 88), dp(40))
                )
                row.addView(compactButtons)
            }
            binding.layoutGarageList.addView(row)
        }

        // Falls back to the first vehicle when none is marked primary.
        val primary = vehicles.firstOrNull { it.isPrimary } ?: vehicles.firstOrNull()
        // Overwrites the car field unless an unsaved pick exists during editing, so a pending
        // choice survives garage refreshes.
        if (viewModel.isEditing.value != true || pendingVehicleSelection == null) {
            // Uses the primary vehicle's name, else the client's carMake, else empty text.
            binding.etCarMake.setText(primary?.displayName ?: viewModel.client.value?.carMake.orEmpty())
        }
        // Fresh rows are created enabled and fully opaque, so while editing the dimming and locks
        // are applied again to cover them.
        if (viewModel.isEditing.value == true) applyEditingVisualState(true)
    }

    /**
     * Material buttons keep minimum sizes by default; zeroing them lets the button fit a 40 dp row
     * and narrow widths, with long text cut by an ellipsis.
     */
    private fun compactButton(
        context: Context,
        density: Float,
        text: String
    ): MaterialButton = MaterialButton(context).apply {
        this.text = text
        isAllCaps = false
        textSize = 11f
        maxLines = 1
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
        minWidth = 0
        minimumWidth = 0
        minHeight = 0
        minimumHeight = 0
        setPadding((8 * density).toInt(), 0, (8 * density).toInt(), 0)
    }

    // Disables a whole view subtree, remembering each view's original interaction flags to restore later
    private fun setSubtreeInteraction(root: View, enabled: Boolean) {
        if (!enabled) {
            // putIfAbsent keeps the first snapshot, so disabling an already disabled view does not
            // record the disabled flags as its originals.
            interactionStates.putIfAbsent(
                root,
                InteractionState(
                    enabled = root.isEnabled,
                    clickable = root.isClickable,
                    longClickable = root.isLongClickable,
                    focusable = root.isFocusable,
                    focusableInTouchMode = root.isFocusableInTouchMode
                )
            )
            root.isEnabled = false
            root.isClickable = false
            root.isLongClickable = false
            root.isFocusable = false
            root.isFocusableInTouchMode = false
            if (root is ViewGroup) {
                for (index in 0 until root.childCount) {
                    setSubtreeInteraction(root.getChildAt(index), false)
                }
            }
        } else {
            // Children are restored before their parent, mirroring the recursive disable.
            if (root is ViewGroup) {
                for (index in 0 until root.childCount) {
                    setSubtreeInteraction(root.getChildAt(index), true)
                }
            }
            // A view with no snapshot was never disabled here and is left untouched; a view that
            // was already disabled before gets those flags back.
            interactionStates.remove(root)?.let { state ->
                root.isEnabled = state.enabled
                root.isClickable = state.clickable
                root.isLongClickable = state.longClickable
                root.isFocusable = state.focusable
                root.isFocusableInTouchMode = state.focusableInTouchMode
            }
        }
    }

    /**
     * Sections outside the identity form are dimmed to 0.32 alpha and made non-interactive while
     * editing, and restored to full alpha and their saved flags afterwards.
     */
    private fun applyEditingVisualState(editing: Boolean) {
        val nonEditingViews = listOf(
            binding.layoutClientActions,
            binding.cardGarage,
            binding.cardClientStats,
            binding.tvHistoryTitle,
            binding.tvNoHistory,
            binding.rvHistory,
            binding.cardSelectedRequest,
            binding.btnCreateRequest,
            binding.btnDelete
        )
        val targetAlpha = if (editing) 0.32f else 1f
        nonEditingViews.forEach { view ->
            view.alpha = targetAlpha
            setSubtreeInteraction(view, enabled = !editing)
        }
        // The legal card stays opaque and interactive outside editing or when editing a legal
        // client; while editing an individual it is dimmed and locked.
        val legalFieldsEditable = editing && selectedClientType == "LEGAL"
        binding.cardLegalDetails.alpha = when {
            !editing -> 1f
            legalFieldsEditable -> 1f
            else -> 0.32f
        }
        setSubtreeInteraction(binding.cardLegalDetails, enabled = !editing || legalFieldsEditable)
    }

    private fun observeViewModel() {
        viewModel.client.observe(viewLifecycleOwner) { client ->
            if (client == null) return@observe
            // Initials come from the first letters of the first two space-separated words, for
            // example "ivan petrov sidorov" gives "IP". A double space yields an empty part that
            // counts toward the two but adds no letter.
            val parts = client.displayName.split(" ").take(2)
            binding.tvAvatar.text = parts.mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("")
            // Skipped while editing, so a refresh does not overwrite what the user is typing.
            if (viewModel.isEditing.value != true) {
                renderClientIdentity(client)
            }
            val typeLabel = if (client.isLegalEntity) {
                "Юр. лицо"
            } else {
                "Физ. лицо"
            }
            binding.tvCreatedAt.text =
                typeLabel + " • с " + DisplayDateFormatter.dateTime(client.createdAt)
            // The call and SMS actions are hidden when the client has no phone number.
            binding.layoutClientActions.visibility = if (client.phoneNumber.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        viewModel.vehicles.observe(viewLifecycleOwner) { vehicles ->
            renderGarage(vehicles)
        }

        viewModel.stats.observe(viewLifecycleOwner) { stats ->
            binding.tvStatTotal.text = stats.total.toString()
            binding.tvStatPlanned.text = stats.planned.toString()
            binding.tvStatInProgress.text = stats.inProgress.toString()
            binding.tvStatDone.text = stats.done.toString()
        }

        // Keeps the full list so later filter taps can re-filter without new data.
        viewModel.requests.observe(viewLifecycleOwner) { requests ->
            allHistoryRequests = requests
            renderHistory()
        }

        viewModel.isEditing.observe(viewLifecycleOwner) { editing ->
            val readOnly = isReadOnlyMode
            // In read-only mode an editing state from the view model is treated as not editing.
            val editable = editing == true && !readOnly
            setIdentityFieldsEditable(editing = editable)
            // The car field never takes focus; it is clickable only in edit mode, where a tap
            // opens the picker.
            binding.etCarMake.apply {
                isEnabled = true
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = editable
                isLongClickable = false
                isCursorVisible = false
            }
            binding.tilCarMake.isClickable = editable
            binding.tilCarMake.helperText = if (editable) {
                "Нажмите, чтобы выбрать автомобиль"
            } else {
                "Основной автомобиль выбирается в гараже"
            }
            applyEditingVisualState(editing = editable)
            setIdentityFieldsEditable(editing = editable)

            // Edit and delete hide in edit mode and in read-only mode; save and cancel show only
            // in edit mode.
            binding.btnEdit.visibility = if (editable || readOnly) View.GONE else View.VISIBLE
            binding.btnDelete.visibility = if (editable || readOnly) View.GONE else View.VISIBLE
            binding.btnSave.visibility = if (editable) View.VISIBLE else View.GONE
            binding.btnCancelEdit.visibility = if (editable) View.VISIBLE else View.GONE
            binding.btnCreateRequest.visibility = if (readOnly) View.GONE else View.VISIBLE
            binding.btnAddVehicle.visibility = if (readOnly) View.GONE else View.VISIBLE
        }

        viewModel.saveResult.observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            when (result) {
                is ClientProfileViewModel.SaveResult.Success -> {
                    // A successful save drops the pending vehicle pick, confirms with a toast and
                    // starts a server sync.
                    pendingVehicleSelection = null
                    Toast.makeText(requireContext(), "Данные сохранены", Toast.LENGTH_SHORT).show()
                    requestImmediateServerSync()
                }
                is ClientProfileViewModel.SaveResult.ValidationError -> {
                    Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
                }
            }
            // Clearing the result keeps it from being shown again when an observer re-attaches,
            // for example after the view is recreated.
            viewModel.clearSaveResult()
        }
    }

    companion object {
        private const val KEY_GARAGE_EXPANDED = "client_profile_garage_expanded"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved here so onViewCreated can restore the garage's expanded state after recreation.
        outState.putBoolean(KEY_GARAGE_EXPANDED, garageExpanded)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws, so late callbacks must check _binding as
        // requestImmediateServerSync does.
        _binding = null
    }
}
