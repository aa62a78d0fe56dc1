/*
 * Shows expenses in a RecyclerView, one row each, with a date header above any row whose date
 * differs from the row before it, so headers group correctly only when the list arrives sorted by
 * date. Each row merges the note, the employee and the sync status into one text block, and its
 * delete button passes that row's expense to onDelete. updateData replaces the whole list and
 * redraws every row.
 */
package com.garrofen.ui.analytics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.entity.Expense
import com.garrofen.databinding.ItemExpenseBinding
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class ExpenseAdapter(
    private var items: List<Expense> = emptyList(),
    private val onDelete: (Expense) -> Unit
) : RecyclerView.Adapter<ExpenseAdapter.VH>() {

    private val groupFormatter = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale("ru"))

    inner class VH(private val b: ItemExpenseBinding) : RecyclerView.ViewHolder(b.root) {
        // Header text is set only when the header is visible, because a hidden header needs no
        // text.
        fun bind(e: Expense, showGroupHeader: Boolean) {
            b.tvExpenseGroupHeader.visibility = if (showGroupHeader) View.VISIBLE else View.GONE
            if (showGroupHeader) b.tvExpenseGroupHeader.text = groupTitle(e.date)

            b.tvExpenseCategory.text = cleanText(e.category).ifBlank { "Прочее" }
            // Falls back from the cleaned name to the cleaned phone, and is null when both are
            // blank, so no employee line is added.
            val owner = cleanText(e.createdByName).ifBlank { cleanText(e.createdByPhone) }.takeIf { it.isNotBlank() }
            val note = listOf(
                cleanText(e.note).takeIf { it.isNotBlank() },
                owner?.let { "Сотрудник: $it" },
                "Ожидает синхронизации".takeIf { e.needsSync }
            ).filterNotNull().joinToString("\n")
            b.tvExpenseNote.text = note
            b.tvExpenseNote.visibility = if (note.isNotBlank()) View.VISIBLE else View.GONE
            b.tvExpenseDate.text = fmtDate(e.date)
            b.tvExpenseAmount.text = "−${fmt(e.amount)}"
            b.btnDeleteExpense.setOnClickListener { onDelete(e) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemExpenseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) =
        holder.bind(items[position], position == 0 || items[position - 1].date != items[position].date)
    override fun getItemCount() = items.size

    fun updateData(newItems: List<Expense>) { items = newItems; notifyDataSetChanged() }

    private fun groupTitle(iso: String): String = runCatching {
        val date = LocalDate.parse(iso)
        when (date) {
            // Today and yesterday are computed at bind time, and a date string that does not parse
            // falls back to the dotted fmtDate form.
            LocalDate.now() -> "Сегодня"
            LocalDate.now().minusDays(1) -> "Вчера"
            else -> date.format(groupFormatter)
        }
    }.getOrElse { fmtDate(iso) }

    /**
     * toLong truncates the fraction, so 1234.9 is shown as 1234 with grouping, and any grouping
     * commas become non-breaking spaces.
     */
    private fun fmt(v: Double): String = "%,d ₽".format(v.toLong()).replace(",", "\u00A0")
    private fun fmtDate(iso: String): String = runCatching {
        // Reverses dash-separated parts, so YYYY-MM-DD becomes DD.MM.YYYY; with fewer than three
        // parts the index throws and the input is returned unchanged.
        val p = iso.split("-"); "${p[2]}.${p[1]}.${p[0]}"
    }.getOrElse { iso }

    /** Убирает служебные маркеры ожидающих синхронизации расходов. */
    private fun cleanText(value: String?): String = value
        ?.replace("__LOCAL_PENDING_EXPENSE__", "")
        ?.replace(Regex("__PENDING_EXPENSE__:[^\\s]*"), "")
        ?.trim().orEmpty()
}
