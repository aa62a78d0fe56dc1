/*
 * Lists per-employee statistics, scaling each employee's revenue by the payout percent read from
 * UserSession before it is shown. Each row shows the name with its percent, the scaled revenue,
 * the request count, the work days and the average scaled revenue per request. updateData computes
 * a DiffUtil diff keyed by assignedTo, then replaces the list and dispatches only the rows that
 * changed.
 */
package com.garrofen.ui.analytics

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.dao.EmployeeStat
import com.garrofen.databinding.ItemEmployeeStatBinding
import com.garrofen.util.EmployeeHelper
import com.garrofen.util.UserSession
import java.util.Locale
import kotlin.math.abs

class EmployeeStatAdapter(
    private val ctx: Context,
    private var items: List<EmployeeStat> = emptyList()
) : RecyclerView.Adapter<EmployeeStatAdapter.VH>() {

    inner class VH(private val b: ItemEmployeeStatBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(s: EmployeeStat) {
            // stars is a percentage: with 30.0 and a totalRevenue of 50000, fin is 50000 × 30 /
            // 100 = 15000.
            val stars = UserSession.getEmployeePayoutPercent(ctx, s.assignedTo)
            val fin = s.totalRevenue * stars / 100.0
            // With zero requests the average is 0 rather than a division by zero.
            val avg = if (s.requestCount > 0) fin / s.requestCount else 0.0

            b.tvEmpName.text    = "${EmployeeHelper.getTeamMemberName(ctx, s.assignedTo)} · ${formatPercent(stars)}%"
            b.tvEmpRevenue.text = fmt(fin)
            b.tvEmpCount.text   = s.requestCount.toString()
            b.tvEmpDays.text    = s.workDays.toString()
            b.tvEmpAvg.text     = fmt(avg)
        }
    }

    override fun onCreateViewHolder(p: ViewGroup, vt: Int) =
        VH(ItemEmployeeStatBinding.inflate(LayoutInflater.from(p.context), p, false))

    override fun onBindViewHolder(h: VH, pos: Int) = h.bind(items[pos])
    override fun getItemCount() = items.size

    fun updateData(newItems: List<EmployeeStat>) {
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = items.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(o: Int, n: Int) = items[o].assignedTo == newItems[n].assignedTo
            override fun areContentsTheSame(o: Int, n: Int) = items[o] == newItems[n]
        })
        // The list is swapped only after calculateDiff, which reads the old items, and before
        // dispatch, whose rebinds read the new items.
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Cuts the fraction toward zero, then turns comma group separators into non-breaking spaces,
     * so 15000.9 becomes "15 000 ₽".
     */
    private fun fmt(v: Double) =
        String.format("%,d ₽", v.toLong()).replace(",", "\u00A0")

    private fun formatPercent(value: Double): String {
        // Clamps the value to 0–100, then prints whole numbers plainly and others with up to two
        // decimals and no trailing zeros: 12.5 gives "12.5", 33.333 gives "33.33" and 150 gives
        // "100".
        val normalized = value.coerceIn(0.0, 100.0)
        val rounded = normalized.toLong()
        return if (abs(normalized - rounded) < 0.0001) {
            rounded.toString()
        } else {
            String.format(Locale.US, "%.2f", normalized)
                .trimEnd('0')
                .trimEnd('.')
        }
    }
}
