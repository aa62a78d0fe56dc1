/*
 * Sets the SourceCountBarsView overrides: a single row colour, maxRows of 5 and its own
 * empty-state text; drawing stays in the parent class.
 */
package com.garrofen.ui.analytics.charts

import android.content.Context
import android.util.AttributeSet

class RepeatClientsBarsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SourceCountBarsView(context, attrs, defStyleAttr) {
    override val rowColors = intArrayOf(chartBlue)
    override val maxRows = 5
    override val emptyText = "Нет повторных клиентов"
}
