/*
 * Renders repair requests as cards in a RecyclerView, resolving each request's client through
 * clientsMap and its payment state through paymentSummaries, both keyed by id. bind fills two
 * parallel sets of text views (free-form fields and a table), picks status colors, and shows
 * either home actions or the default edit/payment/status/delete row, gated by the permission
 * callbacks. updateData is the only way to replace the lists and maps after construction. It diffs
 * old against new before swapping the fields, then dispatches updates so rebinding reads the new
 * data. In home mode, two TextView helpers shrink text after layout so car and assignee names fit
 * their row.
 */
package com.garrofen.ui.requests

import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestPaymentState
import com.garrofen.data.entity.RequestPaymentSummary
import com.garrofen.data.entity.RequestStatus
import com.garrofen.databinding.ItemRequestBinding
import com.garrofen.ui.common.StatusIconUi
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.EmployeeHelper
import com.garrofen.util.RequestCostDisplay
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Permission callbacks chain their defaults: status change and delete follow canEditRequest unless
 * given, while canRecordPayment defaults to false, so the payment button stays hidden unless a
 * caller supplies it. The three flags choose the action row, the field layout and status-tinted
 * cards.
 */
class RequestsAdapter(
    private var requests: List<RepairRequest>,
    private var clients: List<Client>,
    private val onItemClick: (RepairRequest) -> Unit,
    private val canEditRequest: (RepairRequest) -> Boolean = { true },
    private val canChangeRequestStatus: (RepairRequest) -> Boolean = canEditRequest,
    private val canDeleteRequest: (RepairRequest) -> Boolean = canEditRequest,
    private val canRecordPayment: (RepairRequest) -> Boolean = { false },
    private val onEditClick: (RepairRequest) -> Unit = {},
    private val onStatusClick: (RepairRequest, View) -> Unit = { _, _ -> },
    private val onDeleteClick: (RepairRequest) -> Unit = {},
    private val onPaymentClick: (RepairRequest) -> Unit = {},
    private val onStartWorkClick: (RepairRequest) -> Unit = {},
    private val onPostponeClick: (RepairRequest) -> Unit = {},
    private val showHomeActions: Boolean = false,
    private val showStructuredFields: Boolean = false,
    private val showStatusCardBackground: Boolean = false
) : RecyclerView.Adapter<RequestsAdapter.ViewHolder>() {

    private val russianLocale = Locale("ru")
    // The "MMMM" pattern with the Russian locale prints the full month name in words rather than a
    // number.
    private val dateFmt = DateTimeFormatter.ofPattern("d MMMM yyyy", russianLocale)

    // Built from the constructor list and replaced only in updateData. paymentSummaries starts
    // empty, so no card shows payment info until updateData passes a map.
    private var clientsMap: Map<Long, Client> = clients.associateBy { it.clientId }
    private var paymentSummaries: Map<Long, RequestPaymentSummary> = emptyMap()

    // Bundles the icon status and color resource ids chosen per RequestStatus in bind;
    // badgeBackground doubles as the card stroke color.
    private data class StatusVisual(
        val text: String,
        val iconStatus: RequestStatus?,
        val badgeBackground: Int,
        val badgeText: Int,
        val cardBackground: Int
    )

    // Gives the car name the remaining width of its LinearLayout row (width 0, weight 1), writing
    // layoutParams only when they differ so no extra layout pass is requested. The post block runs
    // after layout, when width is known. It returns early if the view has been rebound to other
    // text, as recycled holders can be. Example: with scaledDensity 2, the size starts at 26px and
    // drops 1px per step to 20px, so there are at most six steps. Anything still too long at 20px
    // is cut with an ellipsis.
    private fun TextView.fitHomeCarName() {
        (layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            if (params.width != 0 || params.weight != 1f) {
                params.width = 0
                params.weight = 1f
                layoutParams = params
            }
        }
        val value = text?.toString().orEmpty()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        post {
            if (text?.toString().orEmpty() != value) return@post
            val available = width - paddingLeft - paddingRight
            if (available <= 0 || value.isBlank()) return@post
            val scaled = resources.displayMetrics.scaledDensity
            val minPx = 10f * scaled
            val stepPx = 0.5f * scaled
            var sizePx = 13f * scaled
            val measure = TextPaint(paint)
            // Shrink the text step by step until it fits on one line or reaches the minimum size
            while (sizePx > minPx) {
                measure.textSize = sizePx
                if (measure.measureText(value) <= available) break
                // coerceAtLeast makes the size land exactly on minPx, so the loop condition fails
                // and the loop ends.
                sizePx = (sizePx - stepPx).coerceAtLeast(minPx)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
    }

    // Same width and shrink logic as fitHomeCarName, but with no ellipsis. Names that do not fit
    // at the minimum size wrap to a second line instead of being cut.
    private fun TextView.fitHomeAssigneeName() {
        (layoutParams as? LinearLayout.LayoutParams)?.let { params ->
            if (params.width != 0 || params.weight != 1f) {
                params.width = 0
                params.weight = 1f
                layoutParams = params
            }
        }
        val value = text?.toString().orEmpty()
        maxLines = 1
        ellipsize = null
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)

        post {
            if (text?.toString().orEmpty() != value) return@post
            val available = width - paddingLeft - paddingRight
            if (available <= 0 || value.isBlank()) return@post

            val scaled = resources.displayMetrics.scaledDensity
            val minPx = 10f * scaled
            val stepPx = 0.5f * scaled
            var sizePx = 13f * scaled
            val measure = TextPaint(paint)
            while (sizePx > minPx) {
                measure.textSize = sizePx
                if (measure.measureText(value) <= available) break
                sizePx = (sizePx - stepPx).coerceAtLeast(minPx)
            }
            // The loop exits on reaching minPx without measuring at that size, so the text is
            // measured again here before choosing one or two lines.
            measure.textSize = sizePx
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx)
            // Allow a second line when the minimum size still does not fit
            maxLines = if (measure.measureText(value) <= available) 1 else 2
        }
    }

    // Splits minutes into hours and a remainder, leaving out zero parts: 125 gives "2 ч 5 мин", 60
    // gives "1 ч", 45 gives "45 мин", and zero or negative gives a dash.
    private fun formatWorkDuration(minutes: Int): String {
        if (minutes <= 0) return "—"
        val hours = minutes / 60
        val rest = minutes % 60
        return listOfNotNull(
            if (hours > 0) "$hours ч" else null,
            if (rest > 0) "$rest мин" else null
        ).joinToString(" ").ifBlank { "0 мин" }
    }

    inner class ViewHolder(private val binding: ItemRequestBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(request: RepairRequest) {
            val client = clientsMap[request.clientId]
            val summary = paymentSummaries[request.requestId]
            // Both field sets are filled below regardless of this flag; the flag only switches
            // which one is visible.
            binding.layoutFields.visibility = if (showStructuredFields) View.GONE else View.VISIBLE
            binding.layoutBottomRow.visibility = if (showStructuredFields) View.GONE else View.VISIBLE
            binding.layoutFieldsTable.visibility = if (showStructuredFields) View.VISIBLE else View.GONE
            val isDraftRequest = request.status == RequestStatus.DRAFT
            // A draft with draftNumber 7 shows "D-7". A request with requestNumber 42 shows "#42",
            // including a draft whose draftNumber is 0. Otherwise the number is blank.
            binding.tvRequestNumber.text = when {
                isDraftRequest && request.draftNumber > 0 -> "D-${request.draftNumber}"
                request.requestNumber > 0 -> "#${request.requestNumber}"
                else -> ""
            }
            binding.tvClientName.text = if (
                isDraftRequest &&
                client?.fullName == "Без клиента" &&
                client.phoneNumber.isBlank()
            ) {
                "Без клиента"
            } else {
                // A clientId missing from clientsMap, for example when updateData received a
                // client list without it, shows the not-found text.
                client?.fullName ?: "Клиент не найден"
            }
            // A blank make gets a placeholder only on drafts; other statuses leave it empty.
            val carMake = if (request.carMake.isNotBlank()) {
                request.carMake
            } else if (isDraftRequest) {
                "Авто не указано"
            } else {
                ""
            }
            binding.tvCarMake.text = carMake
            binding.tvServiceType.text = request.serviceTypeName.ifBlank {
                "Не указано — старая заявка"
            }
            // The fit helpers capture the text current at call time, so they must run after the
            // text is assigned.
            if (showHomeActions) {
                binding.tvCarMake.fitHomeCarName()
            }
            binding.tvAssignee.text = EmployeeHelper.getTeamMemberName(binding.root.context, request.assignedTo)
            if (showHomeActions) {
                binding.tvAssignee.fitHomeAssigneeName()
            }
            if (isDraftRequest) {
                binding.tvDateTime.text = "дата ремонта не назначена"
            } else {
                // LocalDate.parse expects ISO yyyy-MM-dd. Any other string throws, and the raw
                // date and time slot are shown unformatted instead.
                runCatching {
                    val date = LocalDate.parse(request.scheduledDate)
                    binding.tvDateTime.text = "${date.format(dateFmt)} в ${request.scheduledTimeSlot}"
                }.onFailure {
                    binding.tvDateTime.text = "${request.scheduledDate} ${request.scheduledTimeSlot}"
                }
            }
            binding.tvCreatedAt.text = "создано: ${DisplayDateFormatter.dateTime(request.createdAt)}"
            binding.tvEstimatedCost.text = RequestCostDisplay.listText(request)
            // The table copies read back from the free-form views, so both layouts always match;
            // these lines must stay after those views are filled. Only the created-at copy drops
            // the "создано:" prefix.
            binding.tvTableRequestNumber.text = binding.tvRequestNumber.text
            binding.tvTableDateTime.text = binding.tvDateTime.text
            binding.tvTableClientName.text = binding.tvClientName.text
            binding.tvTableCarMake.text = binding.tvCarMake.text
            binding.tvTableServiceType.text = binding.tvServiceType.text
            binding.tvTableAssignee.text = binding.tvAssignee.text
            binding.tvTableEstimatedCost.text = binding.tvEstimatedCost.text
            binding.tvTableCreatedAt.text = DisplayDateFormatter.dateTime(request.createdAt)

            // The when covers every RequestStatus with no else branch. CLOSED reuses the DONE
            // label and colors.
            val visual = when (request.status) {
                RequestStatus.DRAFT -> StatusVisual(
                    "Черновик", RequestStatus.DRAFT, R.color.status_draft_bg, R.color.status_draft_text, R.color.status_draft_card_bg
                )
                RequestStatus.PLANNED -> StatusVisual(
                    "План", RequestStatus.PLANNED, R.color.status_planned_bg, R.color.status_planned_text, R.color.status_planned_card_bg
                )
                RequestStatus.IN_PROGRESS -> StatusVisual(
                    "В работе", RequestStatus.IN_PROGRESS, R.color.status_in_progress_bg, R.color.status_in_progress_text, R.color.status_in_progress_card_bg
                )
                RequestStatus.PAUSED -> StatusVisual(
                    "Пауза", RequestStatus.PAUSED, R.color.status_paused_bg, R.color.status_paused_text, R.color.status_paused_card_bg
                )
                RequestStatus.DONE -> StatusVisual(
                    "Готово", RequestStatus.DONE, R.color.status_done_bg, R.color.status_done_text, R.color.status_done_card_bg
                )
                RequestStatus.CANCELLED -> StatusVisual(
                    "Отмена", RequestStatus.CANCELLED, R.color.status_cancelled_bg, R.color.status_cancelled_text, R.color.status_cancelled_card_bg
                )
                RequestStatus.CLOSED -> StatusVisual(
                    "Готово", RequestStatus.CLOSED, R.color.status_done_bg, R.color.status_done_text, R.color.status_done_card_bg
                )
            }
            // The status appears as an icon only, chosen from visual.iconStatus.
            StatusIconUi.bindStatusImage(binding.tvStatus, visual.iconStatus)
            if (summary != null) {
                // PAID uses the done text color; PARTIAL and UNPAID share the cancelled text
                // color. The watermark and the summary line use the same color.
                val paymentTextColor = ContextCompat.getColor(
                    binding.root.context,
                    if (summary.state == RequestPaymentState.PAID) {
                        R.color.status_done_text
                    } else {
                        R.color.status_cancelled_text
                    }
                )
                binding.tvPaymentWatermark.visibility = View.VISIBLE
                binding.tvPaymentWatermark.text = when (summary.state) {
                    RequestPaymentState.PAID -> "ОПЛАЧЕНО"
                    RequestPaymentState.PARTIAL -> "ЧАСТИЧНО ОПЛАЧЕНО"
                    RequestPaymentState.UNPAID -> "НЕ ОПЛАЧЕНО"
                }
                binding.tvPaymentWatermark.setTextColor(paymentTextColor)
                binding.tvPaymentSummary.visibility = View.VISIBLE
                binding.tvPaymentSummary.setTextColor(paymentTextColor)
                binding.tvPaymentSummary.text = when (summary.state) {
                    RequestPaymentState.PAID -> "Оплачено полностью · ${RequestCostDisplay.money(summary.paidAmount)}"
                    RequestPaymentState.PARTIAL -> "Оплачено частично · осталось ${RequestCostDisplay.money(summary.remainingAmount)}"
                    RequestPaymentState.UNPAID -> "Ожидает оплаты · к оплате ${RequestCostDisplay.money(summary.remainingAmount)}"
                }
            } else {
                // Hiding both views is needed because a recycled holder may still show the
                // previous request's payment info.
                binding.tvPaymentWatermark.visibility = View.GONE
                binding.tvPaymentSummary.visibility = View.GONE
            }

            // Status mode tints the card and uses the badge color as stroke. Otherwise the theme's
            // colorSurface and colorOutline are resolved with resolveRefs true, so data holds a
            // final color int. Both branches set the colors every time, so nothing carries over
            // from a reused holder.
            if (showStatusCardBackground) {
                binding.root.setCardBackgroundColor(
                    ContextCompat.getColor(binding.root.context, visual.cardBackground)
                )
                binding.root.strokeColor = ContextCompat.getColor(binding.root.context, visual.badgeBackground)
            } else {
                val outValue = TypedValue()
                binding.root.context.theme.resolveAttribute(
                    com.google.android.material.R.attr.colorSurface,
                    outValue,
                    true
                )
                val surfaceColor = outValue.data
                val strokeOut = TypedValue()
                binding.root.context.theme.resolveAttribute(
                    com.google.android.material.R.attr.colorOutline,
                    strokeOut,
                    true
                )
                val strokeColor = strokeOut.data
                binding.root.setCardBackgroundColor(surfaceColor)
                binding.root.strokeColor = strokeColor
            }

            // Only the content area opens the request, so taps on the action buttons do not also
            // trigger onItemClick.
            binding.layoutContent.setOnClickListener {
                onItemClick(request)
            }

            // Home mode hides the default row, including payment. Start work needs PLANNED status
            // plus edit rights; postpone needs only edit rights. Disabled buttons are dimmed to
            // 0.38 alpha, and their listener is set to null so a reused holder does not keep the
            // previous request's handler.
            if (showHomeActions) {
                binding.layoutActionsDefault.visibility = View.GONE
                binding.layoutActionsHome.visibility = View.VISIBLE
                binding.btnPayment.visibility = View.GONE
                binding.dividerPayment.visibility = View.GONE

                val canEdit = canEditRequest(request)
                val canStartWork = request.status == RequestStatus.PLANNED && canEdit
                binding.btnStartWork.isEnabled = canStartWork
                binding.btnStartWork.alpha = if (canStartWork) 1f else 0.38f
                binding.btnPostpone.isEnabled = canEdit
                binding.btnPostpone.alpha = if (canEdit) 1f else 0.38f
                binding.btnStartWork.setOnClickListener(
                    if (canStartWork) View.OnClickListener { onStartWorkClick(request) } else null
                )
                binding.btnPostpone.setOnClickListener(
                    if (canEdit) View.OnClickListener { onPostponeClick(request) } else null
                )
            } else {
                binding.layoutActionsDefault.visibility = View.VISIBLE
                binding.layoutActionsHome.visibility = View.GONE
                val canEdit = canEditRequest(request)
                val canDelete = canDeleteRequest(request)
                // Payment needs a summary with more than 0.009 left to pay and the permission
                // callback; a remaining amount of 0.009 or less counts as settled. Drafts never
                // get the status button.
                val canPay = summary != null && summary.remainingAmount > 0.009 && canRecordPayment(request)
                val canChangeStatus = !isDraftRequest && canChangeRequestStatus(request)

                binding.btnEdit.visibility = if (canEdit) View.VISIBLE else View.GONE
                binding.btnPayment.visibility = if (canPay) View.VISIBLE else View.GONE
                binding.btnStatus.visibility = if (canChangeStatus) View.VISIBLE else View.GONE
                binding.btnDelete.visibility = if (canDelete) View.VISIBLE else View.GONE

                // The button order is Edit, Payment, Status, Delete, and each divider shows only
                // when its own button and a later one are visible. Example: with only edit and
                // delete allowed, dividerEdit shows and the other two stay hidden.
                binding.dividerEdit.visibility = if (canEdit && (canPay || canChangeStatus || canDelete)) View.VISIBLE else View.GONE
                binding.dividerPayment.visibility = if (canPay && (canChangeStatus || canDelete)) View.VISIBLE else View.GONE
                binding.dividerStatus.visibility = if (canChangeStatus && canDelete) View.VISIBLE else View.GONE

                binding.btnEdit.setOnClickListener(
                    if (canEdit) View.OnClickListener { onEditClick(request) } else null
                )
                binding.btnPayment.setOnClickListener(
                    if (canPay) View.OnClickListener { onPaymentClick(request) } else null
                )
                // The button view is passed along so the callback can anchor a menu or popup to
                // it.
                binding.btnStatus.setOnClickListener(
                    if (canChangeStatus) View.OnClickListener { onStatusClick(request, binding.btnStatus) } else null
                )
                binding.btnDelete.setOnClickListener(
                    if (canDelete) View.OnClickListener { onDeleteClick(request) } else null
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        val binding = ItemRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(h: ViewHolder, pos: Int) {
        h.bind(requests[pos])
    }

    override fun getItemCount() = requests.size

    // By default the current payment map is kept, so a caller passing only new requests and
    // clients keeps the existing payment info.
    fun updateData(
        newRequests: List<RepairRequest>,
        newClients: List<Client>,
        newPaymentSummaries: Map<Long, RequestPaymentSummary> = paymentSummaries
    ) {
        // The old maps are captured before the diff because the callback compares them with the
        // new ones. The diff runs while requests still holds the old list, which the callback
        // reads as the old side.
        val oldPaymentSummaries = paymentSummaries
        val oldClientsMap = clientsMap
        val newClientsMap = newClients.associateBy { it.clientId }
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = requests.size
            override fun getNewListSize() = newRequests.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                requests[oldItemPosition].requestId == newRequests[newItemPosition].requestId
            // A card counts as unchanged only when the request, its payment summary and its client
            // all match. A renamed client or a new payment therefore rebinds the card even if the
            // request itself is equal.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                requests[oldItemPosition] == newRequests[newItemPosition] &&
                    oldPaymentSummaries[requests[oldItemPosition].requestId] ==
                    newPaymentSummaries[newRequests[newItemPosition].requestId] &&
                    oldClientsMap[requests[oldItemPosition].clientId] ==
                    newClientsMap[newRequests[newItemPosition].clientId]
        })
        // All fields must be replaced before dispatchUpdatesTo, since the notifications it sends
        // lead to onBindViewHolder, which reads requests, clientsMap and paymentSummaries.
        requests = newRequests
        clients = newClients
        clientsMap = newClients.associateBy { it.clientId }
        paymentSummaries = newPaymentSummaries
        diff.dispatchUpdatesTo(this)
    }
}
