/*
 * Displays support tickets as list rows and reports row taps to the callback supplied by the
 * fragment. Lists arrive through submitList; DIFF compares old and new lists so only changed rows
 * are rebound, and each bind fills in the number, a shortened first message, a reformatted date
 * and a colored status label.
 */
package com.garrofen.ui.support

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.api.SupportTicket
import com.garrofen.databinding.ItemTicketBinding

class TicketAdapter(
    private val onClick: (SupportTicket) -> Unit
) : ListAdapter<SupportTicket, TicketAdapter.VH>(DIFF) {

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<SupportTicket>() {
            // Rows are matched by ticketId, so a ticket whose fields change is updated in place;
            // areContentsTheSame then uses equals to decide whether it needs rebinding.
            override fun areItemsTheSame(a: SupportTicket, b: SupportTicket) = a.ticketId == b.ticketId
            override fun areContentsTheSame(a: SupportTicket, b: SupportTicket) = a == b
        }
    }

    inner class VH(val b: ItemTicketBinding) :
        RecyclerView.ViewHolder(b.root) {

        fun bind(ticket: SupportTicket) {
            b.tvTicketNumber.text = "Обращение №${ticket.ticketNumber}"
            // The preview is cut to the first 80 characters.
            b.tvTicketMessage.text = ticket.firstMessage.take(80)
            b.tvTicketDate.text = formatDate(ticket.createdAt)

            // A status outside the three known values is shown as received, in the same color as
            // CLOSED.
            val (statusText, statusColor) = when (ticket.status) {
                "OPEN"     -> Pair("Открыто", 0xFFFF9800.toInt())
                "ANSWERED" -> Pair("Есть ответ", 0xFF2196F3.toInt())
                "CLOSED"   -> Pair("Закрыто", 0xFF9E9E9E.toInt())
                else       -> Pair(ticket.status, 0xFF9E9E9E.toInt())
            }
            b.tvTicketStatus.text = statusText
            b.tvTicketStatus.setTextColor(statusColor)

            // Set again on every bind so a recycled holder reports the ticket it now shows.
            b.root.setOnClickListener { onClick(ticket) }
        }
    }

    // "YYYY-MM-DD..." -> "DD.MM.YYYY"
    private fun formatDate(iso: String) = try {
        // Only the first ten characters are split on hyphens; any result other than three parts
        // returns those ten characters unchanged, so "abc" stays "abc".
        iso.take(10).split("-").let { parts ->
            if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}"
            else iso.take(10)
        }
    } catch (e: Exception) { "" }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemTicketBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(getItem(position))
}
