/*
 * Shows a list of request history events, each row with a cleaned-up description, a reformatted
 * timestamp and an icon tinted by event type. updateData diffs the held list against a new one and
 * swaps it in, and RecyclerView then calls onCreateViewHolder and onBindViewHolder, where
 * ViewHolder.bind fills one row. The description goes through label repair and marker-line removal
 * before display, and timestamps that do not fit the expected shape are shown as given.
 */
package com.garrofen.ui.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.R
import com.garrofen.data.entity.RequestHistoryEvent
import com.garrofen.databinding.ItemHistoryEventBinding

class HistoryAdapter(private var events: List<RequestHistoryEvent> = emptyList()) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    /**
     * The diff must be computed while events still holds the old list, because the callback reads
     * it. Rows match by eventId and count as unchanged only when the whole event is equal.
     * Assigning events before dispatchUpdatesTo means any rebinds it triggers read the new list.
     */
    fun updateData(newEvents: List<RequestHistoryEvent>) {
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = events.size
            override fun getNewListSize() = newEvents.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                events[oldPos].eventId == newEvents[newPos].eventId
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                events[oldPos] == newEvents[newPos]
        })
        events = newEvents
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHistoryEventBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(events[position])

    inner class ViewHolder(private val binding: ItemHistoryEventBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(event: RequestHistoryEvent) {
            binding.tvDescription.text = historyDescriptionForDisplay(event.description)
            binding.tvTimestamp.text = formatTimestamp(event.timestamp)

            // Event types not listed here get the notification icon with the planned colour, so a
            // new type still renders a row.
            val (iconRes, colorRes) = when (event.eventType) {
                "CREATED"        -> R.drawable.ic_add to R.color.status_planned_text
                "STATUS_CHANGED" -> R.drawable.ic_status_dot to R.color.status_in_progress_text
                "EDITED"         -> R.drawable.ic_edit to R.color.status_planned_text
                "PHOTO_ADDED"    -> R.drawable.ic_camera to R.color.status_planned_text
                "PHOTO_DELETED"  -> R.drawable.ic_close to R.color.status_cancelled_text
                "COST_SET"       -> R.drawable.ic_money to R.color.status_done_text
                "POSTPONED"      -> R.drawable.ic_clock to R.color.status_cancelled_text
                "DATE_CHANGED"   -> R.drawable.ic_calendar to R.color.status_planned_text
                "MATRIX_ADDED"   -> R.drawable.ic_grid to R.color.status_done_text
                "AUTO_STARTED"   -> R.drawable.ic_notification to R.color.status_in_progress_text
                else             -> R.drawable.ic_notification to R.color.status_planned_text
            }
            // The colour filter tints the icon drawable with the chosen colour resource, resolved
            // against the row's context.
            binding.ivEventIcon.setImageResource(iconRes)
            binding.ivEventIcon.setColorFilter(
                ContextCompat.getColor(binding.root.context, colorRes)
            )
        }

        // Drops every line whose trimmed text starts with the marker, then collapses runs of three
        // or more newlines into one blank line and trims the ends. For example,
        // "a\n[[DAMAGE_CONSTRUCTOR_STATE:]]x\n\n\nb" keeps "a", "", "", "b", joins them to
        // "a\n\n\nb" and ends as "a\n\nb".
        private fun historyDescriptionForDisplay(value: String): String =
            repairLegacyFieldLabels(value)
                .lineSequence()
                .filterNot { it.trim().startsWith("[[DAMAGE_CONSTRUCTOR_STATE:]]") }
                .joinToString("\n")
                .replace(Regex("\n{3,}"), "\n\n")
                .trim()

        // Replaces every occurrence of two fixed strings with fixed replacements before marker
        // filtering, so text stored in the first form displays in the second.
        private fun repairLegacyFieldLabels(value: String): String = value
            .replace(
                "\u0420\u0452\u0420\u0406\u0421\u201a\u0420\u0455\u0420\u0458\u0420\u0455\u0420\u00b1\u0420\u0451\u0420\u00bb\u0421\u040a",
                "\u0410\u0432\u0442\u043e\u043c\u043e\u0431\u0438\u043b\u044c"
            )
            .replace(
                "\u0420\u045b\u0420\u0457\u0420\u0451\u0421\u0403\u0420\u00b0\u0420\u0405\u0420\u0451\u0420\u00b5",
                "\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435"
            )

        // Turns "YYYY-MM-DDThh:mm..." into "DD.MM.YYYY  hh:mm" with two spaces, keeping only hours
        // and minutes. A value with no "T", a time part shorter than five characters or fewer than
        // three dash-separated date parts throws, and the catch then returns the original string
        // unchanged.
        private fun formatTimestamp(ts: String): String {
            return try {
                val datePart = ts.split("T")[0]
                val timePart = ts.split("T")[1].substring(0, 5)
                val datePieces = datePart.split("-")
                "${datePieces[2]}.${datePieces[1]}.${datePieces[0]}  $timePart"
            } catch (e: Throwable) {
                ts
            }
        }
    }

    private companion object {
        const val DAMAGE_CONSTRUCTOR_STATE_MARKER = "[[DAMAGE_CONSTRUCTOR_STATE:]]"
    }
}
