/*
 * Shows the payments and generated PDF documents either for one repair request or for a client's
 * requests within a chosen date period, and lets permitted users record payments and issue, share,
 * cancel or delete documents. The nav arguments pick the mode: a positive request id gives request
 * mode, otherwise the client id is loaded. onViewCreated wires the lists and buttons, then
 * loadContextAndObserve fetches the request or client, starts Flow collectors for payments and
 * documents, and starts a background server sync. The selected request ids, the period and the
 * payments list are shared state, and updateSummary reads them to recompute the totals. Repository
 * calls run on Dispatchers.IO inside viewLifecycleOwner coroutines, so they stop when the view
 * goes away.
 */
package com.garrofen.ui.finance

import android.app.DatePickerDialog
import java.util.Locale
import com.garrofen.util.ClientDocumentPdfGenerator
import com.garrofen.data.entity.ClientDocument
import androidx.appcompat.app.AlertDialog
import android.widget.Spinner
import android.widget.ArrayAdapter
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientDocumentStatuses
import com.garrofen.data.entity.ClientDocumentTypes
import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.data.entity.PaymentWithAllocations
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.FinanceDocumentsRepository
import com.garrofen.databinding.FragmentFinanceDocumentsBinding
import com.garrofen.util.AccessManager
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.UserSession
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class FinanceDocumentsFragment : Fragment() {

    /**
     * Argument keys for the navigation bundle. Callers pass one of them, and a missing key reads
     * as 0.
     */
    companion object {
        const val ARG_REQUEST_ID = "finance_request_id"
        const val ARG_CLIENT_ID  = "finance_client_id"
    }

    private var _binding: FragmentFinanceDocumentsBinding? = null
    /**
     * Non-null view of _binding, valid only between onCreateView and onDestroyView. Outside that
     * window the !! throws.
     */
    internal val binding get() = _binding!!

    internal lateinit var repository: FinanceDocumentsRepository
    /**
     * Read once from the arguments. It is 0 when absent, which makes requestMode false and sends
     * loading down the client branch.
     */
    internal val requestId: Long by lazy { arguments?.getLong(ARG_REQUEST_ID, 0L) ?: 0L }
    private val clientId:  Long by lazy { arguments?.getLong(ARG_CLIENT_ID, 0L) ?: 0L }
    /**
     * Request mode holds whenever requestId is positive. It hides the period picker, limits the
     * summary to currentRequest and adds WORK_ORDER to the document types.
     */
    private val requestMode: Boolean get() = requestId > 0L

    private var currentClient: Client? = null
    private var currentRequest: RepairRequest? = null
    /**
     * Every request of the client in client mode. It stays empty in request mode, where only
     * currentRequest is used.
     */
    private var allClientRequests: List<RepairRequest> = emptyList()
    /**
     * Payment rows that updateSummary reads to sum the allocations per selected request.
     */
    internal var payments: List<PaymentWithAllocations> = emptyList()
    /**
     * Ids of the requests chosen for the summary and for documents. The linked set keeps choice
     * order and ignores duplicate adds, and renderRequestSelection trims it to requests inside the
     * period.
     */
    private val selectedRequestIds = linkedSetOf<Long>()
    /**
     * The default period runs from one month before today through today, and filteredRequests
     * treats both ends as inclusive.
     */
    private var periodFrom: LocalDate = LocalDate.now().minusMonths(1)
    private var periodTo: LocalDate = LocalDate.now()
    /**
     * Set in onViewCreated. It gates adding payments, deleting payments and the document action
     * menu.
     */
    private var canManageDocuments = false
    /**
     * Marks that the context load has finished, so onResume syncs only once the collectors exist.
     * It is reset in onCreateView because each new view reloads everything.
     */
    private var financeContextLoaded = false

    internal lateinit var paymentAdapter: PaymentAdapter
    internal lateinit var documentAdapter: DocumentAdapter
    private lateinit var requestSelectionAdapter: RequestSelectionAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        financeContextLoaded = false
        _binding = FragmentFinanceDocumentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit repository comes from the application object and is set before the setup
        // calls and the load launch below, which all use it.
        repository = (requireActivity().application as PDRApplication).financeDocumentsRepository
        binding.btnBack.setOnClickListener { findNavController().navigateUp() }
        setupLists()
        setupPeriodControls()
        setupActions()
        val role = UserSession.getRole(requireContext())
        // Managing documents needs an ADMIN or NONE role and must not be blocked by expired
        // read-only admin access. Any other role, or an expired admin, can still view.
        canManageDocuments = (role == UserSession.Role.ADMIN || role == UserSession.Role.NONE) &&
            !AccessManager.isExpiredAdminReadOnly(requireContext())
        binding.btnAddPayment.visibility = if (canManageDocuments) View.VISIBLE else View.GONE
        // The generate button is hidden only in expired read-only mode, so roles without manage
        // rights can still issue documents.
        binding.btnGenerateDocument.visibility =
            if (AccessManager.isExpiredAdminReadOnly(requireContext())) View.GONE else View.VISIBLE
        // Loading is asynchronous and tied to viewLifecycleOwner, so it is cancelled if the view
        // is destroyed mid-load.
        viewLifecycleOwner.lifecycleScope.launch { loadContextAndObserve() }
    }

    private fun setupLists() {
        // A long press on a payment asks to delete it. A tap on a document opens it, and a long
        // press shows its actions.
        paymentAdapter = PaymentAdapter { confirmDeletePayment(it) }
        documentAdapter = DocumentAdapter(::openDocument, ::showDocumentActions)
        // The lambdas read and write selectedRequestIds directly, so the adapter keeps no
        // selection state of its own. Each toggle refreshes the totals.
        requestSelectionAdapter = RequestSelectionAdapter(
            isSelected = { selectedRequestIds.contains(it.requestId) },
            onToggle = { request, selected ->
                if (selected) selectedRequestIds.add(request.requestId)
                else selectedRequestIds.remove(request.requestId)
                updateSummary()
            }
        )
        binding.rvPayments.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPayments.adapter = paymentAdapter
        binding.rvDocuments.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDocuments.adapter = documentAdapter
        binding.rvRequestSelection.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRequestSelection.adapter = requestSelectionAdapter
    }

    private fun setupPeriodControls() {
        // The period controls matter only in client mode, where requests are filtered by date.
        binding.layoutPeriodSelection.visibility =
            if (requestMode) View.GONE else View.VISIBLE
        renderPeriodButtons()
        binding.btnPeriodFrom.setOnClickListener {
            // After each pick the period is reordered if needed, the buttons are relabelled and
            // the list is filtered again, which also drops selections now outside the range.
            pickDate(periodFrom) {
                periodFrom = it
                normalizePeriod()
                renderPeriodButtons()
                renderRequestSelection()
            }
        }
        binding.btnPeriodTo.setOnClickListener {
            pickDate(periodTo) {
                periodTo = it
                normalizePeriod()
                renderPeriodButtons()
                renderRequestSelection()
            }
        }
        binding.btnSelectAllVisible.setOnClickListener {
            val visible = filteredRequests()
            // Toggles the whole visible set. With three visible requests and two selected, a tap
            // selects the third. A second tap finds all three selected and clears them.
            val allSelected = visible.isNotEmpty() && visible.all { selectedRequestIds.contains(it.requestId) }
            if (allSelected) {
                visible.forEach { selectedRequestIds.remove(it.requestId) }
            } else {
                visible.forEach { selectedRequestIds.add(it.requestId) }
            }
            renderRequestSelection()
            updateSummary()
        }
    }

    private fun setupActions() {
        binding.btnAddPayment.setOnClickListener {
            // Copied to a local so the smart cast to non-null holds inside the check.
            val request = currentRequest
            // In request mode with the request loaded, payment goes straight to it. Otherwise the
            // user first picks one of the period's requests.
            if (requestMode && request != null) {
                showAddPaymentDialog(request)
            } else {
                showChooseRequestForPayment()
            }
        }
        binding.btnGenerateDocument.setOnClickListener { showDocumentTypeDialog() }
    }

    private suspend fun loadContextAndObserve() {
        if (requestMode) {
            // Request branch: load the request, then its client, then start the observers for that
            // request.
            val request = withContext(Dispatchers.IO) { repository.getRequest(requestId) }
            // A missing request shows a toast and leaves the screen, and nothing else is loaded.
            if (request == null) {
                Toast.makeText(requireContext(), "Заявка не найдена", Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
                return
            }
            currentRequest = request
            currentClient = withContext(Dispatchers.IO) { repository.getClient(request.clientId) }
            // The legacy prepayment step runs before the observers start and is skipped in expired
            // read-only mode.
            if (!AccessManager.isExpiredAdminReadOnly(requireContext())) {
                withContext(Dispatchers.IO) { repository.ensureLegacyPrepayment(request) }
            }
            binding.tvTitle.text = "Документы и оплаты заявки"
            // Joins the request number (or a plain label when the number is 0 or less), the client
            // name and the vehicle, falling back to carMake and then to a fixed placeholder.
            binding.tvContext.text =
                (if (request.requestNumber > 0) "Заявка № ${request.requestNumber}" else "Заявка") + " · " +
                    (currentClient?.displayName ?: "Клиент") + " · " +
                    (request.vehicleDisplayName.ifBlank { request.carMake.ifBlank { "Без авто" } })
            // The single request is marked selected so that selection-based code also sees it.
            selectedRequestIds.add(request.requestId)
            collectRequestData(request.requestId)
            updateSummary()
            // Set only after the collectors are launched, so onResume cannot start a sync before
            // the context is ready.
            financeContextLoaded = true
            syncFinanceSilently()
        } else {
            // Client branch: load the client and all of their requests once. Period changes then
            // filter that list in memory without reloading.
            val client = withContext(Dispatchers.IO) { repository.getClient(clientId) }
            if (client == null) {
                Toast.makeText(requireContext(), "Клиент не найден", Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
                return
            }
            currentClient = client
            allClientRequests = withContext(Dispatchers.IO) { repository.getRequestsForClient(client.clientId) }
            if (!AccessManager.isExpiredAdminReadOnly(requireContext())) {
                withContext(Dispatchers.IO) {
                    // Runs for each of the client's requests in turn on the IO dispatcher.
                    allClientRequests.forEach { repository.ensureLegacyPrepayment(it) }
                }
            }
            binding.tvTitle.text = "Документы и оплаты клиента"
            binding.tvContext.text = client.displayName
            // The first render also trims any stale selection to the default period.
            renderRequestSelection()
            collectClientData(client.clientId)
            updateSummary()
            financeContextLoaded = true
            syncFinanceSilently()
        }
    }

    override fun onResume() {
        super.onResume()
        // Both checks are needed: the flag confirms loading finished, and the lateinit check
        // avoids touching the repository before onViewCreated set it.
        if (financeContextLoaded && ::repository.isInitialized) {
            syncFinanceSilently()
        }
    }

    /** Фоновая синхронизация с сервером, ошибки игнорируются. */
    internal fun syncFinanceSilently() {
        // Sync is skipped outside server mode and in expired read-only mode. The coroutine is
        // bound to the view lifecycle, so leaving the screen cancels it.
        if (!UserSession.isServerMode(requireContext())) return
        if (AccessManager.isExpiredAdminReadOnly(requireContext())) return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            runCatching { repository.syncWithServer() }
        }
    }

    private fun collectRequestData(id: Long) {
        // Each flow gets its own coroutine so payments and documents update independently.
        // collectLatest abandons handling of an older emission as soon as a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            repository.observePaymentsForRequest(id).collectLatest(FinanceDocumentsFragmentCollectRequestDataPayments(this@FinanceDocumentsFragment)::invoke)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repository.observeDocumentsForRequest(id).collectLatest(FinanceDocumentsFragmentCollectRequestDataDocuments(this@FinanceDocumentsFragment)::invoke)
        }
    }

    private fun collectClientData(id: Long) {
        // The same pair of collectors as in request mode, keyed by client id.
        viewLifecycleOwner.lifecycleScope.launch {
            repository.observePaymentsForClient(id).collectLatest(FinanceDocumentsFragmentCollectClientDataPayments(this@FinanceDocumentsFragment)::invoke)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repository.observeDocumentsForClient(id).collectLatest(FinanceDocumentsFragmentCollectClientDataDocuments(this@FinanceDocumentsFragment)::invoke)
        }
    }

    private fun filteredRequests(): List<RepairRequest> {
        // Drafts, cancelled requests and deleted requests never appear in the period list.
        return allClientRequests
            .filter { it.status != RequestStatus.DRAFT && it.status != RequestStatus.CANCELLED && !it.isDeleted }
            .filter { request ->
                val date = (request.scheduledDate.ifBlank { request.createdAt.take(10) })
                    .take(10).runCatching { LocalDate.parse(this) }.getOrNull()
                // Both period ends are inclusive: a request dated exactly periodFrom or periodTo
                // is kept.
                date != null && !date.isBefore(periodFrom) && !date.isAfter(periodTo)
            }
            .sortedWith(
                compareByDescending<RepairRequest> { it.scheduledDate.ifBlank { it.createdAt.take(10) } }
                    .thenByDescending { it.createdAt }
            )
    }

    private fun renderRequestSelection() {
        val visible = filteredRequests()
        // Drops selected ids that fell out of the period, so the totals and documents never
        // include hidden requests.
        selectedRequestIds.retainAll(visible.map { it.requestId }.toSet())
        requestSelectionAdapter.submit(visible)
        val allVisibleSelected = visible.isNotEmpty() && visible.all { selectedRequestIds.contains(it.requestId) }
        binding.btnSelectAllVisible.text = if (allVisibleSelected) "Снять выбор за период" else "Выбрать все за период"
        updateSummary()
    }

    internal fun updateSummary() {
        // Request mode totals only the loaded request. Client mode totals the selected requests.
        val targetRequests = if (requestMode) {
            listOfNotNull(currentRequest)
        } else {
            allClientRequests.filter { selectedRequestIds.contains(it.requestId) }
        }
        val totalCost = targetRequests.sumOf { FinanceDocumentsRepository.totalForRequest(it) }
        val selectedIds = targetRequests.map { it.requestId }.toSet()
        // Only allocations to the target requests count. If a payment of 3000 is split 2000 to a
        // selected request and 1000 to an unselected one, only 2000 is added.
        val selectedPaid = payments.sumOf { payment ->
            payment.allocations.filter { selectedIds.contains(it.requestId) }.sumOf { it.amount }
        }
        // The balance is clamped at zero. A cost of 5000 with 6000 allocated shows 0, not −1000.
        val selectedBalance = (totalCost - selectedPaid).coerceAtLeast(0.0)

        binding.tvTotalAmount.text = "Итого\n${RequestCostDisplay.money(totalCost)}"
        binding.tvPaidAmount.text = "Оплачено\n${RequestCostDisplay.money(selectedPaid)}"
        binding.tvBalanceAmount.text = "Остаток\n${RequestCostDisplay.money(selectedBalance)}"
    }

    private fun showChooseRequestForPayment() {
        // Only requests visible in the current period are offered. An empty period shows a toast
        // instead of a dialog.
        val requests = filteredRequests()
        if (requests.isEmpty()) {
            Toast.makeText(requireContext(), "В выбранном периоде нет заявок", Toast.LENGTH_SHORT).show()
            return
        }
        val labels = requests.map { request ->
            requestLabel(request)
        }.toTypedArray<CharSequence>()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("К какой заявке отнести оплату?")
            .setItems(labels) { _, which -> showAddPaymentDialog(requests[which]) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun showAddPaymentDialog(request: RepairRequest) {
        // paid is read fresh from the repository for this one request, not taken from the
        // on-screen payments list.
        val total = FinanceDocumentsRepository.totalForRequest(request)
        viewLifecycleOwner.lifecycleScope.launch {
            val paid = withContext(Dispatchers.IO) { repository.paidForRequest(request.requestId) }
            val remaining = (total - paid).coerceAtLeast(0.0)
            // A fully paid request shows a toast and no dialog.
            if (remaining <= 0.0) {
                Toast.makeText(requireContext(), "Заявка уже оплачена полностью", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val content = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                // Padding values are raw pixels, not dp.
                setPadding(48, 8, 48, 0)
            }
            val amount = EditText(requireContext()).apply {
                hint = "Сумма, ₽"
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // The field is pre-filled with the remaining amount. Locale.US forces a dot
                // separator, as in 1500.00, which the parser below accepts.
                setText(if (remaining > 0) "%.2f".format(Locale.US, remaining) else "")
            }
            val datePaid = EditText(requireContext()).apply {
                hint = "Дата и время"
                // Not focusable, so no keyboard appears. A tap opens the date and time pickers
                // instead.
                isFocusable = false
                setText(formatLocalDateTime(LocalDateTime.now()))
                setOnClickListener { pickDateTime(this) }
            }
            // The spinner shows this list in order, and both the list and the spinner are passed
            // on so the save step can resolve the chosen entry.
            val methods = listOf("Наличные", "Банковская карта", "Расчётный счёт", "СБП", "Другой способ")
            val method = Spinner(requireContext()).apply {
                adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, methods)
            }
            val comment = EditText(requireContext()).apply {
                hint = "Комментарий (необязательно)"
            }
            content.addView(TextView(requireContext()).apply { text = "${requestLabel(request)}\nОстаток: ${RequestCostDisplay.money(remaining)}" })
            content.addView(amount)
            content.addView(datePaid)
            content.addView(method)
            content.addView(comment)
            val dialog = MaterialAlertDialogBuilder(requireContext())
                .setTitle("Зафиксировать оплату")
                .setView(content)
                .setPositiveButton("Сохранить", null)
                .setNegativeButton("Отмена", null)
                .create()
            // The positive button is rebound so the dialog stays open on validation errors
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // A comma is accepted as the decimal separator: "1500,50" becomes 1500.5. Text
                    // that still fails to parse gives null.
                    val value = amount.text.toString().replace(',', '.').toDoubleOrNull()
                    if (value == null || value <= 0) {
                        amount.error = "Введите сумму больше нуля"
                        return@setOnClickListener
                    }
                    // A small tolerance allows rounding overshoot. With 1500.00 remaining,
                    // 1500.005 passes (excess 0.005), but 1500.01 is rejected.
                    if (value - remaining > 0.009) {
                        amount.error = "Сумма превышает остаток ${RequestCostDisplay.money(remaining)}"
                        return@setOnClickListener
                    }
                    // The field must match dd.MM.yyyy HH:mm. The parsed value is an ISO local
                    // date-time string.
                    val paidAt = parseLocalDateTime(datePaid.text.toString())
                    if (paidAt == null) {
                        datePaid.error = "Укажите дату и время"
                        return@setOnClickListener
                    }
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Hands the validated amount and time, the method list, spinner, comment
                        // field and dialog to savePaymentAndClose. This listener itself never
                        // dismisses the dialog.
                        savePaymentAndClose(this@FinanceDocumentsFragment, request, value, paidAt, methods, method, comment, dialog)
                    }
                }
            }
            dialog.show()
        }
    }

    private fun confirmDeletePayment(row: PaymentWithAllocations) {
        // Users without manage rights are turned away silently, except expired admins, who see the
        // read-only message.
        if (!canManageDocuments) {
            if (AccessManager.isExpiredAdminReadOnly(requireContext())) {
                Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
            }
            return
        }
        if (UserSession.getRole(requireContext()) == UserSession.Role.EMPLOYEE) return
        // System-created payments from the two legacy sources cannot be deleted by hand.
        // PaymentAdapter labels these same two sources.
        when (row.payment.source) {
            "legacy_prepayment", "legacy_completed" -> {
                Toast.makeText(
                    requireContext(),
                    "Системную оплату нельзя удалить вручную.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удалить запись об оплате?")
            .setMessage("Сумма: ${RequestCostDisplay.money(row.payment.amount)}. Заявка и её стоимость не изменятся.")
            .setPositiveButton("Удалить") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Deletion goes through the confirmDeletePayment overload that takes the
                    // fragment and the row. CancellationException is rethrown so cancelling the
                    // scope is not shown as an error toast.
                    runCatching { confirmDeletePayment(this@FinanceDocumentsFragment, row) }
                        .onFailure { if (it is CancellationException) throw it; Toast.makeText(requireContext(), it.message, Toast.LENGTH_LONG).show() }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun showDocumentTypeDialog() {
        // Nothing happens until the client is loaded.
        val client = currentClient ?: return
        // Uses the same selection as updateSummary, so the document covers exactly the requests
        // that are totalled on screen.
        val selectedRequests = if (requestMode) listOfNotNull(currentRequest)
        else allClientRequests.filter { selectedRequestIds.contains(it.requestId) }
        if (selectedRequests.isEmpty()) {
            Toast.makeText(requireContext(), "Выберите хотя бы одну заявку", Toast.LENGTH_SHORT).show()
            return
        }
        // The subscription check comes after the selection check, so an empty selection reports
        // that problem first.
        if (!AccessManager.canCreatePdfActs(requireContext())) {
            Toast.makeText(requireContext(), "Формирование PDF доступно при активной подписке", Toast.LENGTH_LONG).show()
            return
        }
        // Work orders are offered only in request mode. Client mode offers an act and an invoice.
        val types = if (requestMode) {
            listOf("WORK_ORDER", "ACT", "INVOICE")
        } else {
            listOf("ACT", "INVOICE")
        }
        val labels = types.map { ClientDocumentTypes.title(it) }.toTypedArray<CharSequence>()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Тип документа")
            .setItems(labels) { _, which ->
                validateAndCreateDocument(types[which], client, selectedRequests)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun validateAndCreateDocument(type: String, client: Client, requests: List<RepairRequest>) {
        // An act needs every request to be DONE or CLOSED, so one unfinished request blocks the
        // whole act.
        val allowedForAct = requests.all { it.status == RequestStatus.DONE || it.status == RequestStatus.CLOSED }
        if (type == "ACT" && !allowedForAct) {
            Toast.makeText(requireContext(), "В акт можно включить только готовые заявки", Toast.LENGTH_LONG).show()
            return
        }
        // A work order takes exactly one request. In request mode the list always holds one,
        // because the empty case was rejected earlier.
        if (type == "WORK_ORDER" && requests.size != 1) {
            Toast.makeText(requireContext(), "Заказ-наряд формируется по одной заявке", Toast.LENGTH_LONG).show()
            return
        }
        // The button is disabled during generation so a second tap cannot start a second document.
        binding.btnGenerateDocument.isEnabled = false
        binding.btnGenerateDocument.text = "Формируем PDF..."
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                // The order matters: create the document record, render its PDF, then store the
                // file name so later opens can reuse the file.
                val document = withContext(Dispatchers.IO) { createDocument(type, client, requests) }
                val file = withContext(Dispatchers.IO) { createPdfFile(document) }
                withContext(Dispatchers.IO) { renameDocumentFile(document, file) }
                file
            }.onSuccess { file ->
                binding.btnGenerateDocument.isEnabled = true
                binding.btnGenerateDocument.text = "Сформировать документ"
                syncFinanceSilently()
                sharePdf(file)
            }.onFailure { error ->
                if (error is CancellationException) throw error
                binding.btnGenerateDocument.isEnabled = true
                binding.btnGenerateDocument.text = "Сформировать документ"
                Toast.makeText(requireContext(), error.message ?: "Не удалось сформировать документ", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openDocument(row: ClientDocumentWithRequests) {
        // Cancelled documents can still be viewed, but only after the user confirms.
        if (row.document.status == "CANCELLED") {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Документ аннулирован")
                .setMessage("Это недействующая копия документа. Открыть её для просмотра?")
                .setPositiveButton("Открыть") { _, _ -> createAndShareDocument(row) }
                .setNegativeButton("Отмена", null)
                .show()
            return
        }
        createAndShareDocument(row)
    }

    private fun createAndShareDocument(row: ClientDocumentWithRequests) {
        // The lookup or rebuild runs on the IO dispatcher. Any failure other than cancellation
        // shows one generic toast.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val path = row.document.fileName
                    // A stored PDF is reused only when its name is non-blank and the file still
                    // exists. Otherwise the PDF is rebuilt and attached before sharing.
                    val existing = if (path.isBlank()) null else File(File(requireContext().cacheDir, "client_documents"), path)
                    if (existing != null && existing.exists()) existing
                    else createDocumentFile(this@FinanceDocumentsFragment, row).also { renameDocumentFile(row.document, it) }
                }
            }.onSuccess { file -> sharePdf(file) }
                .onFailure { if (it is CancellationException) throw it; Toast.makeText(requireContext(), "Не удалось открыть PDF", Toast.LENGTH_LONG).show() }
        }
    }

    private fun showDocumentActions(row: ClientDocumentWithRequests) {
        // The message depends on the reason: the read-only text for expired admins, otherwise an
        // admin-only notice.
        if (!canManageDocuments) {
            Toast.makeText(
                requireContext(),
                if (AccessManager.isExpiredAdminReadOnly(requireContext())) {
                    AccessManager.readOnlyMessage()
                } else {
                    "Аннулировать и удалять документы может только администратор мастерской"
                },
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val isCancelled = row.document.status == "CANCELLED"
        // The second action depends on status. An active document can only be cancelled, and only
        // a cancelled one can be deleted permanently.
        val actions = arrayOf(
            "Открыть",
            if (isCancelled) "Удалить окончательно" else "Аннулировать"
        )
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("${ClientDocumentTypes.title(row.document.documentType)} ${row.document.documentNumber}")
            .setItems(actions) { _, which ->
                when (which) {
                    0 -> openDocument(row)
                    1 -> if (isCancelled) confirmDeleteCancelledDocument(row)
                        else confirmCancelDocument(row)
                }
            }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    private fun confirmCancelDocument(row: ClientDocumentWithRequests) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Аннулировать документ?")
            .setMessage(
                "Документ ${row.document.documentNumber} останется в истории со статусом «Аннулирован». " +
                    "Заявки, оплаты и суммы не изменятся."
            )
            .setPositiveButton("Аннулировать") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch { FinanceDocumentsFragmentConfirmCancelDocument(this@FinanceDocumentsFragment, row)() }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun confirmDeleteCancelledDocument(row: ClientDocumentWithRequests) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удалить аннулированный документ?")
            .setMessage(
                "Документ ${row.document.documentNumber} исчезнет из списков заявки и клиента. " +
                    "Оплаты, заявка, клиент и расчёты останутся без изменений."
            )
            .setPositiveButton("Удалить") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch { confirmDeleteCancelledDocument(this@FinanceDocumentsFragment, row) }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Stores only the file's name. createAndShareDocument later resolves it under
     * cacheDir/client_documents.
     */
    private suspend fun renameDocumentFile(document: ClientDocument, pdf: File) {
        repository.updateDocumentFileName(document.documentId, pdf.name)
    }
    private suspend fun createDocument(
        kind: String,
        client: Client,
        requests: List<RepairRequest>
    ): ClientDocument = repository.createDocument(kind, client, requests)

    private fun createPdfFile(document: ClientDocument): File =
        ClientDocumentPdfGenerator.create(requireContext(), document)

    private fun sharePdf(file: File) {
        // The authority is the package name plus ".fileprovider", and it must match a FileProvider
        // declared with that authority.
        val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", file)
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(share, "Отправить документ"))
    }

    private fun pickDate(current: LocalDate, onSelected: (LocalDate) -> Unit) {
        DatePickerDialog(
            requireContext(),
            { _, year, month, day -> onSelected(LocalDate.of(year, month + 1, day)) },
            current.year, current.monthValue - 1, current.dayOfMonth
        ).show()
    }

    private fun pickDateTime(input: EditText) {
        // The field text is converted to ISO and parsed back to seed the pickers. Text that does
        // not parse falls back to now.
        val current = parseLocalDateTime(input.text.toString())?.let { LocalDateTime.parse(it) } ?: LocalDateTime.now()
        DatePickerDialog(
            requireContext(),
            { _, year, month, day ->
                TimePickerDialog(
                    requireContext(),
                    { _, hour, minute ->
                        val picked = LocalDateTime.of(year, month + 1, day, hour, minute)
                        input.setText(formatLocalDateTime(picked))
                    },
                    current.hour, current.minute, true
                ).show()
            },
            current.year, current.monthValue - 1, current.dayOfMonth
        ).show()
    }

    private fun renderPeriodButtons() {
        binding.btnPeriodFrom.text = "С " + periodFrom.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        binding.btnPeriodTo.text = "По " + periodTo.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
    }

    private fun normalizePeriod() {
        // If From is set after To, the two values are swapped rather than leaving an empty range.
        if (periodFrom.isAfter(periodTo)) {
            val old = periodFrom
            periodFrom = periodTo
            periodTo = old
        }
    }

    private fun requestLabel(request: RepairRequest): String {
        // The label combines the number (or a plain label), the display date from the same date
        // key as filtering, and the request total.
        val number = if (request.requestNumber > 0) "№ ${request.requestNumber}" else "Заявка"
        val date = request.scheduledDate.ifBlank { request.createdAt.take(10) }
        return "$number · ${DisplayDateFormatter.date(date)} · ${RequestCostDisplay.money(FinanceDocumentsRepository.totalForRequest(request))}"
    }

    private fun formatLocalDateTime(value: LocalDateTime): String =
        value.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))

    /**
     * Turns a dd.MM.yyyy HH:mm value into yyyy-MM-ddTHH:mm:ss, or null on any parse failure,
     * including blank text.
     */
    private fun parseLocalDateTime(value: String): String? = runCatching {
        LocalDateTime.parse(value.trim(), DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))
            .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
    }.getOrNull()

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view tree.
        _binding = null
    }

    private class RequestSelectionAdapter(
        private val isSelected: (RepairRequest) -> Boolean,
        private val onToggle: (RepairRequest, Boolean) -> Unit
    ) : RecyclerView.Adapter<RequestSelectionAdapter.Holder>() {

        private var items: List<RepairRequest> = emptyList()

        /**
         * Replaces the list and redraws every row, with no diffing.
         */
        fun submit(value: List<RepairRequest>) {
            items = value
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_document_request_selection, parent, false)
            )

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position], isSelected, onToggle)
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            private val check: CheckBox = view.findViewById(R.id.check_request)

            fun bind(
                request: RepairRequest,
                isSelected: (RepairRequest) -> Boolean,
                onToggle: (RepairRequest, Boolean) -> Unit
            ) {
                // The listener is cleared before isChecked is set, so a recycled holder does not
                // fire onToggle for the request it showed before.
                check.setOnCheckedChangeListener(null)
                val number = if (request.requestNumber > 0) "№ ${request.requestNumber}" else "Заявка"
                val date = request.scheduledDate.ifBlank { request.createdAt.take(10) }
                val vehicle = request.vehicleDisplayName.ifBlank { request.carMake.ifBlank { "Без авто" } }
                val amount = FinanceDocumentsRepository.totalForRequest(request)
                check.text = "$number · ${DisplayDateFormatter.date(date)} · ${request.status.displayName}\n" +
                    "$vehicle · ${RequestCostDisplay.money(amount)}"
                check.isChecked = isSelected(request)
                check.setOnCheckedChangeListener { _, checked -> onToggle(request, checked) }
                // Tapping the row flips the checkbox, which reaches onToggle through the listener
                // set above.
                itemView.setOnClickListener { check.isChecked = !check.isChecked }
            }
        }
    }

    internal class PaymentAdapter(
        private val onLongClick: (PaymentWithAllocations) -> Unit
    ) : RecyclerView.Adapter<PaymentAdapter.Holder>() {

        private var items: List<PaymentWithAllocations> = emptyList()
        /**
         * When null, rows show full payment amounts. When set, rows show only the share allocated
         * to that request.
         */
        private var requestId: Long? = null

        fun submit(value: List<PaymentWithAllocations>, requestId: Long?) {
            items = value
            this.requestId = requestId
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_payment_record, parent, false)
            )

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position], requestId, onLongClick)
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            private val method: TextView = view.findViewById(R.id.tv_payment_method)
            private val amount: TextView = view.findViewById(R.id.tv_payment_amount)
            private val date: TextView = view.findViewById(R.id.tv_payment_date)
            private val note: TextView = view.findViewById(R.id.tv_payment_note)

            fun bind(row: PaymentWithAllocations, requestId: Long?, onLongClick: (PaymentWithAllocations) -> Unit) {
                val payment = row.payment
                method.text = FinanceDocumentsRepository.methodTitle(payment.method)
                // A 3000 payment split 2000 and 1000 shows 1000 for the request that got the 1000.
                // A payment with no allocation to that request shows 0.
                val amountToShow = requestId?.let { id ->
                    row.allocations.filter { it.requestId == id }.sumOf { it.amount }
                } ?: payment.amount
                amount.text = RequestCostDisplay.money(amountToShow)
                val sourceLabel = when (payment.source) {
                    "legacy_prepayment" -> " · Предоплата"
                    "legacy_completed" -> " · Оплата до обновления"
                    else -> ""
                }
                date.text = DisplayDateFormatter.dateTime(payment.paidAt) + sourceLabel
                note.text = payment.note
                // Hidden when the note is null or blank, so empty rows take no space.
                note.visibility = if (payment.note.isNullOrBlank()) View.GONE else View.VISIBLE
                itemView.setOnLongClickListener {
                    onLongClick(row)
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
        }
    }

    internal class DocumentAdapter(
        private val onClick: (ClientDocumentWithRequests) -> Unit,
        private val onLongClick: (ClientDocumentWithRequests) -> Unit
    ) : RecyclerView.Adapter<DocumentAdapter.Holder>() {

        private var items: List<ClientDocumentWithRequests> = emptyList()

        fun submit(value: List<ClientDocumentWithRequests>) {
            items = value
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_client_document, parent, false)
            )

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position], onClick, onLongClick)
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            private val title: TextView = view.findViewById(R.id.tv_document_title)
            private val total: TextView = view.findViewById(R.id.tv_document_total)
            private val meta: TextView = view.findViewById(R.id.tv_document_meta)

            fun bind(
                row: ClientDocumentWithRequests,
                onClick: (ClientDocumentWithRequests) -> Unit,
                onLongClick: (ClientDocumentWithRequests) -> Unit
            ) {
                // Cancelled documents stay listed but are dimmed through alpha.
                val cancelled = row.document.status == "CANCELLED"
                title.text = "${ClientDocumentTypes.title(row.document.documentType)} ${row.document.documentNumber}"
                total.text = RequestCostDisplay.money(row.document.totalAmount)
                meta.text = DisplayDateFormatter.date(row.document.issueDate) +
                    " · ${ClientDocumentStatuses.title(row.document.status)}" +
                    " · заявок: ${row.requests.size}"
                title.alpha = if (cancelled) 0.55f else 1f
                total.alpha = if (cancelled) 0.55f else 1f
                meta.alpha = if (cancelled) 0.70f else 1f
                itemView.setOnClickListener { onClick(row) }
                itemView.setOnLongClickListener {
                    onLongClick(row)
                    true
                }
            }
        }
    }
}
