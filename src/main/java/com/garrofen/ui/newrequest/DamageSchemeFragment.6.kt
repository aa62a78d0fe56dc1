package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.InputType
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.util.UserSession

class DamageSchemeFragment : Fragment() {

    /**
     * Kept only in this field; unlike the pricing modifiers it is never passed to
     * DamageConstructorSettings, so a new instance of the fragment starts again at 5 500.
     */
    private var visitCost: Int = 5_500

    private fun showPricingSettingsDialog() {
        // Non-admins still see the dialog, but the field is disabled and the Save handler below
        // ignores it.
        val canEditVisitCost = UserSession.getRole(requireContext()) == UserSession.Role.ADMIN
        val visitCostInput = EditText(requireContext()).apply {
            setText(visitCost.toString())
            inputType = InputType.TYPE_CLASS_NUMBER
            isEnabled = canEditVisitCost
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Стоимость выезда, ₽")
            .setView(visitCostInput)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                if (canEditVisitCost) {
                    // Empty or invalid input resets the visit cost to zero
                    visitCost = visitCostInput.text.toString().toIntOrNull()?.coerceAtLeast(0) ?: 0
                    // Re-render so any totals that include the visit cost pick up the new value.
                    renderSelectedParts()
                }
            }
            .show()
    }

    private fun showDamagePricingEditor() {
        // Admin-only; other roles return silently with no dialog or message.
        if (UserSession.getRole(requireContext()) != UserSession.Role.ADMIN) return

        val modifiers = DamageConstructorSettings.loadPricingModifiers(requireContext())
        val content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Raw pixels, not dp, so the spacing shrinks on dense screens.
            setPadding(28, 8, 28, 8)
        }

        fun addTitle(
            title: String,
            description: String
        ) {
            // Title text takes the remaining width (weight 1); the help button gets a fixed 48 dp.
            val titleRow = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(0, 10, 0, 2)
            }
            titleRow.addView(
                TextView(requireContext()).apply {
                    text = title
                    textSize = 14f
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            )
            titleRow.addView(
                createSettingsHelpButton(title, description),
                LinearLayout.LayoutParams(
                    (48 * resources.displayMetrics.density).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            content.addView(titleRow)
        }

        addTitle(
            "Град — цена одной вмятины",
            "Задаёт базовую цену одной градовой вмятины по размеру. " +
                "Итог града формируется с учётом выбранного размера, количества " +
                "и действующих коэффициентов. Эти значения не используются для " +
                "парковочных повреждений."
        )
        val smallInput = addNumberField(
            content,
            "Мелкий град, ₽",
            modifiers.hailSmallPrice
        )
        val mediumInput = addNumberField(
            content,
            "Средний град, ₽",
            modifiers.hailMediumPrice
        )
        val largeInput = addNumberField(
            content,
            "Крупный град, ₽",
            modifiers.hailLargePrice
        )

        // As the help text states, percents are not compounded: on a 10 000 ₽ base, 20 % and 10 %
        // give 13 000 ₽, not 13 200 ₽.
        addTitle(
            "Коэффициенты — надбавка от базовой цены, %",
            "Каждый процент рассчитывается отдельно от базовой стоимости повреждения. " +
                "Коэффициенты не начисляются друг на друга. 0% означает отсутствие надбавки."
        )
        val mediumComplexityInput = addNumberField(
            content,
            "Средняя сложность, %",
            modifiers.mediumComplexityPercent
        )
        val highComplexityInput = addNumberField(
            content,
            "Высокая сложность, %",
            modifiers.highComplexityPercent
        )
        val veryHighComplexityInput = addNumberField(
            content,
            "Очень высокая, %",
            modifiers.veryHighComplexityPercent
        )
        val aluminumInput = addNumberField(
            content,
            "Алюминий, %",
            modifiers.aluminumPercent
        )
        val newCarInput = addNumberField(
            content,
            "Новый автомобиль, %",
            modifiers.newCarPercent
        )
        val premiumCarInput = addNumberField(
            content,
            "Премиум автомобиль, %",
            modifiers.premiumCarPercent
        )
        val matteInput = addNumberField(
            content,
            "Матовый ЛКП, %",
            modifiers.mattePercent
        )
        val filmInput = addNumberField(
            content,
            "В плёнке, %",
            modifiers.filmPercent
        )
        val urgentInput = addNumberField(
            content,
            "Срочность, %",
            modifiers.urgentPercent
        )
        val otherInput = addNumberField(
            content,
            "Прочие коэффициенты, %",
            modifiers.otherPercent
        )

        addTitle(
            "Геометрический фактор",
            "Используется для формы «полоса». Чем сильнее повреждение вытянуто " +
                "относительно ширины, тем выше геометрическая базовая цена. " +
                "Поле «+% за 1,0 сверх 3,0» задаёт скорость роста, а «максимум " +
                "надбавки» ограничивает этот рост."
        )
        val stripPerUnitInput = addNumberField(
            content,
            "Полоса: +% за 1,0 сверх 3,0",
            modifiers.stripElongationPercentPerUnit
        )
        val stripMaximumInput = addNumberField(
            content,
            "Полоса: максимум надбавки, %",
            modifiers.stripElongationMaximumPercent
        )

        addTitle(
            "Ограничения и фиксированная доплата парковочного ремонта",
            "Минимальная и максимальная стоимость ограничивают рассчитанную цену " +
                "самого PDR-ремонта. Значение 0 отключает соответствующее ограничение. " +
                "Фиксированная доплата добавляется к стоимости парковочного повреждения " +
                "после процентных расчётов."
        )
        val minimumParkingInput = addNumberField(
            content,
            "Минимальная стоимость, ₽",
            modifiers.minimumParkingPrice
        )
        val maximumParkingInput = addNumberField(
            content,
            "Максимальная стоимость, ₽",
            modifiers.maximumParkingPrice
        )
        val fixedSurchargeInput = addNumberField(
            content,
            "Фиксированная доплата, ₽",
            modifiers.fixedParkingSurcharge
        )

        // By the note's own rule for strips, an aspect ratio of 5,0 at 10 % per unit adds 20 %,
        // capped by the maximum field, before the other coefficients apply.
        val note = TextView(requireContext()).apply {
            text = "Для формы «полоса» сначала применяется геометрическая надбавка за вытянутость: " +
                "за каждую единицу отношения сторон сверх 3,0, но не выше заданного максимума. " +
                "Полученная геометрическая цена становится базой для остальных коэффициентов. " +
                "Все остальные процентные надбавки считаются независимо от этой базы. " +
                "Финальная PDR-стоимость округляется к 500/1000 ₽. " +
                "0 ₽ для минимума/максимума означает отсутствие ограничения. " +
                "Арматура и выезд добавляются отдельно."
            textSize = 12f
            setPadding(0, 14, 0, 8)
        }
        content.addView(note)

        // The ScrollView is needed because seventeen labelled fields do not fit on most screens.
        val scrollView = ScrollView(requireContext()).apply { addView(content) }

        // An empty, non-numeric or overflowing field saves as 0; per the help texts, 0 means no
        // surcharge and switches the min/max limit off. copy() keeps any modifier not shown in
        // this dialog.
        val saveListener = DialogInterface.OnClickListener { _, _ ->
            val updatedModifiers = modifiers.copy(
                hailSmallPrice = smallInput.text.toString().toIntOrNull() ?: 0,
                hailMediumPrice = mediumInput.text.toString().toIntOrNull() ?: 0,
                hailLargePrice = largeInput.text.toString().toIntOrNull() ?: 0,
                mediumComplexityPercent =
                    mediumComplexityInput.text.toString().toIntOrNull() ?: 0,
                highComplexityPercent =
                    highComplexityInput.text.toString().toIntOrNull() ?: 0,
                veryHighComplexityPercent =
                    veryHighComplexityInput.text.toString().toIntOrNull() ?: 0,
                aluminumPercent = aluminumInput.text.toString().toIntOrNull() ?: 0,
                newCarPercent = newCarInput.text.toString().toIntOrNull() ?: 0,
                premiumCarPercent = premiumCarInput.text.toString().toIntOrNull() ?: 0,
                mattePercent = matteInput.text.toString().toIntOrNull() ?: 0,
                filmPercent = filmInput.text.toString().toIntOrNull() ?: 0,
                urgentPercent = urgentInput.text.toString().toIntOrNull() ?: 0,
                otherPercent = otherInput.text.toString().toIntOrNull() ?: 0,
                stripElongationPercentPerUnit =
                    stripPerUnitInput.text.toString().toIntOrNull() ?: 0,
                stripElongationMaximumPercent =
                    stripMaximumInput.text.toString().toIntOrNull() ?: 0,
                minimumParkingPrice =
                    minimumParkingInput.text.toString().toIntOrNull() ?: 0,
                maximumParkingPrice =
                    maximumParkingInput.text.toString().toIntOrNull() ?: 0,
                fixedParkingSurcharge =
                    fixedSurchargeInput.text.toString().toIntOrNull() ?: 0
            ).normalized()

            // Saved first, then re-rendered, so the screen is refreshed only after the new values
            // are stored.
            DamageConstructorSettings.savePricingModifiers(
                requireContext(),
                updatedModifiers
            )
            renderSelectedParts()
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Коэффициенты и ограничения")
            .setView(scrollView)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", saveListener)
            .show()
    }

    private fun createSettingsHelpButton(
        title: String,
        description: String
    ): MaterialButton {
        // Outlined style passed as the default attribute, so the button has no filled background.
        return MaterialButton(
            requireContext(),
            null,
            com.google.android.material.R.attr.materialButtonOutlinedStyle
        ).apply {
            text = "?"
            // Zero min width and insets keep the "?" button from growing past its 48 dp slot.
            minWidth = 0
            insetTop = 0
            insetBottom = 0
            textSize = 18f
            setTypeface(typeface, Typeface.BOLD)
            // addTitle passes its own params to addView, and those replace these; the height there
            // is WRAP_CONTENT.
            layoutParams = LinearLayout.LayoutParams(
                (48 * resources.displayMetrics.density).toInt(),
                (48 * resources.displayMetrics.density).toInt()
            )
            setOnClickListener {
                showSettingsHelpDialog(title, description)
            }
        }
    }

    private fun showSettingsHelpDialog(
        title: String,
        description: String
    ) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(description)
            .setPositiveButton("Понятно", null)
            .show()
    }

    /**
     * Adds a label, then an input, to layout and returns the input for reading on save. The call
     * order fixes the order on screen.
     */
    private fun addNumberField(
        layout: LinearLayout,
        label: String,
        value: Int
    ): EditText {
        layout.addView(
            TextView(requireContext()).apply {
                text = label
                textSize = 13f
                // An opaque light colour set directly, so it does not follow the theme.
                setTextColor(0xFFD9E6F2.toInt())
            }
        )
        return EditText(requireContext()).apply {
            setText(value.toString())
            // The number class without the signed flag gives a keyboard with no minus sign.
            inputType = InputType.TYPE_CLASS_NUMBER
            // The field is added inside apply, so it always lands directly below its label.
            layout.addView(this)
        }
    }

}
