/*
 * Reply to expense creation, holding the new expense and an error text, each nullable.
 */
package com.garrofen.data.api

data class ExpenseCreateResponse(
    val expense: ApiExpense? = null,
    val error: String? = null,
)
