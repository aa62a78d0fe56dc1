/*
 * Shows a client's repair requests in a RecyclerView, one row per RepairRequest, and passes a
 * tapped row's request to onItemClick. updateData diffs the held list against the new one, keeps
 * the new list, then sends the changes to the adapter. Each row is filled in ViewHolder.bind.
 * Drafts show a draft number and creation date, while other requests show a request number and the
 * scheduled date and time slot, with dates written with the full Russian month name.
 */
package com.garrofen.ui.clientprofile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.databinding.ItemClientRequestBinding
import com.garrofen.ui.common.StatusIconUi
import com.garrofen.util.DamageConstructorSummary
import com.garrofen.util.RequestCostDisplay
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class ClientRequestsAdapter(
    private val onItemClick: (RepairRequest) -> Unit
) : RecyclerView.Adapter<ClientRequestsAdapter.ViewHolder>() {

    private val russianLocale = Locale("ru")
    /**
     * Formats as day, full month name, year; for example, day 5 of month 3 prints as "5", the
     * Russian name of month 3, then the year.
     */
    private val dateFmt = DateTimeFormatter.ofPattern("d MMMM yyyy", russianLocale)

    /**
     * Starts empty, so no rows show until updateData is first called.
     */
    private var items: List<RepairRequest> = emptyList()

    fun updateData(newItems: List<RepairRequest>) {
        // The diff is computed while items still holds the old list; assigning first would compare
        // the new list with itself and dispatch no changes.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = items.size
            override fun getNewListSize() = newItems.size
            // Rows with the same requestId count as the same item, so an edited request is updated
            // in place rather than removed and reinserted.
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                items[oldPos].requestId == newItems[newPos].requestId
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                items[oldPos] == newItems[newPos]
        })
        items = newItems
        // Dispatched after the swap, so binds triggered by the notifications read the new list.
        diff.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemClientRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(private val binding: ItemClientRequestBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(req: RepairRequest) {
            val isDraft = req.status == RequestStatus.DRAFT
            binding.tvRequestNumber.text = when {
                // A draft with draftNumber 3 shows "D-3". A draft with draftNumber 0 falls through
                // to requestNumber. A request with requestNumber 12 shows "#12". If neither number
                // is positive, the row shows an empty label.
                isDraft && req.draftNumber > 0 -> "D-${req.draftNumber}"
                req.requestNumber > 0 -> "#${req.requestNumber}"
                else -> ""
            }
            binding.tvCarMake.text = req.carMake.ifBlank { "Без авто" }
            binding.tvDamage.text = DamageConstructorSummary.visibleDescription(req.damageDescription)
                .ifBlank { "Описание не заполнено" }
            if (isDraft) {
                // Keeps the first ten characters, the yyyy-MM-dd part of an ISO timestamp. If
                // parsing fails, the catch shows that raw text, or a dash when it is blank.
                val raw = req.createdAt.take(10)
                try {
                    val d = LocalDate.parse(raw)
                    binding.tvDateTime.text = "Создан: ${d.format(dateFmt)}"
                } catch (_: Throwable) {
                    binding.tvDateTime.text = "Создан: ${if (raw.isBlank()) "—" else raw}"
                }
            } else {
                try {
                    // scheduledDate must be ISO yyyy-MM-dd; otherwise the raw date and slot are
                    // shown, joined by a space.
                    val d = LocalDate.parse(req.scheduledDate)
                    binding.tvDateTime.text = "${d.format(dateFmt)} в ${req.scheduledTimeSlot}"
                } catch (_: Throwable) {
                    binding.tvDateTime.text = "${req.scheduledDate} ${req.scheduledTimeSlot}"
                }
            }
            StatusIconUi.bindStatusImage(binding.tvStatus, req.status)
            binding.tvEstimatedCost.text = RequestCostDisplay.listText(req)
            // Set on every bind because holders are reused, so the listener always reports the
            // request currently shown.
            binding.root.setOnClickListener { onItemClick(req) }
        }
    }
}
