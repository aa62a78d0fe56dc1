/*
 * Holds the raw fields of a client form, plus derived views that fold the free-form type string to
 * a known constant and trim the name.
 */
package com.garrofen.data.entity

data class ClientInput(
    val clientType: String = ClientTypes.INDIVIDUAL,
    val fullName: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val contactPerson: String = "",
    val inn: String = "",
    val kpp: String = "",
    val ogrn: String = "",
    val legalAddress: String = "",
    val actualAddress: String = "",
    val bankDetails: String = ""
) {
    /**
     * Any value other than LEGAL, in any letter case, becomes INDIVIDUAL: "legal" gives LEGAL,
     * "company" gives INDIVIDUAL.
     */
    val normalizedType: String
        get() = ClientTypes.normalize(clientType)

    val isLegalEntity: Boolean
        get() = normalizedType == ClientTypes.LEGAL

    /**
     * Only the name is trimmed; all other fields keep their surrounding spaces.
     */
    val normalizedName: String
        get() = fullName.trim()
}
