/*
 * Shows a read-only list of repair requests in a RecyclerView, reusing the general request row
 * layout. updateData replaces the whole list and redraws every row. Each bind fills the text
 * fields, hides the edit and delete buttons and turns off row clicks, so the rows can only be
 * viewed.
 */
package com.garrofen.ui.analytics

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.entity.RepairRequest
import com.garrofen.databinding.ItemRequestBinding
import com.garrofen.ui.common.StatusIconUi
import com.garrofen.util.DisplayDateFormatter
import com.garrofen.util.RequestCostDisplay
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

class DayRequestsAdapter(
    private var items: List<RepairRequest> = emptyList()
) : RecyclerView.Adapter<DayRequestsAdapter.VH>() {

    inner class VH(private val b: ItemRequestBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(req: RepairRequest) {
            // A request number of zero or below shows as blank instead of "#0".
            b.tvRequestNumber.text = if (req.requestNumber > 0) "#${req.requestNumber}" else ""
            b.tvCarMake.text = req.carMake
            val dateFmt = DateTimeFormatter
                .ofPattern("d MMMM yyyy", Locale("ru"))
            // scheduledDate is parsed as an ISO yyyy-MM-dd date and printed with a Russian month
            // name, followed by the time slot; if parsing throws for any reason, only the slot is
            // shown.
            try {
                b.tvDateTime.text = "${LocalDate.parse(req.scheduledDate).format(dateFmt)} в ${req.scheduledTimeSlot}"
            } catch (e: Throwable) { b.tvDateTime.text = req.scheduledTimeSlot }
            b.tvCreatedAt.text = "создано: ${DisplayDateFormatter.dateTime(req.createdAt)}"
            // This row never shows a client name, so the field is filled with a dash.
            b.tvClientName.text = "—"
            StatusIconUi.bindStatusImage(b.tvStatus, req.status)
            b.tvEstimatedCost.text = RequestCostDisplay.listText(req)
            b.btnEdit.visibility = android.view.View.GONE
            b.btnDelete.visibility = android.view.View.GONE
            b.layoutContent.isClickable = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(h: VH, pos: Int) = h.bind(items[pos])
    override fun getItemCount() = items.size

    fun updateData(newItems: List<RepairRequest>) {
        items = newItems
        // notifyDataSetChanged rebinds every row with no per-item animation; EmployeeStatAdapter
        // uses a diff instead.
        notifyDataSetChanged()
    }
}
