/*
 * Holds the list of team members parsed from a JSON response body.
 */
package com.garrofen.data.api

data class TeamResponse(
    val members: List<ApiTeamMember>
)
