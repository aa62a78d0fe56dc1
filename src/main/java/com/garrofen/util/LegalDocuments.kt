package com.garrofen.util

/**
 * URL юридических документов и контакт поддержки.
 */
object LegalDocuments {
    /**
     * Compile-time constants, so changing any address needs a new build.
     */
    const val PRIVACY_POLICY_URL = "https://legal.example/privacy"
    const val USER_AGREEMENT_URL = "https://legal.example/terms"
    /** Документ согласия на обработку персональных данных. */
    const val PERSONAL_DATA_CONSENT_URL = "https://legal.example/personal-data-consent"
    const val SUPPORT_EMAIL = "support@legal.example"
}
