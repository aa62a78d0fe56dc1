package com.garrofen.data.api

/**
 * Настройки расписания для загрузки мастеров.
 */

data class WorkloadSettingsResponse(
    val settings: ApiWorkloadSettings = ApiWorkloadSettings(),
)
