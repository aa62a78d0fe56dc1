/*
 * Draws car damage schemes: for a set of selected part ids it picks a few views of the car and
 * returns, for each, a fixed-size bitmap of that view's picture with red dots on the selected
 * parts. renderRelevant chooses the views greedily so that few images cover as many selected parts
 * as possible, then calls render once per chosen view. Marker positions are fractions of the
 * picture, so dots follow it wherever scaling places it. The views table is read-only state used
 * by both methods.
 */
package com.garrofen.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.garrofen.R

object DamageSchemeActRenderer {
  /**
   * One rendered view with its title; renderRelevant returns these in the order the views were
   * picked.
   */
  data class LabeledBitmap(
    val title: String,
    val bitmap: Bitmap
  )

  // x and y are fractions of the drawn scheme image's width and height
  private data class Marker(val id: String, val x: Float, val y: Float)
  /**
   * drawable is an Android resource id decoded by render; markers list the part ids visible in
   * that view, and one id may appear in several views.
   */
  private data class ViewDef(val title: String, val drawable: Int, val markers: List<Marker>)

  /**
   * Order matters: ties in the greedy pick go to the earlier view, and the first entry is the
   * fallback when nothing matches.
   */
  private val views = listOf(
    ViewDef(
      title = "Перед слева",
      drawable = R.drawable.damage_view_front_left,
      markers = listOf(
        Marker("roof", 0.579f, 0.038f),
        Marker("pillar_fl", 0.629f, 0.158f),
        Marker("pillar_cl", 0.775f, 0.175f),
        Marker("pillar_rl", 0.943f, 0.110f),
        Marker("hood", 0.225f, 0.388f),
        Marker("bumper_f", 0.365f, 0.653f),
        Marker("fender_fl", 0.516f, 0.509f),
        Marker("door_fl", 0.713f, 0.519f),
        Marker("sill_l", 0.756f, 0.677f),
        Marker("door_rl", 0.859f, 0.412f),
        Marker("fender_rl", 0.971f, 0.371f)
      )
    ),
    ViewDef(
      title = "Перед справа",
      drawable = R.drawable.damage_view_front_right,
      markers = listOf(
        Marker("roof", 0.421f, 0.038f),
        Marker("pillar_fr", 0.371f, 0.158f),
        Marker("pillar_cr", 0.225f, 0.175f),
        Marker("pillar_rr", 0.057f, 0.110f),
        Marker("hood", 0.775f, 0.388f),
        Marker("bumper_f", 0.635f, 0.653f),
        Marker("fender_fr", 0.484f, 0.509f),
        Marker("door_fr", 0.287f, 0.519f),
        Marker("sill_r", 0.244f, 0.677f),
        Marker("door_rr", 0.141f, 0.412f),
        Marker("fender_rr", 0.029f, 0.371f)
      )
    ),
    ViewDef(
      title = "Левый бок",
      drawable = R.drawable.damage_view_left,
      markers = listOf(
        Marker("bumper_f", 0.081f, 0.588f),
        Marker("fender_fl", 0.203f, 0.459f),
        Marker("pillar_fl", 0.338f, 0.170f),
        Marker("pillar_cl", 0.546f, 0.206f),
        Marker("door_fl", 0.423f, 0.541f),
        Marker("sill_l", 0.487f, 0.809f),
        Marker("door_rl", 0.635f, 0.526f),
        Marker("pillar_rl", 0.854f, 0.186f),
        Marker("fender_rl", 0.854f, 0.351f),
        Marker("bumper_r", 0.915f, 0.582f)
      )
    ),
    ViewDef(
      title = "Правый бок",
      drawable = R.drawable.damage_view_right,
      markers = listOf(
        Marker("bumper_f", 0.919f, 0.588f),
        Marker("fender_fr", 0.797f, 0.459f),
        Marker("pillar_fr", 0.662f, 0.170f),
        Marker("pillar_cr", 0.454f, 0.206f),
        Marker("door_fr", 0.577f, 0.541f),
        Marker("sill_r", 0.513f, 0.809f),
        Marker("door_rr", 0.365f, 0.526f),
        Marker("pillar_rr", 0.146f, 0.186f),
        Marker("fender_rr", 0.146f, 0.351f),
        Marker("bumper_r", 0.085f, 0.582f)
      )
    ),
    ViewDef(
      title = "Зад слева",
      drawable = R.drawable.damage_view_rear_left,
      markers = listOf(
        Marker("fender_fl", 0.048f, 0.310f),
        Marker("door_fl", 0.168f, 0.431f),
        Marker("sill_l", 0.220f, 0.669f),
        Marker("pillar_cl", 0.293f, 0.166f),
        Marker("roof", 0.604f, 0.059f),
        Marker("door_rl", 0.319f, 0.490f),
        Marker("fender_rl", 0.493f, 0.521f),
        Marker("pillar_rl", 0.593f, 0.293f),
        Marker("trunk", 0.895f, 0.414f),
        Marker("bumper_r", 0.616f, 0.734f)
      )
    ),
    ViewDef(
      title = "Зад справа",
      drawable = R.drawable.damage_view_rear_right,
      markers = listOf(
        Marker("fender_fr", 0.952f, 0.310f),
        Marker("door_fr", 0.832f, 0.431f),
        Marker("sill_r", 0.780f, 0.669f),
        Marker("pillar_cr", 0.707f, 0.166f),
        Marker("roof", 0.396f, 0.059f),
        Marker("door_rr", 0.681f, 0.490f),
        Marker("fender_rr", 0.507f, 0.521f),
        Marker("pillar_rr", 0.407f, 0.293f),
        Marker("trunk", 0.105f, 0.414f),
        Marker("bumper_r", 0.384f, 0.734f)
      )
    ),
    ViewDef(
      title = "Сверху",
      drawable = R.drawable.damage_view_top,
      markers = listOf(
        Marker("hood", 0.122f, 0.455f),
        Marker("roof", 0.634f, 0.455f)
      )
    )
  )

  fun renderRelevant(
    context: Context,
    selectedIds: Set<String>,
    width: Int = 420,
    height: Int = 210,
    maxViews: Int = 4
  ): List<LabeledBitmap> {
    // An empty selection returns no images, not the fallback view.
    if (selectedIds.isEmpty()) return emptyList()
    // A copy is shrunk as parts get covered, so the caller's set stays unchanged.
    val needed = selectedIds.toMutableSet()
    val picked = mutableListOf<ViewDef>()
    val available = views.toMutableList()
    // Greedily pick the view that shows the most still uncovered parts
    while (needed.isNotEmpty() && picked.size < maxViews && available.isNotEmpty()) {
      // maxByOrNull keeps the first of equal counts. Example: {hood, roof, trunk} gives
      // front-left, front-right, rear-left and top 2 each, so front-left wins; trunk then remains,
      // and rear-left beats rear-right with 1.
      val best = available.maxByOrNull { view ->
        view.markers.count { needed.contains(it.id) }
      } ?: break
      val covered = best.markers.map { it.id }.toSet().intersect(needed)
      // A zero best count means the remaining ids appear in no view, so the loop stops and those
      // ids are simply not drawn.
      if (covered.isEmpty()) break
      picked.add(best)
      available.remove(best)
      needed.removeAll(covered)
    }
    // Ids that match no view still yield the first view, drawn with no dots.
    if (picked.isEmpty()) picked.add(views.first())
    // Each view is drawn with the full selection, so a part shown in two picked views gets a dot
    // in both.
    return picked.map { view -> LabeledBitmap(view.title, render(context, view, selectedIds, width, height)) }
  }

  private fun render(
    context: Context,
    def: ViewDef,
    selectedIds: Set<String>,
    width: Int,
    height: Int
  ): Bitmap {
    val src = BitmapFactory.decodeResource(context.resources, def.drawable)
    val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val c = Canvas(out)
    c.drawColor(Color.WHITE)

    // Fit the scheme image centered into the output with an 8px margin
    val srcRect = RectF(0f, 0f, src.width.toFloat(), src.height.toFloat())
    val dstBox = RectF(8f, 8f, width.toFloat() - 8f, height.toFloat() - 8f)
    // The smaller ratio fits the whole picture without distortion. Example: 800x400 into 420x210
    // gives a box of 404x194, ratios 0.505 and 0.485, scale 0.485, drawn size 388x194.
    val scale = minOf(dstBox.width() / srcRect.width(), dstBox.height() / srcRect.height())
    val dw = srcRect.width() * scale
    val dh = srcRect.height() * scale
    // Centering uses the full output, so for the example the left edge is (420-388)/2 = 16 and the
    // top is 8; margins never fall below 8.
    val dstRect = RectF(
      (width - dw) / 2f,
      (height - dh) / 2f,
      (width + dw) / 2f,
      (height + dh) / 2f
    )
    // A null source rect stretches the whole bitmap into dstRect; bitmap filtering smooths the
    // downscaling.
    c.drawBitmap(src, null, dstRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

    val redFill = Paint(Paint.ANTI_ALIAS_FLAG)
    // Alpha 95 of 255 makes a translucent 10px halo around the solid 6px dot.
    redFill.color = Color.argb(95, 214, 31, 38)
    val redStroke = Paint(Paint.ANTI_ALIAS_FLAG)
    redStroke.color = Color.rgb(214, 31, 38)

    for (m in def.markers.filter { selectedIds.contains(it.id) }) {
      // Fractions are scaled by dstRect, not the output size: hood at 0.225 in the example lands
      // at 16 + 0.225 * 388 ≈ 103.3.
      val x = dstRect.left + m.x * dstRect.width()
      val y = dstRect.top + m.y * dstRect.height()
      c.drawCircle(x, y, 10f, redFill)
      c.drawCircle(x, y, 6f, redStroke)
    }

    // The decoded source is released here; only out is returned, and the caller owns it.
    src.recycle()
    return out
  }
}
