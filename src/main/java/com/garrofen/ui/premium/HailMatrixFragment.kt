/*
 * Computes a hail-damage repair price on the device: the user types dent counts per body panel and
 * dent size, toggles multiplier chips, and sees row totals, a grand total and a copyable text
 * breakdown. When the view is created, loadConfig may pull settings from a server, reads the four
 * multipliers from preferences, then collects the repository's panel list and rebuilds the rows on
 * each emission. Each row's text watchers write into that panel's counts and recompute its row
 * total and the grand total. The chips recompute totalCoeff, which every price passes through.
 * panels, rowBindings and totalCoeff are shared by all of these paths, and binding becomes null
 * after onDestroyView, so callbacks that can fire late check it first.
 */
package com.garrofen.ui.premium

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.databinding.FragmentHailMatrixBinding
import com.garrofen.databinding.ItemMatrixRowBinding
import com.garrofen.util.UserSession
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

/**
 * Матрица градовых повреждений — все расчёты локально на телефоне.
 */
class HailMatrixFragment : Fragment() {

    private var binding: FragmentHailMatrixBinding? = null
    /**
     * Throws once onDestroyView has cleared binding, so code reachable from coroutines or watchers
     * reads binding directly and returns early instead.
     */
    private val b get() = binding!!

    internal val repo by lazy {
        (requireActivity().application as PDRApplication).matrixPriceRepository
    }
    private val prefs by lazy {
        (requireActivity().application as PDRApplication).preferences
    }

    // Коэффициенты — берём из AppPreferences
    private var coeffAluminium = 1.25
    /**
     * These defaults apply only until refreshCoeffValues overwrites them from preferences inside
     * loadConfig.
     */
    private var coeffRemoval = 1.4
    private var coeffBodyline = 1.15
    private var coeffGlue = 1.25

    // ── Модель детали ───────────────────────────────────────────────────
    data class Panel(
        val id: String,
        val name: String,
        val group: String,
        /** Базовые цены рабочего прайса: [S, M, L, XL] в рублях */
        val basePrices: List<Int>,
        /** Количество вмятин по размерам [S, M, L, XL] */
        var counts: IntArray = IntArray(4)
    ) {
        /**
         * buildBreakdown uses this to skip panels with no dents entered, so panels without dents
         * never appear in the result text.
         */
        val hasData get() = counts.any { it > 0 }
    }

    /**
     * Replaced as a whole on each repository emission; its order decides where group headers
     * appear, so a group is shown as one block only if its panels are adjacent.
     */
    internal var panels: List<Panel> = emptyList()

    /** Ссылка на bindings всех строк для быстрого обновления */
    private val rowBindings = mutableMapOf<String, ItemMatrixRowBinding>()

    /** Итоговый коэффициент (произведение выбранных чипов) */
    private var totalCoeff = 1.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHailMatrixBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.btnBack.setOnClickListener { findNavController().navigateUp() }
        loadConfig()
        setupCoeffChips()

        b.btnReset.setOnClickListener { resetAll() }
        b.fabResult.setOnClickListener { showResultDialog() }
    }

    private fun loadConfig() {
        // Tied to the view lifecycle, so the download and the collection below are cancelled when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Если выбран серверный режим — подтянуть актуальные настройки с сервера
            val ctx = context?.applicationContext
            if (ctx != null && UserSession.isServerMode(ctx)) {
                // Any download failure is swallowed so the screen still works from local data, but
                // CancellationException is rethrown so a cancelled coroutine actually stops
                // instead of carrying on.
                runCatching {
                    val api = ApiClient.get(ctx)
                    repo.downloadSettingsFromServer(api, prefs)
                }.onFailure { if (it is CancellationException) throw it }
            }
            // Локальная БД (может быть пополнена download'ом выше)
            refreshCoeffValues()
            // refreshCoeffValues runs just before this, after the download, so downloaded
            // multipliers take effect. Collection restarts each time the view returns to STARTED,
            // and each restart rebuilds the table again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                repo.getAll().collect { configs ->
                    if (binding == null || !isAdded) return@collect
                    // Snapshot of the old panels by id, taken before panels is replaced, so typed
                    // counts can survive the rebuild.
                    val previous = panels.associateBy { it.id }
                    // With no stored configs the built-in default list is used; otherwise configs
                    // with isEnabled false are dropped.
                    panels = if (configs.isEmpty()) {
                        buildPanelList()
                    } else {
                        configs.filter { it.isEnabled }.map {
                            Panel(
                                id = it.panelId,
                                name = it.panelName,
                                group = it.groupName,
                                basePrices = listOf(it.priceS, it.priceM, it.priceL, it.priceXL)
                            )
                        }
                    }
                    // Both arrays come from the IntArray(4) default, so the copy fits; e.g. old
                    // hood counts [2,1,0,0] reappear in the new hood row, while ids missing from
                    // the new list lose their counts.
                    panels.forEach { p -> previous[p.id]?.counts?.copyInto(p.counts) }
                    // Each emission creates fresh Panel objects and rebuilds all rows; counts
                    // already entered for the same panel id are carried over.
                    buildTable()
                    // Needed because the panel list and its prices may have changed even when no
                    // field was edited.
                    updateGrandTotal()
                }
            }
        }
    }

    /**
     * Preferences hold the values that are converted to Double for the math; the chip labels print
     * the raw preference values. totalCoeff itself is rebuilt only when a chip toggles.
     */
    private fun refreshCoeffValues() {
        coeffAluminium = prefs.getCoeffAluminium().toDouble()
        coeffRemoval = prefs.getCoeffRemoval().toDouble()
        coeffBodyline = prefs.getCoeffBodyline().toDouble()
        coeffGlue = prefs.getCoeffGlue().toDouble()
        // Обновляем текст чипов
        val b = binding ?: return
        b.chipAluminium.text = "Алюминий ×${prefs.getCoeffAluminium()}"
        b.chipRemoval.text = "Снятие ×${prefs.getCoeffRemoval()}"
        b.chipBodyline.text = "Линии ×${prefs.getCoeffBodyline()}"
        b.chipGlue.text = "Клей ×${prefs.getCoeffGlue()}"
    }

    /**
     * Drops every row and re-inflates from panels; rowBindings is cleared at the same time, so the
     * old removed rows are no longer updated by rebuildCoeff or resetAll.
     */
    internal fun buildTable() {
        val b = binding ?: return
        val ctx = context ?: return
        b.containerRows.removeAllViews()
        rowBindings.clear()

        // A header is shown only on the first row of each run of equal group names.
        var currentGroup = ""

        for (panel in panels) {
            val rb = ItemMatrixRowBinding.inflate(
                LayoutInflater.from(ctx), b.containerRows, false
            )

            // Заголовок группы
            if (panel.group != currentGroup) {
                currentGroup = panel.group
                rb.tvGroupHeader.text = currentGroup
                rb.tvGroupHeader.visibility = View.VISIBLE
            }

            rb.tvPanelName.text = panel.name

            // Hints — базовые цены (хинт видимый, не текст!)
            listOf(rb.etS, rb.etM, rb.etL, rb.etXl).forEachIndexed { i, et ->
                val price = panel.basePrices.getOrElse(i) { 0 }
                // The price goes into the hint, not the text, so an empty field still counts as
                // zero. A price list shorter than four entries gives 0 through getOrElse, showing
                // "—" and disabling that field.
                et.hint = if (price > 0) price.toString() else "—"
                // Если нет цены для размера — отключаем поле
                if (price == 0) et.isEnabled = false
                // Restored counts are set before the watchers are attached in the next loop, so
                // restoring them triggers no recalculation; updateRowTotal below covers it once
                // per row.
                if (panel.counts[i] > 0) et.setText(panel.counts[i].toString())
            }

            // TextWatchers
            listOf(rb.etS, rb.etM, rb.etL, rb.etXl).forEachIndexed { idx, et ->
                et.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // binding может стать null если view уничтожен
                        if (binding == null) return
                        // Empty or non-numeric input counts as 0. The watcher writes into the
                        // Panel object captured for this build, which is why a rebuild must copy
                        // counts forward.
                        panel.counts[idx] = s?.toString()?.toIntOrNull() ?: 0
                        updateRowTotal(panel, rb)
                        updateGrandTotal()
                    }
                    override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                    override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
                })
            }

            updateRowTotal(panel, rb)
            // Keyed by panel id; with duplicate ids only the last row stays reachable for
            // rebuildCoeff and resetAll.
            rowBindings[panel.id] = rb
            b.containerRows.addView(rb.root)
        }
    }

    // ── Коэффициенты ────────────────────────────────────────────────────

    private fun rebuildCoeff() {
        // Product of the checked chips; e.g. aluminium 1.25 and removal 1.4 checked gives 1.75,
        // none checked gives 1.0.
        totalCoeff = 1.0
        if (b.chipAluminium.isChecked) totalCoeff *= coeffAluminium
        if (b.chipRemoval.isChecked) totalCoeff *= coeffRemoval
        if (b.chipBodyline.isChecked) totalCoeff *= coeffBodyline
        if (b.chipGlue.isChecked) totalCoeff *= coeffGlue

        // Пересчитать все строки
        for (panel in panels) {
            rowBindings[panel.id]?.let { updateRowTotal(panel, it) }
        }
        updateGrandTotal()
    }

    private fun setupCoeffChips() {
        // Fires on every check change, including the programmatic unchecking in resetAll, so each
        // change recalculates all rows.
        listOf(b.chipAluminium, b.chipRemoval, b.chipBodyline, b.chipGlue).forEach { chip ->
            chip.setOnCheckedChangeListener { _, _ -> rebuildCoeff() }
        }
    }

    // ── Расчёт ──────────────────────────────────────────────────────────

    private fun panelBase(panel: Panel): Int =
        panel.counts.mapIndexed { i, c -> c * panel.basePrices.getOrElse(i) { 0 } }.sum()

    /**
     * Count times base price per size, summed, then scaled and rounded; e.g. hood counts [2,1,0,0]
     * give 2×800+1200 = 2800, and ×1.75 gives 4900.
     */
    private fun panelTotal(panel: Panel): Int =
        (panelBase(panel) * totalCoeff).roundToInt()

    /**
     * Each panel is rounded before summing, so the grand total can differ slightly from rounding
     * the unrounded sum.
     */
    private fun grandTotal(): Int = panels.sumOf { panelTotal(it) }

    /** Обновить подытог ТОЛЬКО одной строки (не всю таблицу) */
    private fun updateRowTotal(panel: Panel, row: ItemMatrixRowBinding) {
        val t = panelTotal(panel)
        // A zero total leaves the cell blank instead of showing "0 ₽".
        row.tvRowTotal.text = if (t > 0) formatMoney(t) else ""
        row.tvRowTotal.setTextColor(
            row.root.context.getColor(if (t > 0) android.R.color.holo_blue_dark else android.R.color.darker_gray)
        )
    }

    /** Обновить только нижний баннер, ничего не пересоздавая */
    internal fun updateGrandTotal() {
        // Reached from the collector and from watchers, which may run after the view is gone.
        val b = binding ?: return
        val total = grandTotal()
        val text = formatMoney(total)
        b.tvGrandTotal.text = "ИТОГО: $text"
        b.fabResult.text = "Итог: $text"
    }

    /**
     * Clearing each field fires its watcher, which recomputes that row. Disabled fields are
     * skipped; fill(0) has already zeroed their counts.
     */
    private fun resetAll() {
        for (panel in panels) {
            panel.counts.fill(0)
            rowBindings[panel.id]?.let { row ->
                listOf(row.etS, row.etM, row.etL, row.etXl).forEach {
                    if (it.isEnabled) it.text?.clear()
                }
                row.tvRowTotal.text = ""
            }
        }
        // Each uncheck also runs rebuildCoeff through the chip listener; totalCoeff is then set to
        // 1.0 explicitly before the final total update.
        listOf(b.chipAluminium, b.chipRemoval, b.chipBodyline, b.chipGlue).forEach { it.isChecked = false }
        totalCoeff = 1.0
        updateGrandTotal()
    }

    // ── Диалог результата ───────────────────────────────────────────────

    private fun showResultDialog() {
        // The breakdown is built before the zero check, so it is computed even when the dialog is
        // not shown.
        val total = grandTotal()
        val breakdown = buildBreakdown()

        if (total == 0) {
            Toast.makeText(requireContext(), "Введите количество вмятин хотя бы для одной детали", Toast.LENGTH_SHORT).show()
            return
        }

        val coeffLine = buildCoeffText()
        val msg = buildString {
            append(breakdown)
            // buildCoeffText returns an empty string when no chip is checked, so the line is left
            // out.
            if (coeffLine.isNotBlank()) append("\n\nКоэффициенты: $coeffLine")
            append("\n\n💰 ИТОГО: ${formatMoney(total)}")
        }

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Результат расчёта")
            .setMessage(msg)
            .setNeutralButton("Скопировать") { _, _ ->
                val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text is the total plus the breakdown only; the multiplier line shown
                // in the dialog is not included.
                cm.setPrimaryClip(ClipData.newPlainText("PDR Matrix", "${formatMoney(total)}\n\n$breakdown"))
                Toast.makeText(requireContext(), "Скопировано", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    private fun buildBreakdown(): String = buildString {
        var curGroup = ""
        for (panel in panels.filter { it.hasData }) {
            if (panel.group != curGroup) {
                // Puts a blank line between groups but not before the first one.
                if (isNotEmpty()) appendLine()
                appendLine("── ${panel.group} ──")
                curGroup = panel.group
            }
            val t = panelTotal(panel)
            // The panel line shows the total with the multiplier applied, while the size lines
            // below show raw count × base price.
            appendLine("${panel.name}: ${formatMoney(t)}")
            val sizes = listOf("S", "M", "L", "XL")
            panel.counts.forEachIndexed { i, c ->
                if (c > 0 && panel.basePrices.getOrElse(i) { 0 } > 0) {
                    // Indexing is in range here because getOrElse returned a positive price for i.
                    appendLine("  ${sizes[i]}: $c × ${panel.basePrices[i]} ₽")
                }
            }
        }
    }.trimEnd()

    private fun buildCoeffText(): String {
        val parts = mutableListOf<String>()
        if (b.chipAluminium.isChecked) parts += "Алюминий ×$coeffAluminium"
        if (b.chipRemoval.isChecked) parts += "Снятие ×$coeffRemoval"
        if (b.chipBodyline.isChecked) parts += "Линии ×$coeffBodyline"
        if (b.chipGlue.isChecked) parts += "Клей ×$coeffGlue"
        // Joined with ", "; e.g. only glue checked gives "Клей ×1.25" with the default value.
        return parts.joinToString(", ")
    }

    private fun formatMoney(amount: Int): String {
        // %,d groups digits by the default locale; in a locale that uses commas, 12345 becomes
        // "12,345 ₽" and then "12 345 ₽" with a non-breaking space. In locales with another
        // separator, the replace changes nothing.
        val fmt = "%,d ₽".format(amount)
        return fmt.replace(",", "\u00A0") // неразрывный пробел
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing binding makes the null checks in the collector, the watchers and
        // updateGrandTotal stop touching views that no longer exist.
        binding = null
    }

    companion object {
        const val RESULT_KEY = "hail_matrix_result"
        const val RESULT_COST = "cost"

        /** Полный список деталей кузова с дефолтными базовыми ценами */
        fun buildPanelList(): List<Panel> = listOf(
            // Капот и крыша
            Panel("hood",      "Капот",              "Капот и крыша",    listOf(800, 1200, 2000, 3500)),
            Panel("hood_edge", "Кромка капота",      "Капот и крыша",    listOf(300, 500, 900, 1500)),
            Panel("roof",      "Крыша",              "Капот и крыша",    listOf(900, 1400, 2200, 4000)),
            // Двери передние
            Panel("door_fl",   "Дверь пер. левая",    "Двери передние",   listOf(600, 900, 1600, 2800)),
            Panel("door_fr",   "Дверь пер. правая",   "Двери передние",   listOf(600, 900, 1600, 2800)),
            // Двери задние
            Panel("door_rl",   "Дверь зад. левая",    "Двери задние",     listOf(600, 900, 1600, 2800)),
            Panel("door_rr",   "Дверь зад. правая",   "Двери задние",     listOf(600, 900, 1600, 2800)),
            // Пороги
            Panel("sill_l",    "Порог левый",         "Пороги",           listOf(400, 700, 1200, 2000)),
            Panel("sill_r",    "Порог правый",        "Пороги",           listOf(400, 700, 1200, 2000)),
            // Багажник / крышка
            Panel("trunk",     "Крышка багажника",    "Багажник/Дверь",   listOf(800, 1200, 2000, 3500)),
            Panel("trunk_edge","Кромка багажника",    "Багажник/Дверь",   listOf(300, 500, 800, 1400)),
            Panel("tailgate",  "Дверь багажника (SUV)","Багажник/Дверь",  listOf(900, 1400, 2200, 4000)),
            Panel("tailgate_lower","Дверь баг. (низ)", "Багажник/Дверь",  listOf(500, 800, 1400, 2400)),
            // Стойки
            Panel("pillar_a_l","Стойка А левая",      "Стойки",           listOf(500, 800, 1400, 2400)),
            Panel("pillar_a_r","Стойка А правая",     "Стойки",           listOf(500, 800, 1400, 2400)),
            Panel("pillar_b_l","Стойка Б левая",      "Стойки",           listOf(500, 800, 1400, 2400)),
            Panel("pillar_b_r","Стойка Б правая",     "Стойки",           listOf(500, 800, 1400, 2400)),
            Panel("pillar_c_l","Стойка В левая",      "Стойки",           listOf(500, 800, 1400, 2400)),
            Panel("pillar_c_r","Стойка В правая",     "Стойки",           listOf(500, 800, 1400, 2400)),
        )
    }
}
