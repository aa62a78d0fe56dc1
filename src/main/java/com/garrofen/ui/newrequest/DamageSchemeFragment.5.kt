package com.garrofen.ui.newrequest

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import com.garrofen.util.UserSession

// This file shows part of the class DamageSchemeFragment. This part builds the pricing
// settings dialog: it fills in the visit cost, enables the editors for administrators,
// wires the help buttons and applies the entered visit cost on save.
// Members used here, declared in other parts:
//   private fun showSettingsHelp(title: String, message: String)
//   private fun showDamagePricingEditor()
//   private fun showSizeGridEditor()
//   private fun showArmatureCategoryPicker()
class DamageSchemeFragment : Fragment() {

    private var visitCost: Int = 0

    /**
     * Builds and shows the pricing settings dialog. Only the visit cost is stored here, and only
     * when an administrator presses Save; Cancel or dismissing leaves it untouched.
     */
    private fun showPricingSettingsDialog() {
        // A null parent is passed because the dialog supplies its own container once setView
        // attaches the layout.
        val v = layoutInflater.inflate(R.layout.dialog_damage_pricing_settings, null, false)
        val etDamageVisitCost = v.findViewById<EditText>(R.id.et_damage_visit_cost)
        val btnEditSizeGrid = v.findViewById<View>(R.id.btn_edit_damage_size_grid)
        val btnEditModifiers = v.findViewById<View>(R.id.btn_edit_damage_modifiers)
        val btnEditArmatureCatalog = v.findViewById<View>(R.id.btn_edit_damage_armature_catalog)
        val btnHelpSizeGrid = v.findViewById<View>(R.id.btn_help_damage_size_grid)
        val btnHelpModifiers = v.findViewById<View>(R.id.btn_help_damage_modifiers)
        val btnHelpArmatureCatalog = v.findViewById<View>(R.id.btn_help_damage_armature_catalog)
        val btnHelpVisitCost = v.findViewById<View>(R.id.btn_help_damage_visit_cost)
        val armatureCatalogAdminNote = v.findViewById<TextView>(R.id.tv_damage_catalog_admin_note)
        // The role is read once, when the dialog opens, so a role change while it is open has no
        // effect on it.
        val isAdmin = UserSession.getRole(requireContext()) == UserSession.Role.ADMIN

        // Zero or a negative cost shows an empty field instead of "0". Saving that empty field
        // stores 0 again, so the value survives an unedited save.
        etDamageVisitCost.setText(visitCost.takeIf { it > 0 }?.toString().orEmpty())
        etDamageVisitCost.isEnabled = isAdmin
        etDamageVisitCost.alpha = if (isAdmin) 1f else 0.55f
        // These buttons are disabled and dimmed for non-administrators, and their click listeners
        // are also attached only for administrators.
        listOf(btnEditSizeGrid, btnEditModifiers, btnEditArmatureCatalog).forEach { button ->
            button.isEnabled = isAdmin
            button.alpha = if (isAdmin) 1f else 0.45f
        }
        armatureCatalogAdminNote.text = if (isAdmin) {
            "Все цены и коэффициенты Конструктора можно менять только здесь."
        } else {
            "Настройки цен Конструктора доступны только мастеру."
        }

        // The help buttons stay active for every role, so any user can read the pricing rules.
        btnHelpSizeGrid.setOnClickListener {
            showSettingsHelp(
                "Базовые цены парковочных повреждений",
                "Круг и овал теперь используют единую шкалу по эквивалентному диаметру. Для овала приложение считает √(длина × ширина), после чего плавно интерполирует цену между соседними контрольными точками.\n\nЭто позволяет избежать резких скачков по диапазонам площади и не занижает овал вторым коэффициентом за форму.\n\nДля формы «Полоса» сохранена прежняя матрица площади и геометрическая надбавка за вытянутость.\n\nПосле базовой цены по-прежнему применяются существующие коэффициенты сложности, материала, класса автомобиля, покрытия и срочности. Арматурные работы и выезд добавляются отдельно."
            )
        }
        btnHelpModifiers.setOnClickListener {
            showSettingsHelp(
                "Коэффициенты и ограничения",
                "Здесь настраиваются надбавки и ограничения после определения базовой цены.\n\nГрад — цена одной вмятины для мелкого, среднего и крупного размера.\nСложность — отдельная процентная надбавка. Уровень сложности мастер выбирает самостоятельно по фактическому повреждению: «Лёгкая — Плавная деформация», «Средняя — Выраженная деформация», «Высокая — Острый центр / залом», «Очень высокая — Сложная геометрия / доступ».\nАлюминий — надбавка за материал детали.\nНовый / Премиум автомобиль — надбавка по классу автомобиля.\nМатовый ЛКП / плёнка — надбавка за покрытие.\nСрочность — надбавка за срочную работу.\nГеометрический фактор — увеличивает базовую цену длинной формы «полоса», но ограничивается максимальной надбавкой.\nМинимум / максимум — ограничивают стоимость самого PDR-ремонта. Значение 0 отключает ограничение.\nФиксированная доплата — добавляется к расчёту парковочного повреждения.\n\nПроцентные надбавки считаются от базовой цены независимо друг от друга."
            )
        }
        btnHelpArmatureCatalog.setOnClickListener {
            showSettingsHelp(
                "Арматурные работы и цены",
                "Здесь задаётся список разборочно-сборочных работ для каждой детали автомобиля и их фиксированная стоимость.\n\nПри выборе повреждённой детали мастер видит только подходящие для неё арматурные работы. Можно выбрать несколько работ.\n\nАрматурные работы не участвуют в процентных коэффициентах PDR и добавляются к стоимости повреждения отдельно."
            )
        }
        btnHelpVisitCost.setOnClickListener {
            showSettingsHelp(
                "Выезд мастера",
                "Фиксированная стоимость выезда мастера к клиенту. Значение задаётся в рублях.\n\nЭта сумма относится к выездному формату работ и добавляется к итогу Конструктора отдельно от стоимости ремонта повреждений."
            )
        }
        // Besides disabling the buttons, this keeps the editors from opening for other roles if a
        // button is re-enabled.
        if (isAdmin) {
            btnEditSizeGrid.setOnClickListener { showSizeGridEditor() }
            btnEditModifiers.setOnClickListener { showDamagePricingEditor() }
            btnEditArmatureCatalog.setOnClickListener { showArmatureCategoryPicker() }
        }

        // Captured when the dialog is built, so the Save handler uses the same role check as the
        // field's enabled state.
        val canEdit = isAdmin
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Настройки стоимости")
            .setView(v)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить") { _, _ ->
                if (canEdit) {
                    // An empty or invalid entry resets the visit cost to 0
                    visitCost = etDamageVisitCost.text.toString().toIntOrNull() ?: 0
                }
            }
            .show()
    }

}
