package com.garrofen.ui.schedule

/** Vertical placement of the icon inside a calendar cell. */
enum class IconPosition { ABOVE, BELOW }
