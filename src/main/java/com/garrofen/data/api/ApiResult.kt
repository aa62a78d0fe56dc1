package com.garrofen.data.api

/**
 * Универсальный обёрточный тип для результатов вызовов API.
 */
sealed class ApiResult<out T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    /**
     * code stays 0 when no HTTP response was received, e.g. on a timeout.
     */
    data class Error(val message: String, val code: Int = 0, val userExists: Boolean = false) : ApiResult<Nothing>()
    object NoNetwork : ApiResult<Nothing>()
}
