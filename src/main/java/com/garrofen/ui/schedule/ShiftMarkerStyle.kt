/*
 * Marker shapes that ShiftMarkerSpan can draw, each with its own size cap.
 */
package com.garrofen.ui.schedule

enum class ShiftMarkerStyle {
    PILL, DOT, RING, CRESCENT
}
