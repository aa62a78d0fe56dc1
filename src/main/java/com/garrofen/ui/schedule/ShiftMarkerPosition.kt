/*
 * Anchor points that ShiftMarkerSpan uses to place a marker within a cell.
 */
package com.garrofen.ui.schedule

enum class ShiftMarkerPosition {
    TOP_START,
    TOP_CENTER,
    TOP_END,
    BOTTOM_CENTER,
    BOTTOM_END
}
