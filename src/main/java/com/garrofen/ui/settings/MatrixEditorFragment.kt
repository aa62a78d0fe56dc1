/*
 * Lets a user edit the PDR price matrix, which holds S/M/L/XL prices per panel in the
 * application's matrix price repository, and four coefficients kept in application preferences.
 * After the view is created, a coroutine downloads settings from the server when in server mode.
 * It then seeds the database from the built-in panel list if the database is empty, and collects
 * the repository's flow into a shared list that the adapter displays. Each edit, toggle, add,
 * delete, reset or coefficient change is written locally first and then uploaded, but only for an
 * admin in server mode. A failed upload is reported by a toast, and the local change is kept.
 */
package com.garrofen.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.entity.MatrixPriceConfig
import com.garrofen.databinding.FragmentMatrixEditorBinding
import com.garrofen.ui.premium.HailMatrixFragment
import com.garrofen.util.UserSession
import kotlinx.coroutines.launch

class MatrixEditorFragment : Fragment() {

    private var _b: FragmentMatrixEditorBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, so code that resumes after a
     * suspension checks _b before touching it.
     */
    private val b get() = _b!!

    /**
     * Resolved on first use, which needs the fragment to be attached to an activity.
     */
    private val repo  by lazy { (requireActivity().application as PDRApplication).matrixPriceRepository }
    private val prefs by lazy { (requireActivity().application as PDRApplication).preferences }

    /**
     * The adapter is built with this list object, and the collector clears and refills it in place
     * rather than assigning a new list.
     */
    private val configs = mutableListOf<MatrixPriceConfig>()
    private var matrixAdapter: MatrixEditorAdapter? = null

    /**
     * Custom panels get "custom_" ids from the add dialog, so they fall outside this set.
     */
    private val builtinIds: Set<String> by lazy {
        HailMatrixFragment.buildPanelList().map { it.id }.toSet()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _b = FragmentMatrixEditorBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler is set up before observeData, so the collector normally only has to notify
        // the adapter.
        setupRecycler()
        setupButtons()
        setupCoeffEditors()
        observeData()
    }

    // ── Коэффициенты ──────────────────────────────────────────────────────────

    private fun setupCoeffEditors() {
        // Maps each coefficient field to the preference setter that stores its value.
        val pairs = mapOf(
            b.etCoeffAluminium to { v: Float -> prefs.setCoeffAluminium(v) },
            b.etCoeffRemoval   to { v: Float -> prefs.setCoeffRemoval(v) },
            b.etCoeffBodyline  to { v: Float -> prefs.setCoeffBodyline(v) },
            b.etCoeffGlue      to { v: Float -> prefs.setCoeffGlue(v) }
        )
        // Fields are filled from preferences before the focus listeners are attached.
        refreshCoeffEditors()

        pairs.forEach { (editor, saver) ->
            editor.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Blank or unparsable text saves 1.0, so "abc", or "1,5" with a comma, both
                    // store 1.0f.
                    val v = editor.text?.toString()?.toFloatOrNull() ?: 1.0f
                    saver(v)
                    // при потере фокуса выгружаем настройки на сервер
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Runs in the view lifecycle scope, so destroying the view cancels an
                        // upload that is still pending.
                        uploadMatrixSettingsToServer()
                    }
                }
            }
        }
    }

    private fun refreshCoeffEditors() {
        // Called after suspending downloads and resets, when the view may already be gone.
        _b ?: return
        b.etCoeffAluminium.setText(prefs.getCoeffAluminium().toString())
        b.etCoeffRemoval.setText(prefs.getCoeffRemoval().toString())
        b.etCoeffBodyline.setText(prefs.getCoeffBodyline().toString())
        b.etCoeffGlue.setText(prefs.getCoeffGlue().toString())
    }

    // ── Синхронизация с сервером ───────────────────────────────────────────────

    private suspend fun downloadMatrixSettingsFromServer() {
        val ctx = context ?: return
        val appCtx = ctx.applicationContext ?: return
        // Outside server mode the local values are simply kept.
        if (!UserSession.isServerMode(appCtx)) return

        val api = ApiClient.get(appCtx)
        // The download result is not checked, and the fields are reloaded from preferences either
        // way.
        repo.downloadSettingsFromServer(api, prefs)
        refreshCoeffEditors()
    }

    /**
     * showToast only controls the success toast, while error and no-network toasts show whenever
     * the fragment still has a context.
     */
    private suspend fun uploadMatrixSettingsToServer(showToast: Boolean = false) {
        val ctx = context ?: return
        val appCtx = ctx.applicationContext ?: return
        if (!UserSession.isServerMode(appCtx)) return
        // A non-admin in server mode returns silently, so its edits stay local only.
        if (UserSession.getRole(appCtx) != UserSession.Role.ADMIN) return

        val api = ApiClient.get(appCtx)
        when (val result = repo.uploadSettingsToServer(api, prefs)) {
            is ApiResult.Success -> {
                if (showToast) context?.let {
                    Toast.makeText(it, "Матрица сохранена на сервере", Toast.LENGTH_SHORT).show()
                }
            }
            is ApiResult.Error -> {
                // The context is read again because the fragment may have detached while the
                // upload was suspended.
                context?.let {
                    Toast.makeText(
                        it,
                        "Матрица сохранена локально. Сервер: ${result.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            ApiResult.NoNetwork -> {
                context?.let {
                    Toast.makeText(
                        it,
                        "Матрица сохранена локально. Нет сети для синхронизации.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun saveConfigAndUpload(config: MatrixPriceConfig) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Nothing here touches configs, so the list changes only through what getAll emits.
            repo.upsert(config)
            uploadMatrixSettingsToServer()
        }
    }

    // ── Данные ────────────────────────────────────────────────────────────────

    private fun observeData() {
        // The download runs before the empty check, so server values are applied before any
        // built-in seeding.
        viewLifecycleOwner.lifecycleScope.launch {
            // При открытии экрана сначала подтягиваем актуальные значения с сервера
            downloadMatrixSettingsFromServer()

            // Если БД пустая, заполняем из встроенного списка
            if (repo.count() == 0) {
                // Seeding happens only when the count is 0, so an existing matrix, even a partial
                // one, is never re-seeded here.
                initFromBuiltin()
            }
            // Collection starts each time the view reaches STARTED and is cancelled when it drops
            // below that state, so off-screen updates are not applied until it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                repo.getAll().collect { list ->
                    if (_b == null || !isAdded) return@collect
                    // Replaces the whole contents on every emission, so an empty emission empties
                    // the list.
                    configs.clear()
                    configs.addAll(list)
                    // If the adapter is missing, setupRecycler builds it around the already-filled
                    // configs.
                    matrixAdapter?.notifyDataSetChanged() ?: setupRecycler()
                }
            }
        }
    }

    private suspend fun initFromBuiltin() {
        // Missing price slots default to 0, so a panel with three basePrices gets priceXL = 0.
        val entities = HailMatrixFragment.buildPanelList().map { src ->
            MatrixPriceConfig(
                panelId    = src.id,
                panelName  = src.name,
                groupName  = src.group,
                priceS     = src.basePrices.getOrElse(0) { 0 },
                priceM     = src.basePrices.getOrElse(1) { 0 },
                priceL     = src.basePrices.getOrElse(2) { 0 },
                priceXL    = src.basePrices.getOrElse(3) { 0 },
                isEnabled  = true
            )
        }
        repo.upsertAll(entities)
    }

    // ── RecyclerView ──────────────────────────────────────────────────────────

    private fun setupRecycler() {
        // Can be called repeatedly, and only creates the layout manager and adapter when they are
        // missing.
        _b ?: return
        val ctx = context ?: return
        if (b.rvMatrixPanels.layoutManager == null) {
            b.rvMatrixPanels.layoutManager = LinearLayoutManager(ctx)
        }
        if (matrixAdapter == null) {
            // The toggle saves a copy with isEnabled flipped, so an enabled panel is stored as
            // disabled and then uploaded.
            matrixAdapter = MatrixEditorAdapter(
                configs       = configs,
                builtinIds    = builtinIds,
                onSave        = { saveConfigAndUpload(it) },
                onToggle      = { c -> saveConfigAndUpload(c.copy(isEnabled = !c.isEnabled)) },
                onDelete      = { confirmDelete(it) }
            )
            b.rvMatrixPanels.adapter = matrixAdapter
        }
    }

    // ── Кнопки ────────────────────────────────────────────────────────────────

    private fun setupButtons() {
        b.btnAddPanel.setOnClickListener { showAddPanelDialog() }
        b.btnResetPrices.setOnClickListener { confirmReset() }
    }

    /**
     * The reset clears all panels, including custom ones, then reseeds, resets the coefficients
     * and refreshes the fields before uploading, so the upload sends the factory state.
     */
    private fun confirmReset() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Сбросить матрицу PDR?")
            .setMessage("Все настройки цен, добавленные панели и коэффициенты будут сброшены к заводским значениям.")
            .setPositiveButton("Сбросить всё") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    repo.deleteAll()
                    initFromBuiltin()
                    prefs.resetCoeffs()
                    refreshCoeffEditors()
                    uploadMatrixSettingsToServer(false)
                    context?.let {
                        Toast.makeText(it, "Матрица сброшена", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun confirmDelete(config: MatrixPriceConfig) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удалить панель?")
            .setMessage("«${config.panelName}» будет удалена из матрицы.")
            .setPositiveButton("Удалить") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Deletes by panelId only, so any entry sharing that id goes too.
                    repo.deleteById(config.panelId)
                    uploadMatrixSettingsToServer(false)
                    context?.let {
                        Toast.makeText(it, "Удалено", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    // ── Диалог добавления новой панели ────────────────────────────────────────

    private fun showAddPanelDialog() {
        // Inflated without a parent because the dialog supplies its own container.
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_matrix_panel, null)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Добавить панель в матрицу")
            .setView(dialogView)
            .setPositiveButton("Добавить") { _, _ ->
                val name     = dialogView.findViewById<TextInputEditText>(R.id.et_new_panel_name)
                    .text?.toString()?.trim() ?: ""
                // An empty or blank group falls back to "Прочее".
                val group    = dialogView.findViewById<TextInputEditText>(R.id.et_new_panel_group)
                    .text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: "Прочее"
                // Unparsable or empty price text becomes 0, and this also applies to M, L and XL
                // below.
                val priceS   = dialogView.findViewById<TextInputEditText>(R.id.et_new_price_s)
                    .text?.toString()?.toIntOrNull() ?: 0
                val priceM   = dialogView.findViewById<TextInputEditText>(R.id.et_new_price_m)
                    .text?.toString()?.toIntOrNull() ?: 0
                val priceL   = dialogView.findViewById<TextInputEditText>(R.id.et_new_price_l)
                    .text?.toString()?.toIntOrNull() ?: 0
                val priceXl  = dialogView.findViewById<TextInputEditText>(R.id.et_new_price_xl)
                    .text?.toString()?.toIntOrNull() ?: 0

                // A blank name only shows a toast; the dialog still closes, because the positive
                // button dismisses it.
                if (name.isBlank()) {
                    Toast.makeText(requireContext(), "Введите название", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The id comes from the current time in milliseconds, so two panels added in the
                // same millisecond would get the same id.
                val id = "custom_${System.currentTimeMillis()}"
                viewLifecycleOwner.lifecycleScope.launch {
                    repo.upsert(
                        MatrixPriceConfig(
                            panelId    = id,
                            panelName  = name,
                            groupName  = group,
                            priceS     = priceS,
                            priceM     = priceM,
                            priceL     = priceL,
                            priceXL    = priceXl,
                            isEnabled  = true
                        )
                    )
                    uploadMatrixSettingsToServer(false)
                    context?.let {
                        Toast.makeText(it, "«$name» добавлена", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    override fun onDestroyView() {
        // The adapter reference is dropped and detached from the RecyclerView before the binding
        // is cleared, so a new view gets a fresh adapter from setupRecycler.
        matrixAdapter = null
        _b?.rvMatrixPanels?.adapter = null // ← явно снимаем
        super.onDestroyView()
        // Cleared after super, so later _b checks in pending coroutines see null.
        _b = null
    }
}
