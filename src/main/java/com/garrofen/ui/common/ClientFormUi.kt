package com.garrofen.ui.common

import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.R
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientInput
import com.garrofen.data.entity.ClientTypes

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
    private var selectedType: String = "INDIVIDUAL"

    init {
        car.hint = null
        carLayout.hint = "Авто"
        carLayout.helperText = "Нажмите, чтобы выбрать автомобиль"
        typeToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            // Any checked button other than the legal one selects INDIVIDUAL.
            setType(if (checkedId == R.id.btn_client_type_legal) "LEGAL" else "INDIVIDUAL")
        }
        setType("INDIVIDUAL")
    }

    fun fill(client: Client?) {
        // A null client leaves the form as it is.
        if (client == null) return
        selectedType = client.normalizedClientType
        typeToggle.check(
            if (client.isLegalEntity) R.id.btn_client_type_legal else R.id.btn_client_type_individual
        )
        // check() fires the listener only when the selection changes, so the type is applied here
        // too, for when the button was already checked.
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

    fun fillPhysicalContact(fullName: String, phoneNumber: String) {
        typeToggle.check(R.id.btn_client_type_individual)
        setType("INDIVIDUAL")
        name.setText(fullName)
        phone.setText(phoneNumber)
    }

    /**
     * Arguments are positional and must follow the ClientInput constructor order; null text
     * becomes an empty string. The car field is not read.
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

    fun validate(): String? {
        // Errors from the last run are cleared first, so only the first failing field shows an
        // error. That message is returned, and null means valid.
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
        // Email is checked only for legal entities, and a blank email is allowed.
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
        // Later code compares the normalized value, not the raw argument.
        selectedType = ClientTypes.normalize(type)
        val isLegal = selectedType == "LEGAL"
        // Hiding the legal fields keeps their text, and read() still returns it for an individual
        // client.
        legalFields.visibility = if (isLegal) View.VISIBLE else View.GONE
        nameLayout.hint = if (isLegal) "Наименование организации" else "ФИО"
        typeHint.text = if (isLegal) {
            "Реквизиты организации синхронизируются и подставляются в Акт выполненных работ."
        } else {
            "Для физического лица сохраняются ФИО, телефон и автомобили клиента."
        }
    }
}
