/*
 * Request body carrying a single message template string for a workspace.
 */
package com.garrofen.data.api

data class UpdateWorkspaceMessageTemplateRequest(
    val template: String
)
