package com.garrofen.data.api

/**
 * Шаблон сообщения воркспейса.
 */

data class WorkspaceMessageTemplateResponse(
    val template: String? = null,
    val configured: Boolean = false,
    val updatedAt: String? = null,
)
