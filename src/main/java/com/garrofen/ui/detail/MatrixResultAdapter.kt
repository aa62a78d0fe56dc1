/*
 * Shows a list of MatrixLineItem rows in a RecyclerView, each with its panel, size and optional
 * coefficient note, quantity, unit price and total, with prices formatted in rubles. The delete
 * button appears and gets a listener only when canDeleteItems is true and a delete callback was
 * supplied. updateData and setCanDelete replace their state and then redraw every row.
 */
package com.garrofen.ui.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.entity.MatrixLineItem
import com.garrofen.databinding.ItemMatrixResultRowBinding

class MatrixResultAdapter(
    private var items: List<MatrixLineItem> = emptyList(),
    private val onDeleteClick: ((MatrixLineItem) -> Unit)? = null
) : RecyclerView.Adapter<MatrixResultAdapter.VH>() {

    /**
     * Applies to all rows at once; it can only hide the button, since with a null callback the
     * button stays hidden.
     */
    private var canDeleteItems: Boolean = true

    inner class VH(private val b: ItemMatrixResultRowBinding)
        : RecyclerView.ViewHolder(b.root) {

        fun bind(item: MatrixLineItem) {
            b.tvPanel.text = item.panelName
            b.tvSize.text = item.sizeLabel +
                if (item.coeffNote.isNotBlank()) " • ${item.coeffNote}" else ""
            b.tvQty.text = "× ${item.quantity}"
            b.tvPriceEach.text = "${fmt(item.priceEach)}/шт"
            b.tvTotal.text = fmt(item.totalPrice)

            val canDelete = canDeleteItems && onDeleteClick != null
            b.btnDeleteMatrixItem.visibility = if (canDelete) View.VISIBLE else View.GONE
            // Holders are reused, so the listener is cleared to null when deletion is off;
            // otherwise a recycled row would keep a click handler bound to an earlier item.
            b.btnDeleteMatrixItem.setOnClickListener(
                if (canDelete) { _: View -> onDeleteClick?.invoke(item) } else null
            )
        }

        /**
         * With a comma-grouping locale, 1234567 becomes "1,234,567 ₽" and then "1 234 567 ₽" with
         * non-breaking spaces, so the amount cannot wrap across lines.
         */
        private fun fmt(v: Int): String =
            "%,d ₽".format(v).replace(",", "\u00A0")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemMatrixResultRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(h: VH, pos: Int) = h.bind(items[pos])
    override fun getItemCount() = items.size

    fun updateData(newItems: List<MatrixLineItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    fun setCanDelete(canDelete: Boolean) {
        // Returns early when the flag is unchanged to avoid a needless full rebind.
        if (canDeleteItems == canDelete) return
        canDeleteItems = canDelete
        notifyDataSetChanged()
    }
}
