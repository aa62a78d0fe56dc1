/*
 * All properties default, giving success false with null member and error.
 */
package com.garrofen.data.api

data class TeamMemberUpdateResponse(
    val success: Boolean = false,
    val member: ApiTeamMember? = null,
    val error: String? = null,
)
