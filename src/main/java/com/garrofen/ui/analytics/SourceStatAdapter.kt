/*
 * Lists revenue sources with request counts, revenue and each source's share of a total passed in
 * alongside the list. updateData diffs the old list against the new one by source name, then swaps
 * in both list and total and dispatches only the changed rows.
 */
package com.garrofen.ui.analytics

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.dao.SourceStat
import com.garrofen.databinding.ItemSourceStatBinding

class SourceStatAdapter(
    private var items: List<SourceStat> = emptyList(),
    private var totalRevenue: Double = 0.0
) : RecyclerView.Adapter<SourceStatAdapter.VH>() {

    inner class VH(private val b: ItemSourceStatBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(s: SourceStat) {
            b.tvSourceName.text = if (s.source.isBlank()) "Источник не указан" else s.source
            // Share is truncated to a whole percent and is 0 when the total is not positive; for
            // example 250 of 1000 gives 25, which also fills the progress bar.
            val pct = if (totalRevenue > 0) (s.revenue / totalRevenue * 100).toInt() else 0
            b.tvSourceCount.text = "${plural(s.count)} · $pct% от выручки"
            b.tvSourceRevenue.text = "Выручка ${fmt(s.revenue)}"
            b.pbSource.progress = pct
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemSourceStatBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(h: VH, pos: Int) = h.bind(items[pos])
    override fun getItemCount() = items.size

    fun updateData(newItems: List<SourceStat>, total: Double) {
        // The diff runs while items still holds the old list; assigning the new list first would
        // compare it with itself.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = items.size
            override fun getNewListSize() = newItems.size
            override fun areItemsTheSame(o: Int, n: Int) = items[o].source == newItems[n].source
            override fun areContentsTheSame(o: Int, n: Int) = items[o] == newItems[n]
        })
        items = newItems; totalRevenue = total
        diff.dispatchUpdatesTo(this)
    }

    private fun fmt(v: Double) = "%,d ₽".format(v.toLong()).replace(",", "\u00A0")
    private fun plural(value: Int): String {
        // Russian plural form: 11 to 14 always take the genitive plural; otherwise a last digit of
        // 1 takes the singular and 2 to 4 the paucal, so 21 gives "21 заявка" and 112 gives "112
        // заявок".
        val n = kotlin.math.abs(value) % 100
        val n1 = n % 10
        val unit = when {
            n in 11..14 -> "заявок"
            n1 == 1 -> "заявка"
            n1 in 2..4 -> "заявки"
            else -> "заявок"
        }
        return "$value $unit"
    }
}
