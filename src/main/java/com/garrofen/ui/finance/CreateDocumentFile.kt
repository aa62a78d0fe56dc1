/*
 * Builds a PDF file for a client document with the fragment's context and returns it.
 */
package com.garrofen.ui.finance

import com.garrofen.data.entity.ClientDocumentWithRequests
import com.garrofen.util.ClientDocumentPdfGenerator
import java.io.File

internal fun createDocumentFile(fragment: FinanceDocumentsFragment, row: ClientDocumentWithRequests): File =
    ClientDocumentPdfGenerator.create(fragment.requireContext(), row.document)
