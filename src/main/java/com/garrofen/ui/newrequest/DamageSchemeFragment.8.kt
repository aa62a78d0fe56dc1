package com.garrofen.ui.newrequest

import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.ui.newrequest.DamageConstructorPricing.DiameterPricePoint
import com.garrofen.ui.newrequest.DamageConstructorSettings.AreaShapePriceRow
import com.garrofen.util.UserSession

class DamageSchemeFragment : Fragment() {

    private fun showSizeGridEditor() {
        // Only admins can open this editor. For any other role the method returns without showing
        // anything.
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return

        // Each editor keeps its source row so that saving can copy fields that have no input box
        // here.
        data class CurveEditor(val diameter: EditText, val price: EditText, val row: LinearLayout, var source: DiameterPricePoint)
        data class StripRowEditor(val min: EditText, val max: EditText, val strip: EditText, val row: LinearLayout, var source: AreaShapePriceRow)

        val diameterCurve = DamageConstructorSettings.loadDiameterPriceCurve(requireContext()).toMutableList()
        val stripMatrix = DamageConstructorSettings.loadAreaShapeMatrix(requireContext()).toMutableList()

        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 8, 24, 8)
        }

        layout.addView(LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            addView(TextView(requireContext()).apply {
                text = "Круг и овал: шкала диаметра"
                textSize = 14f
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(createSettingsHelpButton(
                "Круг и овал — базовая шкала",
                "Для круга диаметр равен размеру круга. Для овала приложение рассчитывает эквивалентный диаметр: √(длина × ширина).\n\nЗатем цена определяется по точкам шкалы ниже. Между соседними точками используется плавная линейная интерполяция. Если размер меньше первой точки, цена плавно идёт от 0 ₽ к первой точке. Если больше последней — используется последняя известная цена.\n\nКруг и овал используют одну базовую шкалу: форма овала уже учтена эквивалентным диаметром, поэтому отдельный понижающий коэффициент для овала не применяется. Финальное коммерческое округление выполняется после остальных коэффициентов."
            ), LinearLayout.LayoutParams((resources.displayMetrics.density * 48f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
        })

        layout.addView(TextView(requireContext()).apply {
            text = "Контрольные точки можно менять. Для размеров между ними приложение рассчитывает промежуточную цену автоматически."
            textSize = 12f
            setPadding(0, 4, 0, 10)
        })

        val curveRowsContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        val curveEditors = mutableListOf<CurveEditor>()
        layout.addView(curveRowsContainer)

        fun addCurvePoint(point: DiameterPricePoint) {
            val editor = CurveEditor(
                diameter = EditText(requireContext()).apply { hint = "Диаметр, мм"; inputType = InputType.TYPE_CLASS_NUMBER; setText(point.diameterMm.toString()) },
                price = EditText(requireContext()).apply { hint = "Базовая цена, ₽"; inputType = InputType.TYPE_CLASS_NUMBER; setText(point.price.toString()) },
                row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL },
                source = point
            )
            editor.row.addView(editor.diameter, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(editor.price, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(MaterialButton(requireContext()).apply {
                text = "×"
                isAllCaps = false
                setOnClickListener {
                    // The editor is removed from the list as well as the view, so Save only reads
                    // rows still on screen.
                    curveEditors.remove(editor)
                    curveRowsContainer.removeView(editor.row)
                }
            })
            curveEditors.add(editor)
            curveRowsContainer.addView(editor.row)
        }
        diameterCurve.forEach(::addCurvePoint)

        layout.addView(MaterialButton(requireContext()).apply {
            text = "Добавить точку"
            isAllCaps = false
            setOnClickListener {
                // A new point goes 100 mm past the last row and copies its price. After 250 mm it
                // is 350 mm. With no rows, or an unreadable diameter, it becomes 100 mm at 0 ₽.
                val lastDiameter = curveEditors.lastOrNull()?.diameter?.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                val lastPrice = curveEditors.lastOrNull()?.price?.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                addCurvePoint(DiameterPricePoint((lastDiameter + 100).coerceAtLeast(100), lastPrice))
            }
        })

        layout.addView(TextView(requireContext()).apply {
            text = "Полоса: матрица площади"
            textSize = 14f
            setPadding(0, 24, 0, 4)
        })

        layout.addView(TextView(requireContext()).apply {
            text = "Для формы «Полоса» прежняя логика сохранена: базовая цена выбирается по площади, затем применяется отдельная геометрическая надбавка за вытянутость. Калибровку полосы это изменение не затрагивает."
            textSize = 12f
            setPadding(0, 0, 0, 10)
        })

        val stripRowsContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        val stripEditors = mutableListOf<StripRowEditor>()
        layout.addView(stripRowsContainer)

        fun addStripRow(row: AreaShapePriceRow) {
            val editor = StripRowEditor(
                min = EditText(requireContext()).apply { hint = "Площадь от"; inputType = InputType.TYPE_CLASS_NUMBER; setText(row.min.toString()) },
                max = EditText(requireContext()).apply { hint = "Площадь до"; inputType = InputType.TYPE_CLASS_NUMBER; setText(row.max.toString()) },
                strip = EditText(requireContext()).apply { hint = "Базовая цена, ₽"; inputType = InputType.TYPE_CLASS_NUMBER; setText(row.stripPrice.toString()) },
                row = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL },
                source = row
            )
            editor.row.addView(editor.min, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(editor.max, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(editor.strip, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            editor.row.addView(MaterialButton(requireContext()).apply {
                text = "×"
                isAllCaps = false
                setOnClickListener {
                    stripEditors.remove(editor)
                    stripRowsContainer.removeView(editor.row)
                }
            })
            stripEditors.add(editor)
            stripRowsContainer.addView(editor.row)
        }
        stripMatrix.forEach(::addStripRow)

        layout.addView(MaterialButton(requireContext()).apply {
            text = "Добавить диапазон полосы"
            isAllCaps = false
            setOnClickListener {
                val previousMax = stripEditors.lastOrNull()?.max?.text?.toString()?.toLongOrNull() ?: 0L
                // A new range can only follow a row that has a finite upper bound
                if (stripEditors.isNotEmpty() && previousMax == 0L) return@setOnClickListener
                // The new range starts where the previous one ended. After 0..500 it is 500..0,
                // and a max of 0 means no upper bound.
                val newMin = previousMax.coerceAtLeast(0L)
                // With no rows yet, the new row copies its other fields from the last row of the
                // default matrix.
                val source = stripEditors.lastOrNull()?.source ?: DamageConstructorSettings.defaultAreaShapeMatrix().last()
                // The price is taken from the last row's input box. It falls back to the source
                // row's price when that box is empty or not a number.
                val lastPrice = stripEditors.lastOrNull()?.strip?.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: source.stripPrice
                addStripRow(source.copy(min = newMin, max = 0L, stripPrice = lastPrice))
            }
        })

        val scroll = ScrollView(requireContext()).apply { addView(layout) }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Базовые цены парковочных повреждений")
            .setView(scroll)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                val newCurve = curveEditors.mapNotNull { editor ->
                    val diameter = editor.diameter.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: return@mapNotNull null
                    // A blank or unreadable price saves as 0 ₽ instead of dropping the point.
                    val price = editor.price.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                    // Points with an unreadable or non-positive diameter are dropped. When
                    // diameters repeat, the row entered last wins, and the points are then sorted
                    // by diameter.
                    if (diameter <= 0) null else DiameterPricePoint(diameter, price)
                }.groupBy { it.diameterMm }
                    .map { it.value.last() }
                    .sortedBy { it.diameterMm }
                    .takeIf { it.size >= 2 }
                // Fewer than two valid points leaves the stored curve as it was.
                if (newCurve != null) DamageConstructorSettings.saveDiameterPriceCurve(requireContext(), newCurve)

                val newMatrix = stripEditors.mapNotNull { editor ->
                    val min = editor.min.text.toString().toLongOrNull()?.coerceAtLeast(0L) ?: return@mapNotNull null
                    // A blank max is stored as 0, which leaves the range open at the top. Rows
                    // with an unreadable min are dropped.
                    val max = editor.max.text.toString().toLongOrNull()?.coerceAtLeast(0L) ?: 0L
                    // A bounded range needs max above min, so 500..500 or 500..300 is skipped.
                    // Rows are kept in screen order and are not sorted or checked for overlap.
                    if (max != 0L && max <= min) return@mapNotNull null
                    // Fields not edited here are carried over from the row the editor was built
                    // from.
                    editor.source.copy(
                        min = min,
                        max = max,
                        stripPrice = editor.strip.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                    )
                }
                // If every row was invalid or removed, the stored matrix is left unchanged.
                if (newMatrix.isNotEmpty()) DamageConstructorSettings.saveAreaShapeMatrix(requireContext(), newMatrix)

                // This runs after Save even when neither list was stored.
                renderSelectedParts()
            }
            .show()
    }

}
