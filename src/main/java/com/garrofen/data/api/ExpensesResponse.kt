/*
 * Reply with a list of expenses, empty by default, plus an optional error message.
 */
package com.garrofen.data.api

data class ExpensesResponse(
    val expenses: List<ApiExpense> = emptyList(),
    val error: String? = null,
)
