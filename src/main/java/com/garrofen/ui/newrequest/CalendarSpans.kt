/*
 * Draws marks for calendar days behind the line of a day number's text. DaySpan converts the
 * line's integer bounds to floats and passes them to each subclass's draw. Every subclass paints
 * with the single Paint built from the constructor colour. That Paint is filled unless fill is
 * false, and only the diagonal strike uses the stroked style.
 */
package com.garrofen.ui.newrequest

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.style.LineBackgroundSpan

/** Calendar day spans: a stripe under the number, a diagonal strike, a busy fill and a dot. */
abstract class DaySpan(color: Int, fill: Boolean = true) : LineBackgroundSpan {
    /**
     * The Paint is built once per span. The 4 px stroke width only has an effect in stroke style.
     */
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color; style = if (fill) Paint.Style.FILL else Paint.Style.STROKE; strokeWidth = 4f
    }

    override fun drawBackground(
        canvas: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) = draw(canvas, left.toFloat(), right.toFloat(), top.toFloat(), bottom.toFloat())

    abstract fun draw(canvas: Canvas, l: Float, r: Float, t: Float, b: Float)
}

class StripeSpan(color: Int, private val height: Float = 5f) : DaySpan(color) {
    override fun draw(canvas: Canvas, l: Float, r: Float, t: Float, b: Float) {
        // w is a quarter of the width, so the stripe covers the middle half. For l=0 and r=40 it
        // runs from 10 to 30, and its top sits 2 px below the line's bottom.
        val w = (r - l) / 4
        canvas.drawRect(l + w, b + 2f, r - w, b + 2f + height, paint)
    }
}

class DiagonalStrikeSpan(color: Int) : DaySpan(color, fill = false) {
    override fun draw(canvas: Canvas, l: Float, r: Float, t: Float, b: Float) {
        // The line goes from lower left to upper right through the centre. It runs 4 px past the
        // bottom and the top, and h extends it horizontally by half the height plus 4.
        val c = (l + r) / 2; val h = (b - t) / 2 + 4f
        canvas.drawLine(c - h, b + 4f, c + h, t - 4f, paint)
    }
}

class BusyBackgroundSpan(color: Int = Color.parseColor("#33E53935"), private val pad: Float = 4f) : DaySpan(color) {
    override fun draw(canvas: Canvas, l: Float, r: Float, t: Float, b: Float) {
        // The circle is centred on the line. Its radius is half the line height plus pad, so it
        // reaches pad pixels past the top and bottom.
        canvas.drawCircle((l + r) / 2, (t + b) / 2, (b - t) / 2 + pad, paint)
    }
}

class CircleDotSpan(color: Int, private val radius: Float = 5f) : DaySpan(color) {
    override fun draw(canvas: Canvas, l: Float, r: Float, t: Float, b: Float) {
        // The dot is centred horizontally and its centre sits radius + 2 below the bottom. Its top
        // edge is therefore 2 px under the line.
        canvas.drawCircle((l + r) / 2, b + radius + 2f, radius, paint)
    }
}
