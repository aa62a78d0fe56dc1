package com.garrofen.ui.home

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Заливает круг под числом дня. */
class CircleBackgroundSpan(color: Int) : LineBackgroundSpan {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; this.color = color }

    override fun drawBackground(
        canvas: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, (bottom - top) / 2f + 2f, paint)
    }
}
