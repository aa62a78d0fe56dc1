/*
 * Maps a nullable request status to a drawable and a short Russian label, and styles a view as
 * selected, unselected or disabled. bindStatusImage applies both mappings so the icon and its
 * content description always match.
 */
package com.garrofen.ui.common

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.garrofen.R
import com.garrofen.data.entity.RequestStatus

object StatusIconUi {

    @DrawableRes
    fun iconResForStatus(status: RequestStatus?): Int {
        return when (status) {
            // Null and DRAFT share one icon, though their labels differ.
            null, RequestStatus.DRAFT -> R.drawable.ic_status_all_bright
            RequestStatus.PLANNED -> R.drawable.ic_status_planned
            RequestStatus.IN_PROGRESS -> R.drawable.ic_status_in_progress
            RequestStatus.PAUSED -> R.drawable.ic_status_paused
            // DONE and CLOSED look the same, in both icon and label.
            RequestStatus.DONE, RequestStatus.CLOSED -> R.drawable.ic_status_done
            RequestStatus.CANCELLED -> R.drawable.ic_status_cancelled
        }
    }

    fun labelForStatus(status: RequestStatus?): String {
        return when (status) {
            null -> "Все"
            RequestStatus.DRAFT -> "Черновик"
            RequestStatus.PLANNED -> "План"
            RequestStatus.IN_PROGRESS -> "В работе"
            RequestStatus.PAUSED -> "Пауза"
            RequestStatus.DONE, RequestStatus.CLOSED -> "Готово"
            RequestStatus.CANCELLED -> "Отмена"
        }
    }

    fun bindStatusImage(view: ImageView, status: RequestStatus?) {
        view.setImageResource(iconResForStatus(status))
        view.contentDescription = labelForStatus(status)
    }

    /**
     * Меняет не только яркость, но и масштаб иконки.
     */
    fun applySelectionState(view: View, selected: Boolean, enabled: Boolean = true) {
        // Setting these flags lets state-based drawables react as well as the manual styling
        // below.
        view.isSelected = selected
        view.isEnabled = enabled
        // Disabled wins over selected: a disabled, selected view still gets 0.32; otherwise 1.0
        // when selected, 0.56 when not.
        view.alpha = when {
            !enabled -> 0.32f
            selected -> 1.0f
            else -> 0.56f
        }
        val scale = if (selected && enabled) 1.06f else 1.0f
        view.scaleX = scale
        view.scaleY = scale
        // The lift is in dp: at density 2 the selected view moves up 3 pixels.
        view.translationY = if (selected && enabled) {
            -1.5f * view.resources.displayMetrics.density
        } else {
            0f
        }
    }
}
