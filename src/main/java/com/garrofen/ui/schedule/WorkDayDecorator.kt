/*
 * Decorates each day in a set with an optional colored stripe and an optional icon, each added
 * only when configured.
 */
package com.garrofen.ui.schedule

import android.graphics.Bitmap
import com.garrofen.ui.newrequest.StripeSpan
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class WorkDayDecorator(
    private val dates: Set<CalendarDay>,
    private val stripeColor: Int? = null,
    private val stripeHeight: Float = 5f,
    private val icon: Bitmap? = null,
    private val iconPosition: IconPosition = IconPosition.BELOW,
    private val iconHorizontalAlignment: IconHorizontalAlignment = IconHorizontalAlignment.CENTER,
    private val iconSizePx: Float = 0f
) : DayViewDecorator {
    override fun shouldDecorate(day: CalendarDay): Boolean = day in dates
    override fun decorate(view: DayViewFacade) {
        // No stripe is added when stripeColor is null; stripeHeight goes to StripeSpan unchanged.
        stripeColor?.let { view.addSpan(StripeSpan(it, stripeHeight)) }
        // With the default iconSizePx of 0, a bitmap alone adds nothing, because a positive size
        // is also needed. IconSpan keeps its default insets.
        if (icon != null && iconSizePx > 0f) {
            view.addSpan(IconSpan(icon, iconPosition, iconSizePx, iconHorizontalAlignment))
        }
    }
}
