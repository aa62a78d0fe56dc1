package com.garrofen.data.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "clients",
    indices = [
        Index(value = ["serverId"], unique = true),
        Index(value = ["fullName"]),
        Index(value = ["phoneNumber"]),
    ],
)
data class Client(
    @PrimaryKey(autoGenerate = true) val clientId: Long = 0,
    val fullName: String = "",
    val phoneNumber: String = "",
    val carMake: String = "",
    val createdAt: String = "",
    val serverId: Long = 0,
    val needsSync: Boolean = false,
    val clientType: String = "INDIVIDUAL",
    val contactPerson: String = "",
    val email: String = "",
    val inn: String = "",
    val kpp: String = "",
    val ogrn: String = "",
    val legalAddress: String = "",
    val actualAddress: String = "",
    val bankDetails: String = "",
) {
    /**
     * Computed on every access and not stored, so the raw clientType column keeps whatever text
     * was saved.
     */
    val normalizedClientType: String
        get() = ClientTypes.normalize(clientType)

    val isLegalEntity: Boolean
        get() = normalizedClientType == "LEGAL"

    /**
     * A blank name shows a generic label: "Организация" for a LEGAL type, otherwise "Клиент".
     */
    val displayName: String
        get() = fullName.ifBlank {
            if (isLegalEntity) "Организация" else "Клиент"
        }

    /**
     * Passes the normalised type rather than the raw column, with type and name given by position.
     */
    fun toInput(): ClientInput = ClientInput(
        normalizedClientType,
        fullName,
        phoneNumber = phoneNumber,
        email = email,
        contactPerson = contactPerson,
        inn = inn,
        kpp = kpp,
        ogrn = ogrn,
        legalAddress = legalAddress,
        actualAddress = actualAddress,
        bankDetails = bankDetails,
    )

    /**
     * copy keeps clientId, serverId, createdAt, carMake and needsSync. The text fields are
     * trimmed, and email is also lowercased.
     */
    fun withInput(input: ClientInput): Client = copy(
        fullName = input.normalizedName,
        phoneNumber = input.phoneNumber.trim(),
        clientType = input.normalizedType,
        contactPerson = input.contactPerson.trim(),
        email = input.email.trim().lowercase(),
        inn = input.inn.trim(),
        kpp = input.kpp.trim(),
        ogrn = input.ogrn.trim(),
        legalAddress = input.legalAddress.trim(),
        actualAddress = input.actualAddress.trim(),
        bankDetails = input.bankDetails.trim(),
    )
}
