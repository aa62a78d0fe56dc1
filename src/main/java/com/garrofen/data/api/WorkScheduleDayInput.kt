package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/** Один день расписания. */
data class WorkScheduleDayInput(
    val date: String,
    @SerializedName("day_type") val dayType: String,
    val note: String
)
