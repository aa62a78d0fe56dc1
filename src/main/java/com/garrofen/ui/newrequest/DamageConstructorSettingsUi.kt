/*
 * Builds the dialogs that edit damage constructor prices. Each dialog is built only after
 * DamageConstructorRemoteSync.pull completes, and it reads its values from
 * DamageConstructorSettings. Fields are enabled, and a save button exists, only when the session
 * role is ADMIN. A save first writes the local settings and then pushes them, and a toast tells
 * whether the push succeeded. The pricing dialog's save goes through
 * DamageConstructorSettingsClickListener into handleSaveClick, with the eighteen fields in one
 * fixed order.
 */
package com.garrofen.ui.newrequest

import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.garrofen.util.UserSession
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch

/**
 * Damage constructor prices on the settings screen: the pricing modifiers and the hidden parking
 * base prices. Settings are pulled from the server first; an admin's save is pushed back.
 */
class DamageConstructorSettingsUi(private val fragment: Fragment) {

    /**
     * Re-reads the fragment's context on every access, so it throws once the fragment is detached.
     * afterPull checks isAdded before it builds anything.
     */
    private val ctx get() = fragment.requireContext()
    /**
     * Re-evaluated on every access, so a role change takes effect in the next dialog and on the
     * next save click.
     */
    private val isAdmin get() = UserSession.getRole(ctx) == UserSession.Role.ADMIN

    /**
     * The whole dialog, including reading the modifiers, runs inside afterPull, so the values
     * shown are read only after the pull has finished.
     */
    fun show() = afterPull {
        val m = DamageConstructorSettings.loadPricingModifiers(ctx)
        val form = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0) }
        // The order of this list fixes the field indices handed to the click listener and the
        // positional arguments of copy in handleSaveClick. Adding or moving an entry here must be
        // mirrored in both places.
        val f = listOf(
            "Град мелкий, ₽" to m.hailSmallPrice, "Град средний, ₽" to m.hailMediumPrice,
            "Град крупный, ₽" to m.hailLargePrice, "Алюминий, %" to m.aluminumPercent,
            "Матовый ЛКП, %" to m.mattePercent, "Плёнка, %" to m.filmPercent,
            "Средняя сложность, %" to m.mediumComplexityPercent, "Высокая сложность, %" to m.highComplexityPercent,
            "Очень высокая сложность, %" to m.veryHighComplexityPercent, "Срочность, %" to m.urgentPercent,
            "Новый автомобиль, %" to m.newCarPercent, "Премиум автомобиль, %" to m.premiumCarPercent,
            "Прочее, %" to m.otherPercent, "Полоса: надбавка за единицу, %" to m.stripElongationPercentPerUnit,
            "Полоса: максимум надбавки, %" to m.stripElongationMaximumPercent, "Минимум PDR, ₽" to m.minimumParkingPrice,
            "Максимум PDR, ₽" to m.maximumParkingPrice, "Фиксированная доплата, ₽" to m.fixedParkingSurcharge
        ).map { (label, value) ->
            EditText(ctx).apply {
                // TYPE_CLASS_NUMBER gives a keyboard for whole numbers only. Non-admins see the
                // values greyed out and cannot edit them.
                setText(value.toString()); inputType = InputType.TYPE_CLASS_NUMBER; isEnabled = isAdmin
                form.addView(TextInputLayout(ctx).also { it.hint = label; it.addView(this) })
            }
        }
        val b = MaterialAlertDialogBuilder(ctx).setTitle("Конструктор повреждений")
            .setView(ScrollView(ctx).apply { addView(form) }).setNegativeButton("Закрыть", null)
        // f[0]..f[17] follow the label list and the parameter order of handleSaveClick. m is
        // passed on as the base for copy.
        if (isAdmin) b.setPositiveButton("Сохранить", DamageConstructorSettingsClickListener(
            this, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], m
        ))
        b.show()
    }

    /** Parking base prices per size (cm): easy, medium, high, aluminium, new car; one size a line. */
    fun showHiddenParkingBasePrices() {
        // Non-admins get neither the pull nor the dialog.
        if (!isAdmin) return
        afterPull {
            val input = EditText(ctx).apply {
                // Each row becomes one line, for example "20: 1500 2000 2500 3000 3500", with
                // values in the order size, easy, medium, high, aluminium, new car.
                setText(DamageConstructorSettings.loadParkingPriceMatrix(ctx).joinToString("\n") {
                    "${it.sizeCm}: ${it.easyPrice} ${it.mediumPrice} ${it.highPrice} ${it.aluminumPrice} ${it.newCarPrice}"
                })
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            MaterialAlertDialogBuilder(ctx).setTitle("Базовые цены парковки (см: простой средний сложный алюминий новое)")
                .setView(input).setNegativeButton("Отмена", null)
                .setPositiveButton("Сохранить") { _, _ ->
                    val rows = input.text.lines().mapNotNull { line ->
                        val n = line.split(':', ' ').mapNotNull { it.trim().toIntOrNull() }
                        // A line with fewer than six numbers is skipped without a message. Numbers
                        // past the sixth are ignored.
                        if (n.size < 6) null
                        else DamageConstructorSettings.ParkingPriceRow(n[0], n[1], n[2], n[3], n[4], n[5])
                    }
                    // Whatever parsed is saved as the whole matrix. If every line is rejected, an
                    // empty list is saved.
                    DamageConstructorSettings.saveParkingPriceMatrix(ctx, rows)
                    push()
                }.show()
        }
    }

    fun handleSaveClick(
        hailSmallPriceInput: EditText,
        hailMediumPriceInput: EditText,
        hailLargePriceInput: EditText,
        aluminumPercentInput: EditText,
        mattePercentInput: EditText,
        filmPercentInput: EditText,
        mediumComplexityPercentInput: EditText,
        highComplexityPercentInput: EditText,
        veryHighComplexityPercentInput: EditText,
        urgentPercentInput: EditText,
        newCarPercentInput: EditText,
        premiumCarPercentInput: EditText,
        otherPercentInput: EditText,
        stripElongationPercentPerUnitInput: EditText,
        stripElongationMaximumPercentInput: EditText,
        minimumParkingPriceInput: EditText,
        maximumParkingPriceInput: EditText,
        fixedParkingSurchargeInput: EditText,
        base: DamageConstructorSettings.PricingModifiers, dialog: DialogInterface?, which: Int
    ) {
        // Any button other than positive is ignored. The role is checked again at click time, not
        // only when the dialog was built.
        if (which != DialogInterface.BUTTON_POSITIVE || !isAdmin) return
        // The order must match the first eighteen constructor parameters of PricingModifiers,
        // because copy below takes them positionally.
        val v = listOf(
            hailSmallPriceInput,
            hailMediumPriceInput,
            hailLargePriceInput,
            aluminumPercentInput,
            mattePercentInput,
            filmPercentInput,
            mediumComplexityPercentInput,
            highComplexityPercentInput,
            veryHighComplexityPercentInput,
            urgentPercentInput,
            newCarPercentInput,
            premiumCarPercentInput,
            otherPercentInput,
            stripElongationPercentPerUnitInput,
            stripElongationMaximumPercentInput,
            minimumParkingPriceInput,
            maximumParkingPriceInput,
            fixedParkingSurchargeInput
        )
            .map { it.text.toString().trim().toIntOrNull()?.coerceAtLeast(0) ?: 0 }
        // Blank or non-numeric text has become 0 and negatives were raised to 0. The positional
        // copy keeps every other property of base.
        DamageConstructorSettings.savePricingModifiers(ctx, base.copy(
            v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17]
        ))
        dialog?.dismiss()
        // Runs only after the local save, so a failed push still leaves the change on the device.
        push()
    }

    /**
     * The coroutine belongs to the view lifecycle and is cancelled when the view is destroyed. The
     * isAdded check covers the fragment being detached while the pull was suspended.
     */
    private fun afterPull(block: () -> Unit) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            DamageConstructorRemoteSync.pull(ctx.applicationContext)
            if (fragment.isAdded) block()
        }
    }

    private fun push() {
        val app = ctx.applicationContext
        // Uses the fragment's own lifecycle rather than the view's, and the application context,
        // so the push and its toast are not cut short when a dialog closes.
        fragment.lifecycleScope.launch {
            val r = DamageConstructorRemoteSync.push(app)
            // The first message reports a successful push. The second reports that the settings
            // were saved only on the device.
            Toast.makeText(app, if (r.isSuccess) "Настройки сохранены" else "Сохранено на устройстве", Toast.LENGTH_SHORT).show()
        }
    }
}
