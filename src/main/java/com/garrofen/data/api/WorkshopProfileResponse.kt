package com.garrofen.data.api

/**
 * Профиль мастерской и доступные направления услуг.
 */

data class WorkshopProfileResponse(
    val profile: ApiWorkshopProfile = ApiWorkshopProfile(),
    val availableDirections: List<ApiWorkshopServiceDirection> = emptyList(),
)
