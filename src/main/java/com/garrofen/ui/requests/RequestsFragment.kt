/*
 * Shows the list of repair requests and lets the user filter, search, sort and act on each one.
 * All filter and sort state lives in RequestsViewModel; the fragment only forwards taps, typed
 * text and menu picks to its setters, then redraws from its LiveData and flows. Row actions arrive
 * through adapter callbacks: open the detail screen, edit, change status, delete and record a
 * payment. Marking a request done runs a chain of steps: status menu, completion dialog,
 * payment-summary load, payment dialog, then completeRequestWithDetails. The view binding is valid
 * only between onCreateView and onDestroyView, so code that can run later reads _binding and stops
 * when it is null.
 */
package com.garrofen.ui.requests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.MainActivity
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.data.entity.RequestStatus
import com.garrofen.databinding.DialogRequestPaymentBinding
import com.garrofen.databinding.FragmentRequestsBinding
import com.garrofen.ui.common.HourlyCompletionDialog
import com.garrofen.ui.common.StatusIconUi
import com.garrofen.util.AccessManager
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.EmployeeHelper
import com.garrofen.util.RequestCostDisplay
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.ZoneOffset

class RequestsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Reading binding outside that span throws,
     * so callbacks that may fire after the view is gone check this field instead.
     */
    private var _binding: FragmentRequestsBinding? = null
    internal val binding get() = _binding!!
    internal lateinit var adapter: RequestsAdapter

    /**
     * Created on first access by a factory that passes the application's repositories and the
     * application itself. viewModels scopes it to this fragment, so it survives view recreation.
     */
    internal val viewModel: RequestsViewModel by viewModels {
        val app = requireActivity().application as PDRApplication
        ViewModelFactory {
            RequestsViewModel(app.requestRepository, app.clientRepository, app.financeDocumentsRepository, app.requestWorkRepository, app)
        }
    }

    /**
     * Pairs each filter chip with the status it selects, where null means all. The getter rebuilds
     * the list from the current binding on every read, so it must only be read while the view
     * exists.
     */
    private val statusChips get() = listOf(
        null to binding.chipAll, RequestStatus.PLANNED to binding.chipPlanned,
        RequestStatus.IN_PROGRESS to binding.chipInProgress, RequestStatus.PAUSED to binding.chipPaused,
        RequestStatus.DONE to binding.chipDone, RequestStatus.CANCELLED to binding.chipCancelled,
        RequestStatus.DRAFT to binding.chipDraft
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRequestsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty and is filled by the filteredRequests observer. Permission
        // checks are passed as view-model function references, so each row decides for itself
        // which actions to offer.
        adapter = RequestsAdapter(
            emptyList(), emptyList(),
            onItemClick = { findNavController().navigate(RequestsFragmentDirections.actionRequestsToDetail(it.requestId)) },
            canEditRequest = viewModel::canEditRequest,
            canChangeRequestStatus = viewModel::canChangeStatus,
            canDeleteRequest = viewModel::canDeleteRequest,
            canRecordPayment = viewModel::canRecordPayment,
            onEditClick = { findNavController().navigate(R.id.newRequestFragment, bundleOf("edit_request_id" to it.requestId)) },
            onStatusClick = ::showStatusMenu,
            onDeleteClick = ::confirmDelete,
            onPaymentClick = { request ->
                showPaymentDialog(request, null) { amount ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        // A failure is shown as a toast; a successful payment shows no message
                        // here.
                        viewModel.recordPayment(request.requestId, amount) { r -> r.onFailure { toast(it.message) } }
                    }
                }
            }
        )
        binding.rvRequests.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRequests.adapter = adapter

        // A chip tap only changes the filter in the view model. Chip selection styling is applied
        // separately by updateStatusFilterButtons.
        statusChips.forEach { (status, chip) -> chip.setOnClickListener { viewModel.setFilter(status) } }
        // Every text change is forwarded; null editable text is sent as an empty query.
        binding.etDraftSearch.doAfterTextChanged { viewModel.setSearchQuery(it?.toString().orEmpty()) }
        binding.btnSortMenu.setOnClickListener { showSortMenu(it) }
        binding.layoutSelectedSort.setOnClickListener { showSortMenu(it) }
        binding.btnServiceFilter.setOnClickListener {
            // The picker lists "Все" first, which has a null code and clears the filter, then the
            // loaded directions, then a fixed legacy entry. An empty list still leaves those two
            // entries.
            pickCode("Направление", viewModel.serviceDirections.value.orEmpty(),
                RequestsViewModel.LEGACY_SERVICE_FILTER to "Без направления", viewModel::setServiceTypeFilter)
        }
        binding.btnWorkTypeFilter.setOnClickListener {
            pickCode("Тип работы", viewModel.workTypes.value.orEmpty(),
                RequestsViewModel.LEGACY_WORK_TYPE_FILTER to "Без типа работы", viewModel::setWorkTypeFilter)
        }
        binding.fabAddRequest.setOnClickListener {
            // Without an active subscription or trial, creating a request is blocked and the user
            // is sent to the subscription screen instead.
            if (!AccessManager.hasActiveSubscription(requireContext())) {
                toast("Пробный период или подписка истекли")
                findNavController().navigate(R.id.subscriptionFragment)
            } else {
                findNavController().navigate(R.id.newRequestFragment)
            }
        }
        binding.swipeRefresh.setOnRefreshListener {
            // The callback may arrive after the view is destroyed, so it goes through _binding
            // rather than binding.
            viewModel.syncData { _binding?.swipeRefresh?.isRefreshing = false }
        }
        // Listens on the activity's fragment manager under MainActivity.REQUESTS_TAB. A result
        // with drafts=true selects the DRAFT filter; any other result clears the status filter.
        // The listener is tied to viewLifecycleOwner, so it is removed together with the view.
        requireActivity().supportFragmentManager.setFragmentResultListener(MainActivity.REQUESTS_TAB, viewLifecycleOwner) { _, b ->
            viewModel.setFilter(if (b.getBoolean("drafts")) RequestStatus.DRAFT else null)
        }

        // Redraws the list with the current clients and payment summaries, and shows the empty
        // label when the filtered list has no items.
        viewModel.filteredRequests.observe(viewLifecycleOwner) { list ->
            adapter.updateData(list, viewModel.allClients.value.orEmpty(), viewModel.paymentSummaries.value)
            binding.tvEmpty.isVisible = list.isEmpty()
        }
        viewModel.allClients.observe(viewLifecycleOwner) { clients ->
            adapter.updateData(viewModel.filteredRequests.value.orEmpty(), clients)
        }
        viewModel.statusCounts.observe(viewLifecycleOwner) { c ->
            binding.tvCountAll.text = c.all.toString()
            binding.tvCountPlanned.text = c.planned.toString()
            binding.tvCountInProgress.text = c.inProgress.toString()
            binding.tvCountPaused.text = c.paused.toString()
            binding.tvCountDone.text = c.done.toString()
            binding.tvCountCancelled.text = c.cancelled.toString()
        }
        viewModel.serviceDirections.observe(viewLifecycleOwner) { updateServiceFilterLabel() }
        viewModel.workTypes.observe(viewLifecycleOwner) { updateWorkTypeFilterLabel() }

        // repeatOnLifecycle cancels these collectors when the view drops below STARTED and
        // relaunches them when it returns. Flows are therefore not collected while the screen is
        // in the background.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeStatusFilter() }
                launch { observeSortOrder() }
                launch { observeActiveDateRange() }
                launch { observePaymentSummaries() }
                launch { observeServiceTypeFilter() }
                launch { observeWorkTypeFilter() }
                launch {
                    // The three flows are joined into one text key, such as "SORT|null|null",
                    // which is handed to SortDisplayCollector. A change in display mode, employee
                    // filter or payment filter emits a new key.
                    combine(viewModel.sortDisplayMode, viewModel.employeeFilter, viewModel.paymentFilter) { m, e, p -> "$m|$e|$p" }
                        .collect(SortDisplayCollector(this@RequestsFragment))
                }
            }
        }
    }

    /**
     * Marks as selected only the chip whose status equals the given one; null selects the "all"
     * chip.
     */
    internal fun updateStatusFilterButtons(status: RequestStatus?) {
        statusChips.forEach { (s, chip) -> StatusIconUi.applySelectionState(chip, s == status) }
    }

    /**
     * Builds the sort label from the active display mode. It shows the sort name, or the chosen
     * period, employee or payment filter, with "все" or "не выбран" when nothing is picked. It
     * returns early when the view is gone, since it can be called from collectors.
     */
    internal fun updateSortDisplay() {
        val b = _binding ?: return
        val mode = viewModel.sortDisplayMode.value
        val sort = viewModel.currentSort.value
        b.tvSortSelected.text = when (mode) {
            SortDisplayMode.SORT -> sort.label
            SortDisplayMode.PERIOD -> viewModel.activeDateRange.value
                ?.let { (f, t) -> "Период: ${DisplayDateFormatter.date(f)} – ${DisplayDateFormatter.date(t)}" } ?: "Период: не выбран"
            SortDisplayMode.EMPLOYEE -> "Сотрудник: " +
                (viewModel.employeeFilter.value?.let { EmployeeHelper.getTeamMemberName(requireContext(), it) } ?: "все")
            SortDisplayMode.PAYMENT -> "Оплата: " + (viewModel.paymentFilter.value?.displayName ?: "все")
        }
        // The arrow shows only in SORT mode; every other mode clears it.
        b.tvSortDirection.text = if (mode != SortDisplayMode.SORT) "" else if (sort.isAscending) "↑" else "↓"
    }

    internal fun updateServiceFilterLabel() {
        val b = _binding ?: return
        b.btnServiceFilter.text = labelFor(viewModel.serviceTypeFilter.value, viewModel.serviceDirections.value.orEmpty(),
            RequestsViewModel.LEGACY_SERVICE_FILTER to "Без направления") ?: "Направление"
    }

    internal fun updateWorkTypeFilterLabel() {
        val b = _binding ?: return
        b.btnWorkTypeFilter.text = labelFor(viewModel.workTypeFilter.value, viewModel.workTypes.value.orEmpty(),
            RequestsViewModel.LEGACY_WORK_TYPE_FILTER to "Без типа работы") ?: "Тип работы"
    }

    /**
     * A null code gives null, so the caller shows the button's default title. A known code maps to
     * its label, searching the options first and then the legacy pair. An unknown code is shown as
     * is: code "x" that is not in the list shows "x".
     */
    private fun labelFor(code: String?, options: List<Pair<String, String>>, legacy: Pair<String, String>): String? =
        code?.let { c -> (options + legacy).firstOrNull { it.first == c }?.second ?: c }

    private fun pickCode(title: String, options: List<Pair<String, String>>, legacy: Pair<String, String>, onPick: (String?) -> Unit) {
        // Index 0 is the "Все" entry with a null code, so picking it clears the filter. The dialog
        // index maps directly into items.
        val items = listOf<Pair<String?, String>>(null to "Все") + options + legacy
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setItems(items.map { it.second }.toTypedArray()) { _, which -> onPick(items[which].first) }
            .show()
    }

    /**
     * Sort orders take item ids 0 to size-1, and the three extra modes take ids from size upward.
     * itemId - base is therefore negative for every sort order and falls to the else branch. With
     * four sort orders, base is 4: "Сотрудник…" has id 5, and 5-4=1 runs pickEmployee; a sort item
     * with id 2 gives -2 and selects SortOrder.entries[2].
     */
    private fun showSortMenu(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        SortOrder.entries.forEachIndexed { i, order ->
            popup.menu.add(0, i, i, "${order.label} ${if (order.isAscending) "↑" else "↓"}")
        }
        val base = SortOrder.entries.size
        listOf("Период…", "Сотрудник…", "Оплата…").forEachIndexed { i, t -> popup.menu.add(1, base + i, base + i, t) }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId - base) {
                0 -> pickPeriod()
                1 -> pickEmployee()
                2 -> pickPayment()
                else -> viewModel.setSortOrder(SortOrder.entries[item.itemId])
            }
            // Returning true marks the click as handled.
            true
        }
        popup.show()
    }

    private fun pickPeriod() {
        // Period mode is selected before the picker opens, whether or not a range is then
        // confirmed.
        viewModel.selectPeriodMode()
        val picker = MaterialDatePicker.Builder.dateRangePicker().setTitleText("Период").build()
        picker.addOnPositiveButtonClickListener { range ->
            val day = { ms: Long -> Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).toLocalDate().toString() }
            viewModel.setDateRange(day(range.first), day(range.second))
        }
        picker.show(childFragmentManager, "requests_period")
    }

    private fun pickEmployee() {
        viewModel.selectEmployeeMode()
        val members = UserSession.getTeamMembers(requireContext())
        // Names are prefixed with "Все сотрудники", so dialog index which maps to members[which -
        // 1]. Index 0 gives getOrNull(-1) = null, which clears the employee filter.
        val names = listOf("Все сотрудники") + members.map { EmployeeHelper.getTeamMemberName(requireContext(), it.phone) }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Сотрудник")
            .setItems(names.toTypedArray()) { _, which -> viewModel.setEmployeeFilter(members.getOrNull(which - 1)?.phone) }
            .show()
    }

    private fun pickPayment() {
        // null leads the list as the "Все" choice; dialog indexes map one-to-one into states.
        val states = listOf(null) + RequestPaymentState.entries
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Оплата")
            .setItems(states.map { it?.displayName ?: "Все" }.toTypedArray()) { _, which -> viewModel.setPaymentFilter(states[which]) }
            .show()
    }

    /**
     * Offers the five non-draft statuses minus the current one, and item ids are indexes into
     * options. DONE does not change the status directly; it goes through completeRequest so that
     * totals and payment are captured.
     */
    private fun showStatusMenu(request: RepairRequest, anchor: View) {
        val options = listOf(RequestStatus.PLANNED, RequestStatus.IN_PROGRESS, RequestStatus.PAUSED, RequestStatus.DONE, RequestStatus.CANCELLED)
            .filter { it != request.status }
        val popup = PopupMenu(requireContext(), anchor)
        options.forEachIndexed { i, s -> popup.menu.add(0, i, i, s.displayName) }
        popup.setOnMenuItemClickListener { item ->
            val status = options[item.itemId]
            if (status == RequestStatus.DONE) completeRequest(request) else viewModel.updateStatus(request.requestId, status)
            true
        }
        popup.show()
    }

    /** Завершение: итог и доп. услуги, затем по желанию оплата. */
    private fun completeRequest(request: RepairRequest) {
        // The total from the completion dialog is passed as the payment override, which enables
        // the no-payment choice. The chosen payment amount is then saved together with the
        // completion details in one view-model call.
        HourlyCompletionDialog.show(requireContext(), request, !AccessManager.isEmployee(requireContext())) { result ->
            showPaymentDialog(request, result.totalAmount) { amount ->
                viewModel.completeRequestWithDetails(
                    request.requestId, result.workMinutes, result.totalAmount, result.additionalServices,
                    amount, result.completedAt, onError = { toast(it) }
                ) { toast("Заявка завершена") }
            }
        }
    }

    /**
     * С totalOverride (завершение) можно не вносить оплату; иначе оплата готовой заявки.
     */
    private fun showPaymentDialog(request: RepairRequest, totalOverride: Double?, onAmount: (Double) -> Unit) {
        // Loads the paid and remaining sums first; on failure it shows a toast and no dialog. A
        // non-null totalOverride is forwarded and also turns on the no-payment choice.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loadPaymentSummary(request.requestId, totalOverride) { result ->
                result.onFailure { toast(it.message) }.onSuccess { showPaymentDialog(it, totalOverride != null, onAmount) }
            }
        }
    }

    private fun showPaymentDialog(summary: RequestPaymentSummary, allowNoPayment: Boolean, onAmount: (Double) -> Unit) {
        // The summary loads asynchronously, so the view may already be gone; in that case no
        // dialog is shown.
        if (_binding == null) return
        val d = DialogRequestPaymentBinding.inflate(layoutInflater)
        d.tvPaymentTotal.text = RequestCostDisplay.money(summary.totalAmount)
        d.tvPaymentPaid.text = RequestCostDisplay.money(summary.paidAmount)
        d.tvPaymentRemaining.text = RequestCostDisplay.money(summary.remainingAmount)
        d.radioNoPayment.isVisible = allowNoPayment
        // Computes the amount for the checked option. Full payment gives the remaining sum.
        // Partial payment gives the typed number, with a comma accepted as the decimal point and
        // null if it cannot be parsed. No payment gives 0.0.
        val amount = {
            when (d.rgPaymentAction.checkedRadioButtonId) {
                R.id.radio_payment_full -> summary.remainingAmount
                R.id.radio_payment_partial -> d.etPaymentAmount.text?.toString()?.replace(',', '.')?.toDoubleOrNull()
                else -> 0.0
            }
        }
        // Shows the amount field only for partial payment and previews what would remain, never
        // below zero: with 1000 remaining and 1200 typed, it shows 0.
        val refresh = {
            d.tilPaymentAmount.isVisible = d.rgPaymentAction.checkedRadioButtonId == R.id.radio_payment_partial
            d.tvPaymentNewRemaining.text = RequestCostDisplay.money((summary.remainingAmount - (amount() ?: 0.0)).coerceAtLeast(0.0))
        }
        d.rgPaymentAction.setOnCheckedChangeListener { _, _ -> refresh() }
        d.etPaymentAmount.doAfterTextChanged { refresh() }
        // Both listeners are attached before this check, so the initial selection also runs
        // refresh and fills in the preview.
        d.rgPaymentAction.check(if (allowNoPayment) R.id.radio_no_payment else R.id.radio_payment_full)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Оплата")
            .setView(d.root)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .show()
        // The listener is replaced after show(), so an invalid amount keeps the dialog open with
        // an error instead of closing it.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val value = amount()
            // Accepts amounts from 0 up to the remaining sum plus 0.009 for rounding. With 1500
            // remaining, "1500,005" passes; "1500.01" is rejected, as is an empty or unparsable
            // partial amount.
            if (value == null || value < 0.0 || value - summary.remainingAmount > 0.009) {
                d.tilPaymentAmount.error = "Сумма от 0 до ${RequestCostDisplay.money(summary.remainingAmount)}"
                return@setOnClickListener
            }
            dialog.dismiss()
            onAmount(value)
        }
    }

    private fun confirmDelete(request: RepairRequest) {
        // The request is deleted only after the user confirms.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage("Удалить заявку?")
            .setPositiveButton("Удалить") { _, _ -> viewModel.deleteRequest(request) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun toast(message: String?) {
        // Does nothing once the fragment is detached; a null message shows "Ошибка".
        context?.let { Toast.makeText(it, message ?: "Ошибка", Toast.LENGTH_SHORT).show() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
