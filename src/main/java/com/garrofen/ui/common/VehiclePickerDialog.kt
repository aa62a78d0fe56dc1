/*
 * Builds two vehicle-choosing dialogs entirely from views created in code. showGarageOrCatalog
 * shows a client's non-deleted vehicles as tappable cards, followed by a card that hands off to
 * showCatalog; an empty garage goes straight to the catalog, and a single vehicle can be returned
 * without any UI. showCatalog runs a cascading make → model → year → body picker backed by
 * VehicleCatalogRepository, plus a free-text manual mode. All of its selection state lives in
 * local variables captured by the listeners and loader coroutines. Every result reaches the caller
 * through onSelected as a ClientVehicle.
 */
package com.garrofen.ui.common

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.PDRApplication
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.entity.VehicleCatalogMakeModel
import com.garrofen.data.repository.VehicleCatalogRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds no fields, so each call builds fresh views and fresh selection state, and two open dialogs
 * never share a selection.
 */
object VehiclePickerDialog {
    /**
     * onSelected may be called synchronously, before any dialog exists, when there is exactly one
     * usable vehicle and autoSelectSingle is true, so callers must not assume a dialog is showing.
     */
    fun showGarageOrCatalog(
        fragment: Fragment,
        catalogRepository: VehicleCatalogRepository,
        garage: List<ClientVehicle>,
        title: String = "Выберите автомобиль",
        autoSelectSingle: Boolean = true,
        selectedVehicle: ClientVehicle? = null,
        onSelected: (ClientVehicle) -> Unit
    ) {
        // Filtering comes before every decision, so a garage holding only deleted vehicles behaves
        // exactly like an empty one.
        val cleanGarage = garage.filter { !it.isDeleted }
        if (cleanGarage.isEmpty()) {
            // The catalog gets the caller's title unchanged here, while the "other vehicle" card
            // below passes the rewritten headerTitle.
            showCatalog(fragment, catalogRepository, title = title, onSelected = onSelected)
            return
        }
        // With autoSelectSingle false, a one-vehicle garage still shows the list, so the user can
        // reach the catalog.
        if (cleanGarage.size == 1 && autoSelectSingle) {
            onSelected(cleanGarage.first())
            return
        }
        val ctx = fragment.requireContext()
        val dm = ctx.resources.displayMetrics
        val d = dm.density
        // Truncates toward zero, so at density 2.75 dp(4) is (4 * 2.75).toInt() = 11 pixels.
        fun dp(v: Int) = (v * d).toInt()
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(4), dp(4), dp(4), dp(4))
        }
        // Only the first prefix is rewritten: a title of that prefix followed by " X" becomes the
        // longer header ending in "X". The other two branches both return the title unchanged.
        val headerTitle = if (title.startsWith("Автомобиль клиента ")) {
            "Выбор автомобиля для клиента ${title.removePrefix("Автомобиль клиента ").trim()}"
        } else if (title.startsWith("Выбор автомобиля для клиента")) {
            title
        } else {
            title
        }
        // Assigned only after all cards are built; the click listeners read it, and a click can
        // only happen after show(), so it is always set by then.
        lateinit var dialog: AlertDialog

        // subtitle keeps only non-blank plate, VIN and colour parts joined by " • ". For example,
        // a blank plate, VIN "ABC" and colour "red" give "VIN: ABC • Цвет: red".
        cleanGarage.forEachIndexed { index, vehicle ->
            val subtitle = listOfNotNull(
                vehicle.registrationPlate.takeIf { it.isNotBlank() },
                vehicle.vin.takeIf { it.isNotBlank() }?.let { "VIN: $it" },
                vehicle.color.takeIf { it.isNotBlank() }?.let { "Цвет: $it" }
            ).joinToString(" • ")
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                background = accentCard(d)
                isClickable = true
                isFocusable = true
                setPadding(dp(16), dp(16), dp(16), dp(16))
                // Only cards after the first get a top margin, so the list starts flush with the
                // padding.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { if (index > 0) topMargin = dp(10) }
                // Dismissing first lets the callback open another dialog without stacking it on
                // this one.
                setOnClickListener {
                    dialog.dismiss()
                    onSelected(vehicle)
                }
            }
            val nameRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            // Decides whether to draw a check mark before the name; see isSelectedVehicle for the
            // matching order.
            val isSelectedCar = isSelectedVehicle(selectedVehicle, vehicle)
            if (isSelectedCar) {
                val check = TextView(ctx).apply {
                    text = "✓"
                    textSize = 22f
                    setTextColor(Color.parseColor("#3DDC84"))
                    setTypeface(typeface, Typeface.BOLD)
                    setPadding(0, 0, dp(10), 0)
                    contentDescription = "Выбранный автомобиль"
                }
                nameRow.addView(check)
            }
            // Width 0 with weight 1 makes the name fill whatever the optional check mark leaves,
            // so long names wrap instead of pushing it out.
            nameRow.addView(TextView(ctx).apply {
                text = buildString {
                    append(vehicle.displayName.ifBlank { "Автомобиль" })
                    if (vehicle.isPrimary) append("  • основной")
                }
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            card.addView(nameRow)
            card.addView(TextView(ctx).apply {
                // Falls back to a tap hint when plate, VIN and colour are all blank.
                text = subtitle.ifBlank { "Нажмите, чтобы выбрать этот автомобиль" }
                textSize = 13f
                alpha = 0.82f
                setPadding(0, dp(6), 0, 0)
            })
            root.addView(card)
        }

        // The catalog card is always appended last, even after a full garage, with a larger top
        // margin than the vehicle cards.
        root.addView(LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background = accentCard(d)
            isClickable = true
            isFocusable = true
            setPadding(dp(16), dp(16), dp(16), dp(16))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(12) }
            setOnClickListener {
                dialog.dismiss()
                // Closes this dialog before opening the catalog, so only one picker is visible at
                // a time.
                showCatalog(fragment, catalogRepository, title = headerTitle, onSelected = onSelected)
            }
            addView(TextView(ctx).apply {
                text = "Другой автомобиль"
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
            })
            addView(TextView(ctx).apply {
                text = "Открыть каталог и выбрать автомобиль из списка"
                textSize = 13f
                alpha = 0.82f
                setPadding(0, dp(6), 0, 0)
            })
        })

        // Wrapping in a ScrollView keeps a long garage reachable on small screens.
        val scroll = ScrollView(ctx).apply { addView(root) }
        dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(headerTitle)
            .setView(scroll)
            .setNegativeButton("Отмена", null)
            .create()
        dialog.show()
    }
    /**
     * Returns a new drawable on each call, one per card. Radius and stroke are truncated to whole
     * pixels, so at density 0.75 the stroke width becomes (0.75).toInt() = 0.
     */
    private fun accentCard(density: Float): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = (16 * density).toInt().toFloat()
            setColor(Color.parseColor("#26242D"))
            setStroke((1 * density).toInt(), Color.parseColor("#FF6A33"))
        }


    /**
     * Matches in priority order: vehicleId when both are positive, then catalogEntryId when both
     * are non-null, then trimmed, case-insensitive displayName and makeName together. For example,
     * ids 0 and 5 skip the first rule and fall through to the next.
     */
    private fun isSelectedVehicle(
        selectedVehicle: ClientVehicle?,
        candidate: ClientVehicle
    ): Boolean {
        // With no current selection, no card is marked.
        val selected = selectedVehicle ?: return false
        if (candidate.vehicleId > 0 && selected.vehicleId > 0) {
            return candidate.vehicleId == selected.vehicleId
        }
        val candidateCatalogId = candidate.catalogEntryId
        val selectedCatalogId = selected.catalogEntryId
        if (candidateCatalogId != null && selectedCatalogId != null) {
            return candidateCatalogId == selectedCatalogId
        }
        return candidate.displayName.trim().equals(selected.displayName.trim(), ignoreCase = true) &&
                candidate.makeName.trim().equals(selected.makeName.trim(), ignoreCase = true)
    }

    /**
     * initial pre-fills the pickers, or the manual field when initial.isManual is true. The
     * returned vehicle is always newly built with clientId 0, never the initial object itself.
     */
    fun showCatalog(
        fragment: Fragment,
        catalogRepository: VehicleCatalogRepository,
        initial: ClientVehicle? = null,
        title: String = "Автомобиль",
        onSelected: (ClientVehicle) -> Unit
    ) {
        val ctx = fragment.requireContext()
        val dm = ctx.resources.displayMetrics
        val d = dm.density

        fun dp(v: Int): Int = (v * d).toInt()

        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(20), dp(20), dp(20))
        }

        // Serves as a status line; listeners and validation overwrite its text to tell the user
        // which step comes next.
        val info = TextView(ctx).apply {
            text = "Марка → модель → год → кузов. Каталог работает без интернета. Для редкого автомобиля доступен ручной ввод."
            setPadding(0, 0, 0, dp(12))
        }
        root.addView(info)

        // Only the search field accepts typing. The others get TYPE_NULL, no key listener and no
        // soft keyboard, so they work as pick-only lists. Each field is added to the layout here,
        // so the call order below fixes the on-screen order.
        fun dropdown(
            layout: LinearLayout,
            hint: String,
            isSearch: Boolean = false
        ): Pair<TextInputLayout, MaterialAutoCompleteTextView> {
            val textField = MaterialAutoCompleteTextView(ctx).apply {
                inputType = if (isSearch) {
                    InputType.TYPE_CLASS_TEXT
                } else {
                    InputType.TYPE_NULL
                }
                setSingleLine(true)

                isCursorVisible = isSearch

                if (!isSearch) {
                    keyListener = null
                    showSoftInputOnFocus = false
                }
            }

            val inputLayout = TextInputLayout(ctx).apply {
                this.hint = hint
                boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE

                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = dp(10)
                }

                addView(textField)
            }

            layout.addView(inputLayout)

            return inputLayout to textField
        }

        // Replaces the whole adapter on each call instead of mutating the old one, so a stale list
        // never mixes with a new one.
        fun setItems(
            context: Context,
            field: MaterialAutoCompleteTextView,
            values: List<String>
        ) {
            field.setAdapter(
                ArrayAdapter(
                    context,
                    android.R.layout.simple_dropdown_item_1line,
                    values
                )
            )
        }

        val (searchLayout, searchField) = dropdown(root, "Поиск марки или модели", isSearch = true)

        searchLayout.helperText = "Например: Toyota, Тойота, Corolla или Transit"
        // A threshold of 1 lets the field filter suggestions from the first typed character.
        searchField.threshold = 1

        val (makeLayout, makeField) = dropdown(root, "Марка")
        val (modelLayout, modelField) = dropdown(root, "Модель")
        val (yearLayout, yearField) = dropdown(root, "Год")
        val (bodyLayout, bodyField) = dropdown(root, "Кузов")

        // Model, year and body start disabled. Each load function enables its own field once it
        // has data, which enforces the make → model → year → body order.
        modelField.isEnabled = false
        yearField.isEnabled = false
        bodyField.isEnabled = false

        // Hidden until manual mode; applyMode swaps it with the five catalog fields.
        val manualLayout = TextInputLayout(ctx).apply {
            hint = "Ручной ввод"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            visibility = View.GONE
        }
        val manualInput = TextInputEditText(ctx).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            setSingleLine(true)
        }
        manualLayout.addView(manualInput)
        root.addView(manualLayout)

        val scroll = ScrollView(ctx).apply { addView(root) }

        // These variables are the selection shared by every loader and listener. They are seeded
        // from initial and cleared level by level whenever a higher level changes.
        var selectedMake = initial?.makeName.orEmpty()
        var selectedModel = initial?.modelName.orEmpty()
        var selectedYear = initial?.vehicleYear
        var selectedBody = initial?.bodyType.orEmpty()
        var selectedCatalogEntryId = initial?.catalogEntryId
        // Maps each body label to its catalog entry id for the current make, model and year;
        // filled only by loadBodies.
        var bodyEntryIds = emptyMap<String, Long>()

        // Starts in manual mode only when initial is explicitly a manual vehicle.
        var manualMode = initial?.isManual == true
        // Set once the user switches modes, so the manual field is no longer prefilled.
        var treatAsEmpty = false

        var searchResults = emptyList<VehicleCatalogMakeModel>()
        // Keeps the search watcher quiet while the field text is set from code.
        var suppressSearch = false
        // Tracks only the search coroutine, so a new keystroke or a reset can cancel a search that
        // has not finished.
        var loadJob: Job? = null

        lateinit var dialog: AlertDialog

        // A blank query restores the remembered make after the list loads. setText with false
        // skips filtering, so restoring text does not pop the list open. post() defers
        // showDropDown until the new adapter is in place.
        fun loadMakes(query: String = "", openDropdown: Boolean = false) = fragment.lifecycleScope.launch {
            val makes = catalogRepository.getLoadedMakes(query)
            setItems(ctx, makeField, makes)
            if (query.isBlank() && selectedMake.isNotBlank()) makeField.setText(selectedMake, false)
            if (openDropdown && makeField.isEnabled && makes.isNotEmpty()) makeField.post { makeField.showDropDown() }
        }

        // Enables the model field even when the list comes back empty. The remembered model is
        // restored only if it still appears in the loaded list.
        fun loadModels(make: String, openDropdown: Boolean = false) = fragment.lifecycleScope.launch {
            val models = catalogRepository.getLoadedModels(make)
            setItems(ctx, modelField, models); modelField.isEnabled = true
            if (selectedModel.isNotBlank() && selectedModel in models) modelField.setText(selectedModel, false)
            if (openDropdown && modelField.isEnabled && models.isNotEmpty()) modelField.post { modelField.showDropDown() }
        }

        // Years arrive as Ints and are shown as strings. The remembered year is restored only if
        // the catalog still lists it; for example, 2015 is not restored when only 2016 to 2020
        // exist.
        fun loadYears(make: String, model: String, openDropdown: Boolean = false) = fragment.lifecycleScope.launch {
            val years = catalogRepository.getLoadedYears(make, model)
            setItems(ctx, yearField, years.map { it.toString() }); yearField.isEnabled = true
            val yearText = selectedYear?.takeIf { it in years }?.toString()
            yearText?.let { yearField.setText(it, false) }
            if (openDropdown && yearField.isEnabled && years.isNotEmpty()) yearField.post { yearField.showDropDown() }
        }

        // Looks up one catalog entry per body. Bodies without an entry stay in the list but are
        // left out of bodyEntryIds. When the remembered body is restored, its id replaces
        // selectedCatalogEntryId only if a lookup succeeded; otherwise the previous id is kept.
        fun loadBodies(make: String, model: String, year: Int, openDropdown: Boolean = false) = fragment.lifecycleScope.launch {
            val bodies = catalogRepository.getLoadedBodies(make, model, year)
            bodyEntryIds = bodies.mapNotNull { body ->
                catalogRepository.findLoadedEntry(make, model, year, body)?.let { entry ->
                    body to entry.catalogEntryId
                }
            }.toMap()
            setItems(ctx, bodyField, bodies); bodyField.isEnabled = true
            if (selectedBody.isNotBlank() && selectedBody in bodies) {
                bodyField.setText(selectedBody, false)
                selectedCatalogEntryId = bodyEntryIds[selectedBody] ?: selectedCatalogEntryId
            }
            if (openDropdown && bodyField.isEnabled && bodies.isNotEmpty()) bodyField.post { bodyField.showDropDown() }
        }

        // Both a click and gaining focus trigger the load, so the first tap on an unfocused field
        // can start it twice. Both are ignored in manual mode.
        fun activateDropdown(field: MaterialAutoCompleteTextView, load: () -> Unit) {
            field.setOnClickListener { if (!manualMode) load() }
            field.setOnFocusChangeListener { _, hasFocus -> if (hasFocus && !manualMode) load() }
        }

        // Cancels the pending search, then clears the state, the field texts, the adapters, the
        // enabled flags and the errors, so the catalog starts over from make.
        fun resetCatalogSelection() {
            loadJob?.cancel()
            loadJob = null
            searchResults = emptyList()
            selectedMake = ""
            selectedModel = ""
            selectedYear = null
            selectedBody = ""
            selectedCatalogEntryId = null
            bodyEntryIds = emptyMap()

            // Raising suppressSearch around this setText stops the search watcher from launching a
            // new query for the empty text.
            suppressSearch = true
            searchField.setText("", false)
            suppressSearch = false
            makeField.setText("", false)
            modelField.setText("", false)
            yearField.setText("", false)
            bodyField.setText("", false)

            setItems(ctx, searchField, emptyList())
            setItems(ctx, makeField, emptyList())
            setItems(ctx, modelField, emptyList())
            setItems(ctx, yearField, emptyList())
            setItems(ctx, bodyField, emptyList())

            modelField.isEnabled = false
            yearField.isEnabled = false
            bodyField.isEnabled = false

            searchLayout.error = null
            makeLayout.error = null
            modelLayout.error = null
            yearLayout.error = null
            bodyLayout.error = null
        }

        fun resetManualSelection() {
            manualLayout.error = null
            manualInput.setText("")
        }

        fun applyMode(button: MaterialButton? = null) {
            manualLayout.visibility = if (manualMode) View.VISIBLE else View.GONE
            listOf(searchLayout, makeLayout, modelLayout, yearLayout, bodyLayout).forEach { it.visibility = if (manualMode) View.GONE else View.VISIBLE }
            button?.text = if (manualMode) "Каталог" else "Вручную"
            if (manualMode) {
                info.text = "Введите автомобиль вручную, если его нет в каталоге."
                if (!treatAsEmpty && manualInput.text.isNullOrBlank()) manualInput.setText(initial?.displayName.orEmpty())
            } else info.text = "Марка → модель → год → кузов. Каталог работает без интернета. Для редкого автомобиля доступен ручной ввод."
        }

        // The same params object is passed to all three buttons; with width 0 and weight 1 each,
        // they split the row evenly, and long labels end in an ellipsis.
        fun actionButton(params: LinearLayout.LayoutParams, label: String): MaterialButton =
            MaterialButton(ctx, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
                text = label
                isAllCaps = false
                gravity = Gravity.CENTER
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                minWidth = 0
                layoutParams = params
            }

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Only afterTextChanged acts. The other two callbacks exist because TextWatcher
            // requires them.
            override fun afterTextChanged(s: Editable?) {
                // Manual mode and text set from code must not start a search.
                if (manualMode || suppressSearch) return
                // Cancelling the previous job keeps a slower, older query from overwriting newer
                // results. searchResults is kept in the same order as the adapter labels so item
                // clicks can index into it.
                loadJob?.cancel()
                val query = s?.toString()?.trim().orEmpty()
                loadJob = fragment.lifecycleScope.launch {
                    val suggestions = catalogRepository.searchLoadedMakeModels(query)
                    searchResults = suggestions
                    setItems(ctx, searchField, suggestions.map { "${it.makeName} • ${it.modelName}" })
                    if (suggestions.isNotEmpty() && searchField.isEnabled) {
                        searchField.post { searchField.showDropDown() }
                    }
                }
            }
        })

        // The clicked position indexes searchResults; getOrNull ignores a position outside the
        // list.
        searchField.setOnItemClickListener { _, _, position, _ ->
            val selected = searchResults.getOrNull(position) ?: return@setOnItemClickListener

            searchLayout.error = null
            makeLayout.error = null
            modelLayout.error = null
            yearLayout.error = null
            bodyLayout.error = null

            // Picking a suggestion fills both make and model at once and clears everything below
            // them.
            selectedMake = selected.makeName
            selectedModel = selected.modelName
            selectedYear = null
            selectedBody = ""
            selectedCatalogEntryId = null
            bodyEntryIds = emptyMap()

            // The label is written back with suppressSearch raised, so it does not trigger another
            // search.
            suppressSearch = true
            searchField.setText("${selected.makeName} • ${selected.modelName}", false)
            suppressSearch = false

            makeField.setText(selectedMake, false)
            modelField.setText(selectedModel, false)
            modelField.isEnabled = true
            yearField.setText("", false)
            bodyField.setText("", false)
            yearField.isEnabled = false
            bodyField.isEnabled = false

            // Models load silently to fill the model list, while years open their dropdown because
            // year is the next step.
            loadModels(selectedMake, openDropdown = false)
            loadYears(selectedMake, selectedModel, openDropdown = true)
        }

        // Each field's load first checks that the levels above it are chosen, otherwise it only
        // updates the status line.
        activateDropdown(makeField) { info.text = "Выберите марку из списка."; loadMakes(openDropdown = true) }
        activateDropdown(modelField) {
            if (selectedMake.isBlank()) info.text = "Сначала выберите марку."
            else { info.text = "Выберите модель для марки $selectedMake."; loadModels(selectedMake, openDropdown = true) }
        }
        activateDropdown(yearField) {
            if (selectedMake.isBlank() || selectedModel.isBlank()) info.text = "Сначала выберите марку и модель."
            else { info.text = "Выберите год выпуска."; loadYears(selectedMake, selectedModel, openDropdown = true) }
        }
        activateDropdown(bodyField) {
            // Body reads the year from the field text, not selectedYear, so a year shown in the
            // field counts even if the state was not updated.
            val year = yearField.text?.toString()?.toIntOrNull()
            if (selectedMake.isBlank() || selectedModel.isBlank() || year == null) info.text = "Сначала выберите марку, модель и год."
            else { info.text = "Выберите тип кузова."; loadBodies(selectedMake, selectedModel, year, openDropdown = true) }
        }

        // The item listener ignores position and reads the chosen text from the field, then clears
        // and disables every level below make.
        makeField.setOnItemClickListener { _, _, _, _ ->
            makeLayout.error = null
            modelLayout.error = null
            yearLayout.error = null
            bodyLayout.error = null
            selectedMake = makeField.text.toString().trim()
            selectedModel = ""
            selectedYear = null
            selectedBody = ""
            selectedCatalogEntryId = null
            bodyEntryIds = emptyMap()

            modelField.setText("", false)
            yearField.setText("", false)
            bodyField.setText("", false)

            modelField.isEnabled = true
            yearField.isEnabled = false
            bodyField.isEnabled = false

            loadModels(selectedMake, openDropdown = true)
        }

        // Changing the model clears year and body. Only the body field is disabled, because
        // loadYears re-enables the year field.
        modelField.setOnItemClickListener { _, _, _, _ ->
            modelLayout.error = null
            yearLayout.error = null
            bodyLayout.error = null
            selectedModel = modelField.text.toString().trim()
            selectedYear = null
            selectedBody = ""
            selectedCatalogEntryId = null
            bodyEntryIds = emptyMap()

            yearField.setText("", false)
            bodyField.setText("", false)
            bodyField.isEnabled = false

            loadYears(selectedMake, selectedModel, openDropdown = true)
        }

        yearField.setOnItemClickListener { _, _, _, _ ->
            yearLayout.error = null
            bodyLayout.error = null
            // Text that is not a number yields null, and then no bodies are loaded.
            selectedYear = yearField.text.toString().toIntOrNull()
            selectedBody = ""
            selectedCatalogEntryId = null
            bodyEntryIds = emptyMap()

            bodyField.setText("", false)
            selectedYear?.let { loadBodies(selectedMake, selectedModel, it, openDropdown = true) }
        }

        bodyField.setOnItemClickListener { _, _, _, _ ->
            bodyLayout.error = null
            selectedBody = bodyField.text.toString().trim()
            // May be null when the chosen body had no catalog entry in bodyEntryIds.
            selectedCatalogEntryId = bodyEntryIds[selectedBody]
        }

        // Starts the initial load chain. Each level is an independent coroutine launched together,
        // and each restores its own remembered value when its list arrives.
        applyMode()
        loadMakes()
        if (!manualMode && selectedMake.isNotBlank()) {
            loadModels(selectedMake)
        }
        if (!manualMode && selectedMake.isNotBlank() && selectedModel.isNotBlank()) {
            loadYears(selectedMake, selectedModel)
        }
        // Copied into a local so the captured var can be smart-cast to non-null.
        val initialYear = selectedYear
        if (!manualMode && selectedMake.isNotBlank() && selectedModel.isNotBlank() && initialYear != null) {
            loadBodies(selectedMake, selectedModel, initialYear)
        }

        val dialogRoot = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 lets the scroll area shrink, so the button row below always
            // stays on screen.
            addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        val buttonRow = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            setPadding(dp(12), dp(4), dp(12), dp(12))
        }
        val buttonParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = dp(4)
            marginEnd = dp(4)
        }
        val modeButton = actionButton(buttonParams, if (manualMode) "Каталог" else "Вручную")
        val cancelButton = actionButton(buttonParams, "Отмена")
        val selectButton = actionButton(buttonParams, "Выбрать")
        buttonRow.addView(modeButton)
        buttonRow.addView(cancelButton)
        buttonRow.addView(selectButton)
        dialogRoot.addView(buttonRow)

        // No builder buttons are set, so the custom Select button can keep the dialog open when
        // validation fails.
        dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(title)
            .setView(dialogRoot)
            .create()

        // Switching modes wipes both modes' input. treatAsEmpty stops applyMode from refilling the
        // manual field, and returning to the catalog reloads makes.
        modeButton.setOnClickListener {
            treatAsEmpty = true
            resetCatalogSelection()
            resetManualSelection()
            manualMode = !manualMode
            applyMode(modeButton)
            if (!manualMode) loadMakes()
        }

        cancelButton.setOnClickListener { dialog.dismiss() }

        selectButton.setOnClickListener {
            // A manual entry uses the trimmed text as both makeName and displayName, with no
            // catalog id.
            if (manualMode) {
                val text = manualInput.text?.toString()?.trim().orEmpty()
                if (text.isBlank()) {
                    manualLayout.error = "Введите автомобиль"
                    return@setOnClickListener
                }

                val vehicle = ClientVehicle(
                    clientId = 0L,
                    makeName = text,
                    displayName = text,
                    isManual = true
                )
                dialog.dismiss()
                onSelected(vehicle)
                return@setOnClickListener
            }

            // Re-reads every field's text so the result matches what is on screen, even if a state
            // variable lags behind it.
            selectedMake = makeField.text.toString().trim()
            selectedModel = modelField.text.toString().trim()
            selectedYear = yearField.text.toString().toIntOrNull()
            selectedBody = bodyField.text.toString().trim()

            makeLayout.error = null
            modelLayout.error = null
            yearLayout.error = null
            bodyLayout.error = null

            // Checks run top-down. Only the first missing level gets an error and its list opened,
            // so the user fixes one step at a time.
            if (selectedMake.isBlank()) {
                makeLayout.error = "Выберите марку"
                info.text = "Сначала выберите марку автомобиля."
                loadMakes(openDropdown = true)
                return@setOnClickListener
            }
            if (selectedModel.isBlank()) {
                modelLayout.error = "Выберите модель"
                info.text = "Выберите модель автомобиля."
                loadModels(selectedMake, openDropdown = true)
                return@setOnClickListener
            }
            if (selectedYear == null) {
                yearLayout.error = "Выберите год"
                info.text = "Выберите год выпуска автомобиля."
                loadYears(selectedMake, selectedModel, openDropdown = true)
                return@setOnClickListener
            }
            if (selectedBody.isBlank()) {
                bodyLayout.error = "Выберите кузов"
                info.text = "Выберите тип кузова автомобиля."
                // selectedYear was checked for null just above, and nothing in between reassigns
                // it.
                loadBodies(selectedMake, selectedModel, selectedYear!!, openDropdown = true)
                return@setOnClickListener
            }

            // Falls back to the body map when the state has no id; the result can still be null.
            val entryId = selectedCatalogEntryId
                ?: bodyEntryIds[selectedBody]

            // displayName joins the chosen parts with ", ", for example "Toyota, Corolla, 2015,
            // Sedan".
            val vehicle = ClientVehicle(
                clientId = 0L,
                catalogEntryId = entryId,
                makeName = selectedMake,
                modelName = selectedModel,
                vehicleYear = selectedYear,
                bodyType = selectedBody,
                displayName = listOf(
                    selectedMake,
                    selectedModel,
                    selectedYear.toString(),
                    selectedBody
                ).filter { it.isNotBlank() }.joinToString(", "),
                isManual = false
            )
            dialog.dismiss()
            onSelected(vehicle)
        }

        // applyMode runs again with the button so the label and visibility match the current mode
        // after the dialog shows.
        dialog.show()
        applyMode(modeButton)

        // The catalog refresh runs only when the application object is PDRApplication.
        val app = ctx.applicationContext as? PDRApplication
        if (!manualMode && app != null) {
            // Refresh the pickers once the offline catalog is available.
            fragment.lifecycleScope.launch {
                app.awaitVehicleCatalogReady()
                // Waiting can take a long time, so it re-checks that the fragment is attached, the
                // dialog is still open and the user has not switched to manual mode.
                if (!fragment.isAdded || !dialog.isShowing || manualMode) return@launch
                loadMakes()
                if (selectedMake.isNotBlank()) {
                    loadModels(selectedMake)
                }
                if (selectedMake.isNotBlank() && selectedModel.isNotBlank()) {
                    loadYears(selectedMake, selectedModel)
                }
                // A local copy again allows the smart cast before the body reload.
                val year = selectedYear
                if (selectedMake.isNotBlank() && selectedModel.isNotBlank() && year != null) {
                    loadBodies(selectedMake, selectedModel, year)
                }
            }
        }
    }
}
