/*
 * Choices for where IconSpan places its icon across a cell.
 */
package com.garrofen.ui.schedule

enum class IconHorizontalAlignment { START, CENTER, END }
