/*
 * Request body for creating an expense; assignedTo goes out under the JSON key assigned_to.
 */
package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

data class ExpenseCreateRequest(
    val date: String,
    val amount: Double,
    val category: String,
    val note: String,
    @SerializedName("assigned_to")
    val assignedTo: String? = null,
)
