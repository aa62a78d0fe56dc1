/*
 * Holds the user id, name and phone of one workload assignee.
 */
package com.garrofen.data.api

data class ApiWorkloadAssignee(
    val userId: String = "",
    val name: String = "",
    val phone: String = ""
)
