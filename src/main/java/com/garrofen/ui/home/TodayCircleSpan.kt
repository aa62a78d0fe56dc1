package com.garrofen.ui.home

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Обводит число текущего дня кольцом. */
class TodayCircleSpan(color: Int, strokeWidth: Float) : LineBackgroundSpan {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.color = color
        this.strokeWidth = strokeWidth
    }

    override fun drawBackground(
        canvas: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        val radius = ((bottom - top) / 2f + 2f - paint.strokeWidth / 2f).coerceAtLeast(1f)
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, radius, paint)
    }
}
