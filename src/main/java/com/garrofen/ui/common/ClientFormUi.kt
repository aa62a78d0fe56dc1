/*
 * Binds the client dialog's fields to client data and keeps the dialog's scrolling list sized to
 * the space left beside the soft keyboard. ClientFormUi looks up every field once, keeps the
 * chosen client type in selectedType, fills fields from a Client, reads them back as a ClientInput
 * and validates them, marking the first failing field. fitClientFormDialogViewport records the
 * list height that fits above the positive button, shrinks it when the visible window bottom
 * rises, and scrolls the focused field into view. showNewClientDialog joins the form, the car
 * picker and a save button that calls onSave only after validate returns null.
 */
package com.garrofen.ui.common

import android.graphics.Rect
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientTypes
import com.garrofen.data.entity.ClientVehicle
import com.garrofen.data.repository.VehicleCatalogRepository
import com.garrofen.databinding.DialogAddClientBinding
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.abs

/**
 * Every lookup runs in the constructor, so root must contain each id used here.
 */
class ClientFormUi(private val root: View) {

    private val typeToggle: MaterialButtonToggleGroup = root.findViewById(R.id.client_type_toggle)
    val name: EditText = root.findViewById(R.id.et_client_name)
    private val nameLayout: TextInputLayout = root.findViewById(R.id.til_client_name)
    val phone: EditText = root.findViewById(R.id.et_client_phone)
    private val phoneLayout: TextInputLayout = root.findViewById(R.id.til_client_phone)
    val car: EditText = root.findViewById(R.id.et_client_car_make)
    private val carLayout: TextInputLayout = root.findViewById(R.id.til_client_car_make)
    private val contactPerson: EditText = root.findViewById(R.id.et_client_contact_person)
    private val email: EditText = root.findViewById(R.id.et_client_email)
    private val emailLayout: TextInputLayout = root.findViewById(R.id.til_client_email)
    private val inn: EditText = root.findViewById(R.id.et_client_inn)
    private val kpp: EditText = root.findViewById(R.id.et_client_kpp)
    private val ogrn: EditText = root.findViewById(R.id.et_client_ogrn)
    private val legalAddress: EditText = root.findViewById(R.id.et_client_legal_address)
    private val actualAddress: EditText = root.findViewById(R.id.et_client_actual_address)
    private val bankDetails: EditText = root.findViewById(R.id.et_client_bank_details)
    private val typeHint: TextView = root.findViewById(R.id.tv_client_type_hint)
    private val legalFields: LinearLayout = root.findViewById(R.id.layout_legal_client_fields)
    /**
     * Starts as INDIVIDUAL and changes only through setType or fill; read() sends it as the client
     * type.
     */
    private var selectedType: String = "INDIVIDUAL"

    init {
        // The label lives on the TextInputLayout rather than the EditText. The helper text
        // promises a tap-to-pick, which showNewClientDialog provides with its click handlers.
        car.hint = null
        carLayout.hint = "Авто"
        carLayout.helperText = "Нажмите, чтобы выбрать автомобиль"
        // A switch reports both the unchecked and the checked button, so only the checked event is
        // handled. Any checked id other than the legal button maps to INDIVIDUAL.
        typeToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            setType(if (checkedId == R.id.btn_client_type_legal) "LEGAL" else "INDIVIDUAL")
        }
        // Applied at construction so the legal block and hints match the default type before any
        // data is filled.
        setType("INDIVIDUAL")
    }

    fun fill(client: Client?) {
        // A null client leaves the form as it is, which is the state for a new client.
        if (client == null) return
        selectedType = client.normalizedClientType
        typeToggle.check(
            if (client.isLegalEntity) R.id.btn_client_type_legal else R.id.btn_client_type_individual
        )
        // setType runs directly so the hint and legal block are refreshed even if check() raises
        // no listener call, for example when that button is already checked.
        setType(selectedType)
        name.setText(client.fullName)
        phone.setText(client.phoneNumber)
        car.setText(client.carMake)
        contactPerson.setText(client.contactPerson)
        email.setText(client.email)
        inn.setText(client.inn)
        kpp.setText(client.kpp)
        ogrn.setText(client.ogrn)
        legalAddress.setText(client.legalAddress)
        actualAddress.setText(client.actualAddress)
        bankDetails.setText(client.bankDetails)
    }

    /**
     * Forces the individual type and sets only name and phone; every other field keeps its current
     * text.
     */
    fun fillPhysicalContact(fullName: String, phoneNumber: String) {
        typeToggle.check(R.id.btn_client_type_individual)
        setType("INDIVIDUAL")
        name.setText(fullName)
        phone.setText(phoneNumber)
    }

    /**
     * Null text becomes an empty string and values stay untrimmed. Arguments are positional, so
     * their order must match the ClientInput constructor.
     */
    fun read(): ClientInput = ClientInput(
        selectedType,
        name.text?.toString().orEmpty(),
        phone.text?.toString().orEmpty(),
        email.text?.toString().orEmpty(),
        contactPerson.text?.toString().orEmpty(),
        inn.text?.toString().orEmpty(),
        kpp.text?.toString().orEmpty(),
        ogrn.text?.toString().orEmpty(),
        legalAddress.text?.toString().orEmpty(),
        actualAddress.text?.toString().orEmpty(),
        bankDetails.text?.toString().orEmpty()
    )

    /**
     * Returns null when the form is valid, otherwise the message of the first failing check.
     * Checks stop at the first error, which also receives focus. Email is checked only for legal
     * entities, and only when it is not blank.
     */
    fun validate(): String? {
        // Cleared first so errors from an earlier attempt disappear once they are corrected.
        clearErrors()
        val input = read()
        if (input.normalizedName.isBlank()) {
            nameLayout.error = if (input.isLegalEntity) "Укажите наименование организации" else "Укажите ФИО"
            name.requestFocus()
            return nameLayout.error?.toString()
        }
        if (input.phoneNumber.trim().isBlank()) {
            phoneLayout.error = "Укажите телефон"
            phone.requestFocus()
            return phoneLayout.error?.toString()
        }
        val emailText = input.email.trim()
        if (input.isLegalEntity && emailText.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            emailLayout.error = "Введите корректный email или оставьте поле пустым"
            email.requestFocus()
            return emailLayout.error?.toString()
        }
        return null
    }

    fun clearErrors() {
        nameLayout.error = null
        phoneLayout.error = null
        emailLayout.error = null
    }

    private fun setType(type: String) {
        selectedType = ClientTypes.normalize(type)
        val isLegal = selectedType == "LEGAL"
        legalFields.visibility = if (isLegal) View.VISIBLE else View.GONE
        nameLayout.hint = if (isLegal) "Наименование организации" else "ФИО"
        typeHint.text = if (isLegal) {
            "Реквизиты организации синхронизируются и подставляются в Акт выполненных работ."
        } else {
            "Для физического лица сохраняются ФИО, телефон и автомобили клиента."
        }
    }
}

/**
 * Окно остаётся адаптивным, а список получает внутреннюю прокрутку. При открытии
 * клавиатуры проверяется реальная координата поля и список прокручивается только
 * на минимально необходимый отступ.
 */
fun fitClientFormDialogViewport(
    dialog: androidx.appcompat.app.AlertDialog,
    dialogView: View,
    @Suppress("UNUSED_PARAMETER") hasFixedMessageAboveForm: Boolean = false
) {
    // Does nothing unless the dialog view is itself a ScrollView and the dialog has a window.
    val scrollView = dialogView as? ScrollView ?: return
    val window = dialog.window ?: return
    val decor = window.decorView
    val density = decor.resources.displayMetrics.density
    // Values are converted from dp to pixels. At density 2.75 they become listGap 33,
    // dialogTopGuard 176, buttonReserve 308 and minFormHeight 220.
    val listGap = (12f * density).toInt()
    val dialogTopGuard = (64f * density).toInt()
    val buttonReserve = (112f * density).toInt()
    val minFormHeight = (80f * density).toInt()

    // Resize mode lets the keyboard shrink the visible display frame, which is what
    // visibleScreenBottom measures.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    // This state is shared by the capture, the stabilizer and the layout listener. A value of zero
    // means the base viewport has not been captured yet, and Int.MIN_VALUE means no bottom has
    // been recorded.
    var baseFormHeight = 0
    var baseVisibleBottom = 0
    var lastVisibleBottom = Int.MIN_VALUE

    // Returns early before layout, when the top is not yet on screen, or when nothing is visible
    // below it. The base values then stay at zero, so later calls try again.
    fun ScrollView.captureBaseViewport() {
        if (!ViewCompat.isLaidOut(this)) return

        reserveSpaceForButtons(listGap, dialog)

        val location = IntArray(2)
        getLocationOnScreen(location)
        val top = location[1]
        if (top <= 0) return

        val visibleBottom = visibleScreenBottom(decor)
        if (visibleBottom <= top) return

        val positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
        // Без измеренной кнопки берётся запасная высота
        val buttonHeight = positiveButton?.height?.takeIf { it > 0 } ?: dialogTopGuard
        // Used when the button is hidden or its top falls outside the range from the list top to
        // the visible bottom. The button is then assumed to sit its own height plus the gap above
        // the visible bottom.
        val fallbackButtonBottom = visibleBottom - buttonHeight - listGap
        val buttonLocation = IntArray(2)
        val buttonTop = if (positiveButton?.isShown == true) {
            positiveButton.getLocationOnScreen(buttonLocation)
            buttonLocation[1]
        } else {
            fallbackButtonBottom
        }.let { raw ->
            if (raw <= top || raw >= visibleBottom) fallbackButtonBottom else raw
        }

        // With top 400, buttonTop 1800 and gap 33, the available height is 1367. It never drops
        // below buttonReserve. Content measured at 900 gives a base of 900, while content of 2000
        // is capped at 1367.
        val availableHeight = (buttonTop - listGap - top).coerceAtLeast(buttonReserve)
        val contentHeight = getChildAt(0)?.measuredHeight?.takeIf { it > 0 } ?: availableHeight
        baseFormHeight = contentHeight.coerceAtMost(availableHeight)
        baseVisibleBottom = visibleBottom
        scrollView.setScrollHeight(baseFormHeight)
    }

    // Captures the base first if it is missing. Otherwise overlap is how far the visible bottom
    // has risen. With base bottom 2200, current bottom 1400 and base height 1367, the overlap is
    // 800, which is at least 220, so the target is 567 (floored at 308). An overlap of 150 keeps
    // the full 1367.
    fun applyStableViewport() {
        if (baseVisibleBottom <= 0 || baseFormHeight <= 0) {
            scrollView.captureBaseViewport()
            scrollView.revealFocusedFieldIfNeeded(listGap, decor)
            return
        }
        val currentBottom = lastVisibleBottom.takeIf { it > 0 } ?: visibleScreenBottom(decor)
        val overlap = (baseVisibleBottom - currentBottom).coerceAtLeast(0)
        val targetHeight = if (overlap < minFormHeight) {
            baseFormHeight
        } else {
            (baseFormHeight - overlap).coerceAtLeast(buttonReserve)
        }
        scrollView.setScrollHeight(targetHeight)
        scrollView.revealFocusedFieldIfNeeded(listGap, decor)
    }

    // This collects every EditText under the list, including those in the hidden legal block.
    val focusListeners = mutableListOf<EditText>()
    collectEditableFields(scrollView, focusListeners)
    focusListeners.forEach { field ->
        @Suppress("DEPRECATION")
        val previousListener = field.onFocusChangeListener
        field.setOnFocusChangeListener { view, hasFocus ->
            previousListener?.onFocusChange(view, hasFocus)
            if (hasFocus) {
                // The reveal runs twice, at 90 ms and at 280 ms, so the field is checked again
                // after later resizes.
                decor.postDelayed({ scrollView.revealFocusedFieldIfNeeded(listGap, decor) }, 90L)
                decor.postDelayed({ scrollView.revealFocusedFieldIfNeeded(listGap, decor) }, 280L)
            }
        }
    }
    val stabilizeViewport = Runnable { applyStableViewport() }
    // Layout passes are ignored until a base exists, and so are bottom changes under 8 dp (22 px
    // at density 2.75). Otherwise the new bottom is recorded and one stabilize call is scheduled,
    // with any pending one dropped first.
    val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val bottom = visibleScreenBottom(decor)
        if (baseVisibleBottom <= 0) return@OnGlobalLayoutListener
        if (lastVisibleBottom != Int.MIN_VALUE &&
            abs(bottom - lastVisibleBottom) < (density * 8f).toInt()
        ) {
            return@OnGlobalLayoutListener
        }
        lastVisibleBottom = bottom
        decor.removeCallbacks(stabilizeViewport)
        decor.postDelayed(stabilizeViewport, 90L)
    }

    decor.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    decor.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {}
        // On detach, the pending work, the layout listener and this listener are all removed, so
        // nothing refers to the closed dialog's views.
        override fun onViewDetachedFromWindow(view: View) {
            decor.removeCallbacks(stabilizeViewport)
            if (decor.viewTreeObserver.isAlive) {
                decor.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
            decor.removeOnAttachStateChangeListener(this)
        }
    })

    // Posted so that the first capture happens after the dialog's first layout. A second attempt
    // at 120 ms runs only if that capture found no height.
    decor.post {
        reserveSpaceForButtons(listGap, dialog)
        scrollView.captureBaseViewport()
    }
    decor.postDelayed({
        if (baseFormHeight <= 0) scrollView.captureBaseViewport()
    }, 120L)
}

/** New-client form whose car field opens the catalog; [onSave] gets a valid form and must dismiss the dialog. */
fun Fragment.showNewClientDialog(catalog: VehicleCatalogRepository, onSave: (ClientInput, ClientVehicle?, AlertDialog) -> Unit) {
    val b = DialogAddClientBinding.inflate(layoutInflater)
    val form = ClientFormUi(b.root)
    var vehicle: ClientVehicle? = null
    // Not focusable, so a tap opens the catalog picker instead of the keyboard. The last picked
    // vehicle is passed back to the picker and then to onSave.
    form.car.isFocusable = false
    val pickCar = View.OnClickListener {
        VehiclePickerDialog.showCatalog(this, catalog, vehicle) { vehicle = it; form.car.setText(it.displayName) }
    }
    form.car.setOnClickListener(pickCar)
    b.tilClientCarMake.setOnClickListener(pickCar)
    val dialog = MaterialAlertDialogBuilder(requireContext()).setTitle("Новый клиент").setView(b.root)
        .setPositiveButton("Сохранить", null).setNegativeButton("Отмена", null).create()
    dialog.setOnShowListener {
        fitClientFormDialogViewport(dialog, b.root)
        // The button is rebound so a validation error keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { if (form.validate() == null) onSave(form.read(), vehicle, dialog) }
    }
    dialog.show()
}

/**
 * Walks up to the nearest TextInputLayout below the ScrollView, so its label and helper or error
 * text are revealed along with the field. It falls back to the field itself.
 */
private fun focusContainer(scrollView: ScrollView, field: View): View {
    var parent: ViewParent? = field.parent
    while (parent is View && parent !== scrollView) {
        if (parent is TextInputLayout) return parent
        parent = parent.parent
    }
    return field
}

/**
 * A depth-first walk that adds fields in layout order.
 */
private fun collectEditableFields(view: View, out: MutableList<EditText>) {
    if (view is EditText) out += view
    if (view is ViewGroup) {
        for (index in 0 until view.childCount) {
            collectEditableFields(view.getChildAt(index), out)
        }
    }
}

/**
 * Returns the bottom of the window's visible frame in screen coordinates. It moves up when the
 * keyboard covers the window.
 */
private fun visibleScreenBottom(view: View): Int {
    val rect = Rect()
    @Suppress("DEPRECATION")
    view.getWindowVisibleDisplayFrame(rect)
    return rect.bottom
}

/**
 * Non-positive heights are ignored. Layout is requested only when the height actually changes,
 * which avoids a fresh layout pass on repeated calls from the layout listener.
 */
private fun ScrollView.setScrollHeight(height: Int) {
    if (height <= 0) return
    val params = layoutParams ?: ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        height
    )
    if (params.height != height) {
        params.height = height
        layoutParams = params
        requestLayout()
    }
}

private fun positiveButtonPanel(dialog: AlertDialog): View? {
    // The button's direct parent is treated as the button panel.
    return dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.parent as? View
}

/**
 * Only raises the bottom padding and never lowers it; other paddings are kept.
 */
private fun reserveSpaceForButtons(buttonReserve: Int, dialog: AlertDialog) {
    val buttonPanel = positiveButtonPanel(dialog) ?: return
    if (buttonPanel.paddingBottom >= buttonReserve) return
    buttonPanel.setPadding(
        buttonPanel.paddingLeft,
        buttonPanel.paddingTop,
        buttonPanel.paddingRight,
        buttonReserve
    )
}

/**
 * Measured in a posted block so that pending layout is done first. The block is skipped if focus
 * has moved away. The viewport is the list's bounds inset by the gap and clipped to the visible
 * bottom.
 */
private fun ScrollView.revealFocusedFieldIfNeeded(gap: Int, decor: View) {
    val focused = findFocus() ?: return
    val container = focusContainer(this, focused)
    post {
        if (!focused.hasFocus() || height <= 0 || container.height <= 0) return@post

        val scrollLocation = IntArray(2)
        val fieldLocation = IntArray(2)
        getLocationOnScreen(scrollLocation)
        container.getLocationOnScreen(fieldLocation)

        val viewportTop = scrollLocation[1] + gap
        val viewportBottom = minOf(
            scrollLocation[1] + height - gap,
            visibleScreenBottom(decor) - gap
        )
        if (viewportBottom <= viewportTop) return@post

        val fieldTop = fieldLocation[1]
        val fieldBottom = fieldTop + container.height
        val delta = when {
            // Очень высокое поле не удастся показать целиком. В этом случае
            // важнее гарантировать видимость начала подсказки, а не середины.
            container.height > viewportBottom - viewportTop -> fieldTop - viewportTop
            fieldTop < viewportTop -> fieldTop - viewportTop
            // With a viewport bottom of 1334 and a field spanning 1300 to 1450, delta is 116, so
            // the list scrolls down by 116 px.
            fieldBottom > viewportBottom -> fieldBottom - viewportBottom
            else -> 0
        }
        if (delta != 0) scrollBy(0, delta)
    }
}
